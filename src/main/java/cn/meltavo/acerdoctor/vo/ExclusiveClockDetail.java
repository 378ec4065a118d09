/*
 * Holds one detail entry of the home-page exclusive section: an id, the owning user, a numeric
 * clockType, and description, url, status and time strings. It is loaded from a server map or
 * rebuilt from a Parcel. The write and read orders must match: id, user_id, the int clockType,
 * then five strings.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

// 首页独家专享明细
public class ExclusiveClockDetail extends BaseBean{
	public String id;
	public String user_id;
	public int clockType;
	public String desc;		//明细描述
	public String url;
	public String status;
	public String time;			//开始、完成 日期
	/**
	 * Unlike several other beans here, createTime is a string, so it is written with writeString
	 * and read with getString. Turning it into a long means updating the write, the Parcel read
	 * and loadFromServerData together.
	 */
	public String createTime;	// 录入日期
	public ExclusiveClockDetail() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.user_id);
		dest.writeInt(this.clockType);
		dest.writeString(this.desc);
		dest.writeString(this.url);
		dest.writeString(this.status);
		dest.writeString(this.time);
		dest.writeString(this.createTime);
	}
	
	private ExclusiveClockDetail(Parcel in) {
		this.id = in.readString();
		this.user_id = in.readString();
		this.clockType = in.readInt();
		this.desc = in.readString();
		this.url = in.readString();
		this.status = in.readString();
		this.time = in.readString();
		this.createTime = in.readString();
	}
	
	public static final Parcelable.Creator<ExclusiveClockDetail> CREATOR = new Parcelable.Creator<ExclusiveClockDetail>() {
		@Override
		public ExclusiveClockDetail createFromParcel(Parcel in) {
			return new ExclusiveClockDetail(in);
		}

		@Override
		public ExclusiveClockDetail[] newArray(int size) {
			return new ExclusiveClockDetail[size];
		}
	};

	/**
	 * id comes from "_id"; clockType defaults to 0 and the string fields to "".
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		this.id = param.getString("_id", "");
		this.user_id = param.getString("user_id", "");
		this.clockType = param.getInt("clockType", 0);
		this.desc = param.getString("desc", "");
		this.url = param.getString("url", "");
		this.status = param.getString("status", "");
		this.time = param.getString("time", "");
		this.createTime = param.getString("createTime", "");
	}

}
