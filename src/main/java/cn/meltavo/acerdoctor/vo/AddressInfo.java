/*
 * Holds one delivery address. loadFromServerData fills it from a server ParamMap, and it passes
 * between components as a Parcel, with writeToParcel and the private constructor as matching
 * halves.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

//收货地址
public class AddressInfo extends BaseBean {
	/**
	 * One delivery address. The reply keys are the request's: "_id", name, mobile, province, city,
	 * area, detail, zip and defaultFlag (1 = the default address).
	 */
	public String id;
	public String name;
	public String phone;
	public String province;
	public String city;
	public String area;
	public String desc; 		//详细地址
	public String youbian; 		//邮编
	/**
	 * Defaults to 0, not the default address, when the reply lacks the key.
	 */
	public int defaultFlag;

	public AddressInfo() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that the Parcel constructor reads back in exactly the
	 * same order. A new field must be added to both at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.phone);
		dest.writeString(this.province);
		dest.writeString(this.city);
		dest.writeString(this.area);
		dest.writeString(this.desc);
		dest.writeString(this.youbian);
		dest.writeInt(this.defaultFlag);
	}

	private AddressInfo(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.phone = in.readString();
		this.province = in.readString();
		this.city = in.readString();
		this.area = in.readString();
		this.desc = in.readString();
		this.youbian = in.readString();
		this.defaultFlag = in.readInt();
	}

	public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {
		@Override
		public AddressInfo createFromParcel(Parcel in) {
			return new AddressInfo(in);
		}

		@Override
		public AddressInfo[] newArray(int size) {
			return new AddressInfo[size];
		}
	};

	@Override
	public void loadFromServerData(ParamMap param) {
		// Missing keys give empty strings, never null, so the text fields are non-null after
		// loading.
		this.id = param.getString("_id", "");
		this.name = param.getString("name", "");
		this.phone = param.getString("mobile", "");
		this.province = param.getString("province", "");
		this.city = param.getString("city", "");
		this.area = param.getString("area", "");
		this.desc = param.getString("detail", "");
		this.youbian = param.getString("zip", "");
		this.defaultFlag = param.getInt("defaultFlag", 0);
	}

}
