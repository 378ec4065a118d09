/*
 * Holds the release details for an update: a code, a name, a download url, a publish time, a
 * change log, a package size and a force flag. It is loaded from a server ParamMap or restored
 * from a Parcel. The Parcel order is int, four strings, long, int, and the private constructor
 * reads the fields back the same way.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class VersionBle extends BaseBean {
	public int versionCode; // 版本号
	public String versionName; // 版本名
	public String url;
	public String publishtime; // 发布时间
	public String changelog; // 更新内容
	public long length; // 安装包大小
	public int isforce; // 是否强制更新

	public static final Parcelable.Creator<VersionBle> CREATOR = new Parcelable.Creator<VersionBle>() {
		public VersionBle createFromParcel(Parcel in) {
			return new VersionBle(in);
		}

		public VersionBle[] newArray(int size) {
			return new VersionBle[size];
		}
	};

	public VersionBle() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeString(url);
		dest.writeString(publishtime);
		dest.writeString(changelog);
		dest.writeLong(length);
		dest.writeInt(isforce);
	}

	/**
	 * Mirrors writeToParcel, starting with versionCode as an int.
	 */
	private VersionBle(Parcel in) {
		versionCode = in.readInt();
		versionName = in.readString();
		url = in.readString();
		publishtime = in.readString();
		changelog = in.readString();
		length = in.readLong();
		isforce = in.readInt();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// The server key names differ from the field names: "code", "name", "v_url", "uploadTime"
		// and "desc" feed versionCode, versionName, url, publishtime and changelog.
		versionCode = param.getInt("code", 0);
		versionName = param.getString("name", "");
		url = param.getString("v_url", "");
		publishtime = param.getString("uploadTime", "");
		changelog = param.getString("desc", "");
		// The package size arrives as text and is parsed here. The default "0" gives 0, while text
		// such as "12.5" makes Long.parseLong throw NumberFormatException.
		String sLength = param.getString("length", "0");
		length = Long.parseLong(sLength);
		isforce = param.getInt("isforce", 0);
	}
}
