/*
 * Groups the vaccines for one age: an age string plus a list of VaccineImmuneDetail entries.
 * loadFromServerData builds each entry from a nested ParamMap. On the Parcel path the age is
 * written before the list, and the private constructor reads them back in that order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

import java.util.ArrayList;

public class VaccineImmune  extends BaseBean{
	public String age;
	/**
	 * Initialized at its declaration so it is non-null under both constructors. The Parcel
	 * constructor relies on this, since readList adds into an existing list.
	 */
	public ArrayList<VaccineImmuneDetail> vaccineList = new ArrayList<VaccineImmuneDetail>();
	
	public static final Parcelable.Creator<VaccineImmune> CREATOR = new Parcelable.Creator<VaccineImmune>() {
		public VaccineImmune createFromParcel(Parcel in) {
			return new VaccineImmune(in);
		}

		public VaccineImmune[] newArray(int size) {
			return new VaccineImmune[size];
		}
	};
	
	public VaccineImmune() {
	}
	
	private VaccineImmune(Parcel in) {
		age = in.readString();
		// readList fills vaccineList, using this class's loader to find the classes of the
		// parceled elements.
		in.readList(vaccineList, getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(age);
		dest.writeList(vaccineList);
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		age = param.getString("age", "");
		// "vaccine" is expected as an Object[] whose elements are ParamMaps. If param.get returns
		// null, the existing list is kept unchanged; otherwise the list is cleared and rebuilt in
		// array order.
		Object[] vaccineObjs = (Object[]) param.get("vaccine");
		if (null != vaccineObjs) {
			vaccineList.clear();
			for (int i = 0; i < vaccineObjs.length; i++) {
				ParamMap vaccinePm = (ParamMap) vaccineObjs[i];
				VaccineImmuneDetail item = new VaccineImmuneDetail();
				item.loadFromServerData(vaccinePm);
				vaccineList.add(item);
			}
		}
	}
}
