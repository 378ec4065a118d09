/*
 * Holds a short vaccine entry of three strings (id, vaccineName and nameS). It is loaded from a
 * server ParamMap or restored from a Parcel, in the same order the fields are written.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class VaccineKu extends BaseBean {

	public String id;
	public String vaccineName;
	public String nameS;

	public static final Parcelable.Creator<VaccineKu> CREATOR = new Parcelable.Creator<VaccineKu>() {
		public VaccineKu createFromParcel(Parcel in) {
			return new VaccineKu(in);
		}

		public VaccineKu[] newArray(int size) {
			return new VaccineKu[size];
		}
	};

	public VaccineKu() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(vaccineName);
		dest.writeString(nameS);
	}

	private VaccineKu(Parcel in) {
		id = in.readString();
		vaccineName = in.readString();
		nameS = in.readString();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// The id comes from "_id"; the other two keys match their field names.
		id = param.getString("_id", "");
		vaccineName = param.getString("vaccineName", "");
		nameS = param.getString("nameS", "");
	}
}
