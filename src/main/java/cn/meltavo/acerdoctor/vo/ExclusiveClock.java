/*
 * Holds one home-page exclusive item with an image, texts and a video path, built either from a
 * server map in loadFromServerData or from a Parcel via CREATOR. Its six string fields go into the
 * Parcel in the order name, headImgUri, desc, topic, videoDesc, url, and the Parcel constructor
 * must read them in that same order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

// 首页独家专享
public class ExclusiveClock extends BaseBean{
	public String name;
	public String headImgUri;	//图片
	public String desc;			//描述
	public String topic;		//主题
	public String videoDesc;	//视频描述
	public String url;			//视频路径
	public ExclusiveClock() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * All fields are strings, so reordering these writes would not fail; it would hand values to
	 * the wrong fields on the reading side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.headImgUri);
		dest.writeString(this.desc);
		dest.writeString(this.topic);
		dest.writeString(this.videoDesc);
		dest.writeString(this.url);
	}
	
	private ExclusiveClock(Parcel in) {
		this.name = in.readString();
		this.headImgUri = in.readString();
		this.desc = in.readString();
		this.topic = in.readString();
		this.videoDesc = in.readString();
		this.url = in.readString();
	}
	
	public static final Parcelable.Creator<ExclusiveClock> CREATOR = new Parcelable.Creator<ExclusiveClock>() {
		@Override
		public ExclusiveClock createFromParcel(Parcel in) {
			return new ExclusiveClock(in);
		}

		@Override
		public ExclusiveClock[] newArray(int size) {
			return new ExclusiveClock[size];
		}
	};

	/**
	 * Each server key equals its field name, with "" as the default.
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		this.name = param.getString("name", "");
		this.headImgUri = param.getString("headImgUri", "");
		this.desc = param.getString("desc", "");
		this.topic = param.getString("topic", "");
		this.videoDesc = param.getString("videoDesc", "");
		this.url = param.getString("url", "");
	}

}
