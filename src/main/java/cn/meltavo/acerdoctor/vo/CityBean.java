/*
 * Wraps a single city name. It is filled from a server ParamMap and carried between components as
 * a Parcel.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

//城市
public class CityBean extends BaseBean {
	/**
	 * A city of a province, from the getArea reply.
	 */
	public String city;

	public CityBean() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The only field, so the Parcel holds just this string.
		dest.writeString(this.city);
	}

	private CityBean(Parcel in) {
		this.city = in.readString();
	}

	public static final Parcelable.Creator<CityBean> CREATOR = new Parcelable.Creator<CityBean>() {
		@Override
		public CityBean createFromParcel(Parcel in) {
			return new CityBean(in);
		}

		@Override
		public CityBean[] newArray(int size) {
			return new CityBean[size];
		}
	};

	@Override
	public void loadFromServerData(ParamMap param) {
		// An absent "city" key gives an empty string, not null.
		this.city = param.getString("city", "");
	}

}
