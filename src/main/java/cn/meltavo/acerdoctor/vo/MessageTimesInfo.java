/*
 * Holds a record that ties a message session to a payment status, doctor details and a count in
 * times. It is filled from a server map, or moved across a Parcel as a fixed sequence of fifteen
 * values that writeToParcel and the private constructor must keep in the same order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

// 消息次数信息
public class MessageTimesInfo extends BaseBean{
	public String id;
	public String sessionId; 		//会话ID
	public String from_user_id; 	//用户ID
	public String to_doctor_id; 	// user消息的target doctorid
	public String to_user_id; 		//doctor消息的target userid
	public String from_doctor_id;	//doctorid
	public String type;				//消息类型
	public String content;			//消息内容
	public int status;				//支付状态
	public String appid;			//微信appid
	public String doctorName;		//医生名称
	public long createTime;			//服务器时间
	public String department;		//科室
	/**
	 * Held as a string, not a number, both in the Parcel and in the server mapping.
	 */
	public String score; 			//赞
	public int times; 				//次数
	public MessageTimesInfo() {
		
	}
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Sequence: eight strings from id to content, the int status, appid and doctorName, the long
	 * createTime, department and score, then the int times.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.sessionId);
		dest.writeString(this.from_user_id);
		dest.writeString(this.to_doctor_id);
		dest.writeString(this.to_user_id);
		dest.writeString(this.from_doctor_id);
		dest.writeString(this.type);
		dest.writeString(this.content);
		dest.writeInt(this.status);
		dest.writeString(this.appid);
		dest.writeString(this.doctorName);
		dest.writeLong(this.createTime);
		dest.writeString(this.department);
		dest.writeString(this.score);
		dest.writeInt(this.times);
		
	}
	
	/**
	 * Reads in the write order, with status and times through readInt and createTime through
	 * readLong, matching their writes.
	 */
	private MessageTimesInfo(Parcel in){
       this.id = in.readString();
       this.sessionId = in.readString();
       this.from_user_id = in.readString();
       this.to_doctor_id = in.readString();
       this.to_user_id = in.readString();
       this.from_doctor_id = in.readString();
       this.type = in.readString();
       this.content = in.readString();
       this.status = in.readInt();
       this.appid = in.readString();
       this.doctorName = in.readString();
       this.createTime = in.readLong();
       this.department = in.readString();
       this.score = in.readString();
       this.times = in.readInt();
    }
	
	public static final Parcelable.Creator<MessageTimesInfo> CREATOR = new Parcelable.Creator<MessageTimesInfo>() {
		@Override
		public MessageTimesInfo createFromParcel(Parcel in) {
			return new MessageTimesInfo(in);
		}
	
		@Override
		public MessageTimesInfo[] newArray(int size) {
			return new MessageTimesInfo[size];
		}
	};
	
	/**
	 * id comes from "_id". status and times default to 0, createTime to 0 via getLong, and all
	 * strings to "".
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		this.id = param.getString("_id", "");
		this.sessionId = param.getString("sessionId", "");
		this.from_user_id = param.getString("from_user_id", "");
		this.to_doctor_id = param.getString("to_doctor_id", "");
		this.to_user_id = param.getString("to_user_id", "");
		this.from_doctor_id = param.getString("from_doctor_id", "");
		this.type = param.getString("type", "");
		this.content = param.getString("content", "");
		this.status = param.getInt("status", 0);
		this.appid = param.getString("appid", "");
		this.doctorName = param.getString("doctorName", "");
		this.createTime = param.getLong("createTime", 0);
		this.department = param.getString("department", "");
		this.score = param.getString("score", "");
		this.times = param.getInt("times", 0);
	}

}
