/*
 * Holds one chat message as delivered by the server, with sender and target ids for both the user
 * and the doctor direction, plus content, location and timing. loadFromServerData fills it from a
 * server map, and writeToParcel and the private constructor move it across a Parcel. The Parcel
 * format is a fixed sequence of seventeen values, so any added field must sit at the same position
 * in both methods.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

// 从服务器收到回调消息格式
public class MessageInfo extends BaseBean{
	public String id; 				//消息ID
	public String doctorId; 		//医生ID
	public String sessionId; 		//会话ID
	public String from_user_id; 	//用户ID
	public String to_doctor_id; 	// user消息的target doctorid
	public String to_user_id; 		//doctor消息的target userid
	public String from_doctor_id;	//doctorid
	public String type;				//消息类型
	public String content;			//消息内容
	/**
	 * Held as a long, moved with writeLong and readLong and loaded with getLong.
	 */
	public long duration;				//图片或音频文件的时间
	public String location_X;		//gps-x
	public String location_Y;		//gps-y
	public long createTime;			//服务器时间
	public String fromHeadImgUri; 	//头像
	public String from_doctor_name;	//医生名称
	public String closed;			//标识会话关闭
	public int times; 				//每个医生总次数
	public MessageInfo() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order: nine strings from id to content, the long duration, the two location strings, the
	 * long createTime, three strings from fromHeadImgUri to closed, then the int times.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.doctorId);
		dest.writeString(this.sessionId);
		dest.writeString(this.from_user_id);
		dest.writeString(this.to_doctor_id);
		dest.writeString(this.to_user_id);
		dest.writeString(this.from_doctor_id);
		dest.writeString(this.type);
		dest.writeString(this.content);
		dest.writeLong(this.duration);
		dest.writeString(this.location_X);
		dest.writeString(this.location_Y);
		dest.writeLong(this.createTime);
		dest.writeString(this.fromHeadImgUri);
		dest.writeString(this.from_doctor_name);
		dest.writeString(this.closed);
		dest.writeInt(this.times);
		
	}
	
	/**
	 * Mirrors the write order exactly. Reading a long where a string was written, for example,
	 * would misalign every later value.
	 */
	private MessageInfo(Parcel in){
       this.id = in.readString();
       this.doctorId = in.readString();
       this.sessionId = in.readString();
       this.from_user_id = in.readString();
       this.to_doctor_id = in.readString();
       this.to_user_id = in.readString();
       this.from_doctor_id = in.readString();
       this.type = in.readString();
       this.content = in.readString();
       this.duration = in.readLong();
       this.location_X = in.readString();
       this.location_Y = in.readString();
       this.createTime = in.readLong();
       this.fromHeadImgUri = in.readString();
       this.from_doctor_name = in.readString();
       this.closed = in.readString();
       this.times = in.readInt();
    }
	
	public static final Parcelable.Creator<MessageInfo> CREATOR = new Parcelable.Creator<MessageInfo>() {
		@Override
		public MessageInfo createFromParcel(Parcel in) {
			return new MessageInfo(in);
		}

		@Override
		public MessageInfo[] newArray(int size) {
			return new MessageInfo[size];
		}
	};

	/**
	 * id comes from "_id", and every other key matches its field name. Strings default to "",
	 * duration and createTime to 0 via getLong, and times to 0 via getInt. location_X and
	 * location_Y stay strings.
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		this.id = param.getString("_id", "");
		this.doctorId = param.getString("doctorId", "");
		this.sessionId = param.getString("sessionId", "");
		this.from_user_id = param.getString("from_user_id", "");
		this.to_doctor_id = param.getString("to_doctor_id", "");
		this.to_user_id = param.getString("to_user_id", "");
		this.from_doctor_id = param.getString("from_doctor_id", "");
		this.type = param.getString("type", "");
		this.content = param.getString("content", "");
		this.duration = param.getLong("duration", 0);
		this.location_X = param.getString("location_X", "");
		this.location_Y = param.getString("location_Y", "");
		this.createTime = param.getLong("createTime", 0);
		this.fromHeadImgUri = param.getString("fromHeadImgUri", "");
		this.from_doctor_name = param.getString("from_doctor_name", "");
		this.closed = param.getString("closed", "");
		this.times = param.getInt("times", 0);
	}

}
