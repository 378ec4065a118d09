/*
 * Holds one case entry for the home-page exclusive section. It has the same six string fields and
 * key names as ExclusiveClock but is a separate type with its own CREATOR. The fields go into the
 * Parcel in declaration order, and the private constructor reads them back in that order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

// 首页独家专享-病例
public class ExclusiveClockDisease extends BaseBean{
	public String name;
	public String headImgUri;	//图片
	public String desc;
	public String topic;		//主题
	public String videoDesc;	//视频描述
	public String url;			//视频路径
	public ExclusiveClockDisease() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the six strings in declaration order; the Parcel constructor below depends on that
	 * exact order.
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
	
	private ExclusiveClockDisease(Parcel in) {
		this.name = in.readString();
		this.headImgUri = in.readString();
		this.desc = in.readString();
		this.topic = in.readString();
		this.videoDesc = in.readString();
		this.url = in.readString();
	}
	
	public static final Parcelable.Creator<ExclusiveClockDisease> CREATOR = new Parcelable.Creator<ExclusiveClockDisease>() {
		@Override
		public ExclusiveClockDisease createFromParcel(Parcel in) {
			return new ExclusiveClockDisease(in);
		}

		@Override
		public ExclusiveClockDisease[] newArray(int size) {
			return new ExclusiveClockDisease[size];
		}
	};

	/**
	 * Reads keys named like the fields, each defaulting to "". No "_id" key is read because this
	 * type keeps no id.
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
