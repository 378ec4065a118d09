/*
 * Holds one site's details as eight strings, filled either from a server ParamMap by
 * loadFromServerData or from an Android Parcel through CREATOR. writeToParcel and the private
 * Parcel constructor mirror each other: both handle the same eight strings in the same order, so
 * adding, removing or reordering a field must change both together.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class SiteInfo extends BaseBean {
	public String site_id;
	public String siteName;
	public String siteAddress;
	public String sitePhone;
	public String siteTime;
	public String siteCourse;
	public String siteService;
	public String siteDesc;

	/**
	 * Android uses CREATOR to rebuild a parceled SiteInfo; it hands the Parcel to the private
	 * constructor.
	 */
	public static final Parcelable.Creator<SiteInfo> CREATOR = new Parcelable.Creator<SiteInfo>() {
		public SiteInfo createFromParcel(Parcel in) {
			return new SiteInfo(in);
		}

		public SiteInfo[] newArray(int size) {
			return new SiteInfo[size];
		}
	};

	public SiteInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(site_id);
		dest.writeString(siteName);
		dest.writeString(siteAddress);
		dest.writeString(sitePhone);
		dest.writeString(siteTime);
		dest.writeString(siteCourse);
		dest.writeString(siteService);
		dest.writeString(siteDesc);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. Parcel stores no field
	 * names, so a mismatch silently shifts values into the wrong fields.
	 */
	private SiteInfo(Parcel in) {
		site_id = in.readString();
		siteName = in.readString();
		siteAddress = in.readString();
		sitePhone = in.readString();
		siteTime = in.readString();
		siteCourse = in.readString();
		siteService = in.readString();
		siteDesc = in.readString();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// Each server key is spelled the same as its field and is read with "" as the fallback.
		site_id = param.getString("site_id", "");
		siteName = param.getString("siteName", "");
		siteAddress = param.getString("siteAddress", "");
		sitePhone = param.getString("sitePhone", "");
		siteTime = param.getString("siteTime", "");
		siteCourse = param.getString("siteCourse", "");
		siteService = param.getString("siteService", "");
		siteDesc = param.getString("siteDesc", "");
	}
}
