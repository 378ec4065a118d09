/*
 * Holds one course entry: an id, a title, a description, an image id and two timestamps. It is
 * loaded from a server ParamMap or restored from a Parcel; the four strings are parceled before
 * the two longs, and the private constructor reads them back in that same order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class VaccineCourse extends BaseBean {
	public String id;
	public String title; // 标题
	public String desc; // 描述
	public String resId; // 图片id
	public long createTime;
	public long updateTime;

	public static final Parcelable.Creator<VaccineCourse> CREATOR = new Parcelable.Creator<VaccineCourse>() {
		public VaccineCourse createFromParcel(Parcel in) {
			return new VaccineCourse(in);
		}

		public VaccineCourse[] newArray(int size) {
			return new VaccineCourse[size];
		}
	};

	public VaccineCourse() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(resId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
	}

	/**
	 * Must stay in step with writeToParcel: four readString calls come first, then createTime and
	 * updateTime as longs.
	 */
	private VaccineCourse(Parcel in) {
		id = in.readString();
		title = in.readString();
		desc = in.readString();
		resId = in.readString();
		createTime = in.readLong();
		updateTime = in.readLong();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// The id is read from "_id", and both timestamps are read with 0 as the default.
		id = param.getString("_id", "");
		title = param.getString("title", "");
		desc = param.getString("desc", "");
		resId = param.getString("resId", "");
		createTime = param.getLong("createTime", 0);
		updateTime = param.getLong("updateTime", 0);
	}
}
