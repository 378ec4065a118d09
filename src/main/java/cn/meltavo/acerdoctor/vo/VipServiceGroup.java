/*
 * Groups VipServiceDetail items under a title taken from the "month" key. loadFromServerData
 * expects "brokerages" as an ArrayList of ParamMap and turns each element into a VipServiceDetail.
 * The Parcel path writes the title and then the list, and the private constructor reads them back
 * in that order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

import java.util.ArrayList;

public class VipServiceGroup extends BaseBean {
	public String title;
	/**
	 * Typed as Parcelable, but loadFromServerData only adds VipServiceDetail items. It is created
	 * at declaration so that readList has a list to fill.
	 */
	public ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();

	public static final Parcelable.Creator<VipServiceGroup> CREATOR = new Parcelable.Creator<VipServiceGroup>() {
		public VipServiceGroup createFromParcel(Parcel in) {
			return new VipServiceGroup(in);
		}

		public VipServiceGroup[] newArray(int size) {
			return new VipServiceGroup[size];
		}
	};

	public VipServiceGroup() {
	}

	private VipServiceGroup(Parcel in) {
		title = in.readString();
		// Uses this class's loader to resolve the class of each parceled element.
		in.readList(dataList, getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeList(dataList);
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		title = param.getString("month", "");
		// Unlike the array in VaccineImmune, this value is cast to an ArrayList. When param.get
		// returns null, the current dataList is left as it is; otherwise it is cleared and
		// refilled in list order.
		ArrayList<ParamMap>orderList = (ArrayList<ParamMap>) param.get("brokerages");
		if (null != orderList){
			dataList.clear();
			for(int i=0; i<orderList.size(); i++){
				VipServiceDetail tmp = new VipServiceDetail();
				tmp.loadFromServerData(orderList.get(i));
				dataList.add(tmp);
			}
		}
	}
}
