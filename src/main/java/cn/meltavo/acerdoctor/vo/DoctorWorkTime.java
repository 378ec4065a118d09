/*
 * Holds one weekly work slot for a doctor: a weekday number, start and end times as strings, and
 * the owning doctor's id. It is loaded from a server ParamMap, as DoctorInfo does for each
 * "workTimes" entry. It is moved across Parcels in one fixed field order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class DoctorWorkTime extends BaseBean {

	public String id;
	
	public int weekday;
	
	public String startTime;
	
	public String endTime;
	
	public String doctor_id;
	
	public DoctorWorkTime()
	{
		
	}
	
	public static final Parcelable.Creator<DoctorWorkTime> CREATOR = new Parcelable.Creator<DoctorWorkTime>() {  
		  
        @Override  
        public DoctorWorkTime createFromParcel(Parcel source) {  
            return new DoctorWorkTime(source);  
        }  
          
        @Override  
        public DoctorWorkTime[] newArray(int size) {  
            return new DoctorWorkTime[size];  
        }  
          
    };  
  
	@Override
	public int describeContents() {
		return 0;
	}

	/** 
	 *  
	 * 这个java类需要序列化 ，序列化的顺序是怎样的，那在反序列化的时候也是怎样的顺序 
	 */  
	@Override  
	public void writeToParcel(Parcel dest, int flags) {  
	    dest.writeString(id);  
	    dest.writeInt(weekday);
	    dest.writeString(startTime); 
	    dest.writeString(endTime); 
	    dest.writeString(doctor_id); 
	}  
	  
	/**
	 * Reads id, weekday, startTime, endTime and doctor_id in the order writeToParcel writes them.
	 */
	private DoctorWorkTime(Parcel in)  
	{  
	    id = in.readString();  
	    weekday = in.readInt();
	    startTime = in.readString();
	    endTime = in.readString();
	    doctor_id = in.readString();
	}

	/**
	 * Absent keys give empty strings and weekday 0; unlike DoctorInfo's numbered times, startTime
	 * and endTime stay strings.
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		id = param.getString("_id", "");
		weekday = param.getInt("weekday", 0);
		startTime = param.getString("startTime", "");
		endTime = param.getString("endTime", "");
		doctor_id = param.getString("doctor_id", "");
	}
}
