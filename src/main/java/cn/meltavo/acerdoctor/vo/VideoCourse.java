/*
 * Holds one video entry of six strings, loaded from a server ParamMap or restored from a Parcel.
 * writeToParcel and the private constructor both use the order name, headImgUri, desc, topic,
 * videoDesc, url. Because every field is a String, a reordering would not fail; it would mix up
 * the values instead.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class VideoCourse extends BaseBean {
	public String name;
	public String headImgUri;
	public String desc;
	public String topic;
	public String videoDesc;
	public String url;

	public static final Parcelable.Creator<VideoCourse> CREATOR = new Parcelable.Creator<VideoCourse>() {
		public VideoCourse createFromParcel(Parcel in) {
			return new VideoCourse(in);
		}

		public VideoCourse[] newArray(int size) {
			return new VideoCourse[size];
		}
	};

	public VideoCourse() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(headImgUri);
		dest.writeString(desc);
		dest.writeString(topic);
		dest.writeString(videoDesc);
		dest.writeString(url);
	}

	private VideoCourse(Parcel in) {
		name = in.readString();
		headImgUri = in.readString();
		desc = in.readString();
		topic = in.readString();
		videoDesc = in.readString();
		url = in.readString();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// Each server key matches its field name, with "" as the fallback.
		name = param.getString("name", "");
		headImgUri = param.getString("headImgUri", "");
		desc = param.getString("desc", "");
		topic = param.getString("topic", "");
		videoDesc = param.getString("videoDesc", "");
		url = param.getString("url", "");
	}
}
