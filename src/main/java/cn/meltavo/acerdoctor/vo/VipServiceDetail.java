/*
 * Holds a single service description string. VipServiceGroup builds one per element of its
 * "brokerages" list, and the object can also be restored from a Parcel.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class VipServiceDetail extends BaseBean {
	public String desc; // 服务描述

	public static final Parcelable.Creator<VipServiceDetail> CREATOR = new Parcelable.Creator<VipServiceDetail>() {
		public VipServiceDetail createFromParcel(Parcel in) {
			return new VipServiceDetail(in);
		}

		public VipServiceDetail[] newArray(int size) {
			return new VipServiceDetail[size];
		}
	};

	public VipServiceDetail() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(desc);
	}

	private VipServiceDetail(Parcel in) {
		desc = in.readString();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// Reads "desc" with "" as the fallback; this is the only field written to and read from
		// the Parcel.
		desc = param.getString("desc", "");
	}
}
