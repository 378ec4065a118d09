/*
 * Holds a doctor profile: identity and contact fields, scores, seven numbered start/end time
 * pairs, duty strings, login fields, status and a list of DoctorWorkTime entries.
 * loadFromServerData fills it from a server ParamMap and runs a nested DoctorWorkTime load for
 * each work-time entry. CREATOR and writeToParcel move the same fields across a Parcel. Both
 * Parcel methods walk the fields in one fixed order, so a field added to one must be added at the
 * same position in the other.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

import java.util.ArrayList;

public class DoctorInfo extends BaseBean {

	public String id; // id

	public String name; // 名字

	public int sex; // 性别

	public String headImgUri; // 头像

	public String telephone; // 电话

	public String title; // 职称

	public String type; // 类型

	public String department; // 科室

	public String basicCount; // 基础就诊

	public String realCount; // 实际就诊

	public String recommendScore; // 推荐星级

	public String serviceScore; // 服务星级

	public String medicalLevel;

	public String desc;

	/**
	 * First of seven numbered start/end pairs; loadFromServerData gives each of them 100 when its
	 * key is absent.
	 */
	public int startTime1;

	public int endTime1;

	public int startTime2;

	public int endTime2;

	public int startTime3;

	public int endTime3;

	public int startTime4;

	public int endTime4;

	public int startTime5;

	public int endTime5;

	public int startTime6;

	public int endTime6;

	public int startTime7;

	public int endTime7;

	public String dayDuty;

	public String weekDuty;

	public long createTime;

	public String content;

	public String loginName;

	public String password;

	/**
	 * Separate from the numbered pairs, and also defaults to 100.
	 */
	public int startTime;

	public int endTime;

	public int onlineStatus; // 2 while on duty, otherwise 1

	public String hospital;

	/**
	 * Replaced only when the server data carries a "workTimes" array.
	 */
	public ArrayList<DoctorWorkTime> workTimeList = new ArrayList<DoctorWorkTime>();

	public DoctorInfo() {
	}

	public static final Parcelable.Creator<DoctorInfo> CREATOR = new Parcelable.Creator<DoctorInfo>() {

		@Override
		public DoctorInfo createFromParcel(Parcel source) {
			return new DoctorInfo(source);
		}

		@Override
		public DoctorInfo[] newArray(int size) {
			return new DoctorInfo[size];
		}

	};

	/**
	 * Must read in the same order writeToParcel writes; a mismatch would shift every later value
	 * onto the wrong field.
	 */
	private DoctorInfo(Parcel in) {
		id = in.readString();
		name = in.readString();
		sex = in.readInt();
		headImgUri = in.readString();
		telephone = in.readString();
		title = in.readString();
		type = in.readString();
		department = in.readString();
		basicCount = in.readString();
		realCount = in.readString();
		recommendScore = in.readString();
		serviceScore = in.readString();
		medicalLevel = in.readString();
		desc = in.readString();
		startTime1 = in.readInt();
		endTime1 = in.readInt();
		startTime2 = in.readInt();
		endTime2 = in.readInt();
		startTime3 = in.readInt();
		endTime3 = in.readInt();
		startTime4 = in.readInt();
		endTime4 = in.readInt();
		startTime5 = in.readInt();
		endTime5 = in.readInt();
		startTime6 = in.readInt();
		endTime6 = in.readInt();
		startTime7 = in.readInt();
		endTime7 = in.readInt();
		dayDuty = in.readString();
		weekDuty = in.readString();
		createTime = in.readLong();
		content = in.readString();
		loginName = in.readString();
		password = in.readString();
		startTime = in.readInt();
		endTime = in.readInt();
		onlineStatus = in.readInt();
		hospital = in.readString();
		// Rebuilds the DoctorWorkTime elements with this class's loader.
		in.readList(workTimeList, getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(sex);
		dest.writeString(headImgUri);
		dest.writeString(telephone);
		dest.writeString(title);
		dest.writeString(type);
		dest.writeString(department);
		dest.writeString(basicCount);
		dest.writeString(realCount);
		dest.writeString(recommendScore);
		dest.writeString(serviceScore);
		dest.writeString(medicalLevel);
		dest.writeString(desc);
		dest.writeInt(startTime1);
		dest.writeInt(endTime1);
		dest.writeInt(startTime2);
		dest.writeInt(endTime2);
		dest.writeInt(startTime3);
		dest.writeInt(endTime3);
		dest.writeInt(startTime4);
		dest.writeInt(endTime4);
		dest.writeInt(startTime5);
		dest.writeInt(endTime5);
		dest.writeInt(startTime6);
		dest.writeInt(endTime6);
		dest.writeInt(startTime7);
		dest.writeInt(endTime7);
		dest.writeString(dayDuty);
		dest.writeString(weekDuty);
		dest.writeLong(createTime);
		dest.writeString(content);
		dest.writeString(loginName);
		dest.writeString(password);
		dest.writeInt(startTime);
		dest.writeInt(endTime);
		dest.writeInt(onlineStatus);
		dest.writeString(hospital);
		dest.writeList(workTimeList);
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		id = param.getString("_id", "");
		name = param.getString("name", "");
		// sex and onlineStatus default to 1 when absent, not 0.
		sex = param.getInt("sex", 1);
		headImgUri = param.getString("headImgUri", "");
		// Relative image paths get the fixed base prefix, so "a.jpg" becomes that prefix plus
		// "a.jpg". An empty value, or any value containing "http", is left as is.
		if (headImgUri != null && headImgUri.length() != 0 && !headImgUri.contains("http")) {
			headImgUri = "http://images.example/"
					+ headImgUri;
		}
		telephone = param.getString("telephone", "");
		title = param.getString("title", "");
		type = param.getString("type", "");
		department = param.getString("department", "");
		// Visit counts are kept as strings and default to "0".
		basicCount = param.getString("basicCount", "0");
		realCount = param.getString("realCount", "0");
		recommendScore = param.getString("recommendScore", "");
		serviceScore = param.getString("serviceScore", "");
		medicalLevel = param.getString("medicalLevel", "");
		desc = param.getString("desc", "");
		// Each of the fourteen numbered time fields defaults to 100 when absent.
		startTime1 = param.getInt("startTime1", 100);
		endTime1 = param.getInt("endTime1", 100);
		startTime2 = param.getInt("startTime2", 100);
		endTime2 = param.getInt("endTime2", 100);
		startTime3 = param.getInt("startTime3", 100);
		endTime3 = param.getInt("endTime3", 100);
		startTime4 = param.getInt("startTime4", 100);
		endTime4 = param.getInt("endTime4", 100);
		startTime5 = param.getInt("startTime5", 100);
		endTime5 = param.getInt("endTime5", 100);
		startTime6 = param.getInt("startTime6", 100);
		endTime6 = param.getInt("endTime6", 100);
		startTime7 = param.getInt("startTime7", 100);
		endTime7 = param.getInt("endTime7", 100);
		dayDuty = param.getString("dayDuty", "");
		weekDuty = param.getString("weekDuty", "");
		createTime = param.getLong("createTime", 0);
		content = param.getString("content", "");
		loginName = param.getString("loginName", "");
		password = param.getString("password", "");
		startTime = param.getInt("startTime", 100);
		endTime = param.getInt("endTime", 100);
		// The status comes from the key "i", not "onlineStatus".
		onlineStatus = param.getInt("i", 1);
		hospital = param.getString("hospital", "");
		// Every scalar field is set by this point, so an absent "workTimes" array only leaves
		// workTimeList unchanged. Otherwise the list is cleared and rebuilt, with each element
		// cast to ParamMap and loaded into a new DoctorWorkTime.
		Object[] workTimeObj = (Object[]) param.get("workTimes");
		if (workTimeObj == null)
			return;
		workTimeList.clear();
		for (int i = 0; i < workTimeObj.length; i++) {
			ParamMap workParam = (ParamMap) workTimeObj[i];
			DoctorWorkTime item = new DoctorWorkTime();
			item.loadFromServerData(workParam);
			workTimeList.add(item);
		}
	}
}
