/*
 * Wraps a single city name. It is loaded from the "city" key of a ParamMap and carried between
 * components as a Parcel.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

//接种点城市
public class CityInfo extends BaseBean {
	/**
	 * A city with vaccination sites, from the "citys" of a vaccination reply.
	 */
	public String city;

	public CityInfo() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel holds only this string, which the private constructor reads back.
		dest.writeString(this.city);
	}

	private CityInfo(Parcel in) {
		this.city = in.readString();
	}

	public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
		@Override
		public CityInfo createFromParcel(Parcel in) {
			return new CityInfo(in);
		}

		@Override
		public CityInfo[] newArray(int size) {
			return new CityInfo[size];
		}
	};

	@Override
	public void loadFromServerData(ParamMap param) {
		// An absent "city" key gives an empty string, not null.
		this.city = param.getString("city", "");
	}

}
