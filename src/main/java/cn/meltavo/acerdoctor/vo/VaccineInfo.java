/*
 * Holds a full vaccine record: an id, a name, an isFree int, six text fields and a vaccineTime
 * long. It is filled from a server ParamMap or restored from a Parcel. writeToParcel and the
 * private constructor share one fixed order, with isFree third and vaccineTime last, so any field
 * change must be made in both.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class VaccineInfo extends BaseBean {

	public String id;
	public String vaccineName;
	public int isFree;
	public String vaccineTor;
	public String vaccineDesc;
	public String vaccineEffect;
	public String vaccineAdverse;
	public String vaccineNote;
	public String contraindication;
	public long vaccineTime;

	public static final Parcelable.Creator<VaccineInfo> CREATOR = new Parcelable.Creator<VaccineInfo>() {
		public VaccineInfo createFromParcel(Parcel in) {
			return new VaccineInfo(in);
		}

		public VaccineInfo[] newArray(int size) {
			return new VaccineInfo[size];
		}
	};

	public VaccineInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(vaccineName);
		dest.writeInt(isFree);
		dest.writeString(vaccineTor);
		dest.writeString(vaccineDesc);
		dest.writeString(vaccineEffect);
		dest.writeString(vaccineAdverse);
		dest.writeString(vaccineNote);
		dest.writeString(contraindication);
		dest.writeLong(vaccineTime);
	}

	/**
	 * Reads back in writeToParcel's order. Parcel stores no names, so swapping two readString
	 * calls would silently swap their values.
	 */
	private VaccineInfo(Parcel in) {
		id = in.readString();
		vaccineName = in.readString();
		isFree = in.readInt();
		vaccineTor = in.readString();
		vaccineDesc = in.readString();
		vaccineEffect = in.readString();
		vaccineAdverse = in.readString();
		vaccineNote = in.readString();
		contraindication = in.readString();
		vaccineTime = in.readLong();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// The id comes from "_id".
		id = param.getString("_id", "");
		vaccineName = param.getString("vaccineName", "");
		// isFree is read with 1 as the default here, while VaccineImmuneDetail reads it with 0, so
		// the two beans can give different values for the same missing key.
		isFree = param.getInt("isFree", 1);
		vaccineTor = param.getString("vaccineTor", "");
		vaccineDesc = param.getString("vaccineDesc", "");
		vaccineEffect = param.getString("vaccineEffect", "");
		vaccineAdverse = param.getString("vaccineAdverse", "");
		vaccineNote = param.getString("vaccineNote", "");
		contraindication = param.getString("contraindication", "");
		// vaccineTime is read as a long with 0 as the default.
		vaccineTime = param.getLong("vaccineTime", 0);
	}
}
