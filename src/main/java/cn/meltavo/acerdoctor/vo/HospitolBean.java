/*
 * Holds one hospital entry (id, name, province, city), loaded from a server map or rebuilt from a
 * Parcel, with the four strings written and read in the same order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

//医院列表
public class HospitolBean extends BaseBean{
	public String id;
	public String name;
	public String province;
	public String city; 		//城市
	public HospitolBean() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.province);
		dest.writeString(this.city);
	}
	
	/**
	 * The order must mirror writeToParcel: id, name, province, city.
	 */
	private HospitolBean(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.province = in.readString();
		this.city = in.readString();
	}
	
	public static final Parcelable.Creator<HospitolBean> CREATOR = new Parcelable.Creator<HospitolBean>() {
		@Override
		public HospitolBean createFromParcel(Parcel in) {
			return new HospitolBean(in);
		}

		@Override
		public HospitolBean[] newArray(int size) {
			return new HospitolBean[size];
		}
	};

	/**
	 * id comes from "_id"; the other keys match their field names, each defaulting to "".
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		this.id = param.getString("_id", "");
		this.name = param.getString("name", "");
		this.province = param.getString("province", "");
		this.city = param.getString("city", "");
	}

}
