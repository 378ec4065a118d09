/*
 * Holds a single vaccine entry inside an age group: an id, a name, an isFree int and a secondary
 * name. It is loaded from one element of VaccineImmune's "vaccine" array or restored from a
 * Parcel, with the write and read order string, string, int, string.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class VaccineImmuneDetail  extends BaseBean{
	public String id;
	public String name;
	public int isFree;  //vaccine_type
	public String nameS; //subName
	

	public static final Parcelable.Creator<VaccineImmuneDetail> CREATOR = new Parcelable.Creator<VaccineImmuneDetail>() {
		public VaccineImmuneDetail createFromParcel(Parcel in) {
			return new VaccineImmuneDetail(in);
		}

		public VaccineImmuneDetail[] newArray(int size) {
			return new VaccineImmuneDetail[size];
		}
	};

	public VaccineImmuneDetail() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(isFree);
		dest.writeString(nameS);
	}

	/**
	 * Must match writeToParcel's order, where isFree is an int sitting between two strings.
	 */
	private VaccineImmuneDetail(Parcel in) {
		id = in.readString();
		name = in.readString();
		isFree = in.readInt();
		nameS = in.readString();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// Unlike most beans here, the id is read from "id" rather than "_id". isFree is read with
		// 0 as the default.
		id = param.getString("id", "");
		isFree = param.getInt("isFree", 0);
		name = param.getString("name", "");
		nameS = param.getString("nameS", "");
	}

}
