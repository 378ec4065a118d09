/*
 * Holds one temperature record: an id, a user, a float reading, a serial number and a creation
 * time. It is loaded from a server ParamMap or restored from a Parcel, and both the parcel writer
 * and the private constructor keep the sequence string, string, float, string, long.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class ThemograhoInfo extends BaseBean {
	public String id;
	public String userId;
	public float temperature;
	public String serialNo;
	public long createTime;

	public static final Parcelable.Creator<ThemograhoInfo> CREATOR = new Parcelable.Creator<ThemograhoInfo>() {
		public ThemograhoInfo createFromParcel(Parcel in) {
			return new ThemograhoInfo(in);
		}

		public ThemograhoInfo[] newArray(int size) {
			return new ThemograhoInfo[size];
		}
	};

	public ThemograhoInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(userId);
		dest.writeFloat(temperature);
		dest.writeString(serialNo);
		dest.writeLong(createTime);
	}

	/**
	 * The order must match writeToParcel, because readFloat and readLong consume fixed widths and
	 * any drift corrupts every later field.
	 */
	private ThemograhoInfo(Parcel in) {
		id = in.readString();
		userId = in.readString();
		temperature = in.readFloat();
		serialNo = in.readString();
		createTime = in.readLong();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// The record id comes from the server key "_id", not "id".
		id = param.getString("_id", "");
		userId = param.getString("userId", "");
		// The temperature arrives as text and is parsed here. The default "0.0" parses to 0.0f,
		// but a non-numeric string makes Float.parseFloat throw NumberFormatException.
		String tem = param.getString("temperature", "0.0");
		temperature = Float.parseFloat(tem);
		serialNo = param.getString("serialNo", "");

		createTime = param.getLong("createTime", 0);
	}
}
