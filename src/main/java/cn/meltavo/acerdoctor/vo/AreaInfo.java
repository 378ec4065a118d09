/*
 * Holds an area record with its city, province, creation time and list of SiteInfo entries. It is
 * filled either from a server ParamMap via loadFromServerData or from a Parcel via CREATOR.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

import java.util.ArrayList;

public class AreaInfo extends BaseBean {

	public String id;

	public String area;

	public String city;

	public String province;

	public long createTime;

	public ArrayList<SiteInfo> siteList = new ArrayList<SiteInfo>();

	public AreaInfo() {
	}

	public static final Parcelable.Creator<AreaInfo> CREATOR = new Parcelable.Creator<AreaInfo>() {

		@Override
		public AreaInfo createFromParcel(Parcel source) {
			return new AreaInfo(source);
		}

		@Override
		public AreaInfo[] newArray(int size) {
			return new AreaInfo[size];
		}

	};

	/**
	 * readList uses this class's loader to recreate the SiteInfo elements written by writeList.
	 */
	private AreaInfo(Parcel in) {
		id = in.readString();
		area = in.readString();
		city = in.readString();
		province = in.readString();
		createTime = in.readLong();
		in.readList(siteList, getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(area);
		dest.writeString(city);
		dest.writeString(province);
		dest.writeLong(createTime);
		dest.writeList(siteList);
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		id = param.getString("_id", "");
		area = param.getString("area", "");
		city = param.getString("city", "");
		province = param.getString("province", "");
		createTime = param.getLong("createTime", 0);
		// An absent "sites" key returns early and leaves siteList as it was; otherwise the list is
		// cleared and rebuilt, with each element cast to ParamMap.
		Object[] sites = (Object[]) param.get("sites");
		if (sites == null)
			return;
		siteList.clear();
		for (int i = 0; i < sites.length; i++) {
			ParamMap pm = (ParamMap) sites[i];
			SiteInfo item = new SiteInfo();
			item.loadFromServerData(pm);
			siteList.add(item);
		}
	}

}
