/*
 * Holds a user profile of ten strings and four ints, loaded from a server ParamMap or restored
 * from a Parcel. Writing and reading the Parcel must keep the same order: the ten strings first,
 * then userType, sex, type and days.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class UserInfo extends BaseBean {
	public String userId;
	public String name;
	public String nickname;
	public String headimgurl;
	public String province;
	public String city;
	public String address;
	public String mobile;
	public String birthday;
	public String age;
	public int userType;
	public int sex;
	public int type;
	public int days;
	
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
	
	public UserInfo(){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(name);
		dest.writeString(nickname);
		dest.writeString(headimgurl);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeString(mobile);
		dest.writeString(birthday);
		dest.writeString(age);
		dest.writeInt(userType);
		dest.writeInt(sex);
		dest.writeInt(type);
		dest.writeInt(days);
	}
	
	/**
	 * Mirrors writeToParcel field for field, with the four ints read after all the strings.
	 */
	private UserInfo(Parcel in) {
		userId = in.readString();
		name = in.readString();
		nickname = in.readString();
		headimgurl = in.readString();
		province = in.readString();
		city = in.readString();
		address = in.readString();
		mobile = in.readString();
		birthday = in.readString();
		age = in.readString();
		userType = in.readInt();
		sex = in.readInt();
		type = in.readInt();
		days = in.readInt();
	}

	@Override
	public void loadFromServerData(ParamMap param) {
		// userId is read from "_id", not from a "userId" key.
		userId = param.getString("_id", "");
		name = param.getString("name", "");
		nickname = param.getString("nickname", "");
		headimgurl = param.getString("headimgurl", "");
		province = param.getString("province", "");
		city = param.getString("city", "");
		address = param.getString("address", "");
		mobile = param.getString("mobile", "");
		birthday = param.getString("birthday", "");
		age = param.getString("age", "");
		// The defaults differ: userType falls back to 1, while type and days fall back to 0.
		userType = param.getInt("userType", 1);
		type = param.getInt("type", 0);
		days = param.getInt("days", 0);
		// sex is taken from "sex" when that key exists, otherwise from "babySex", otherwise it is
		// set to 1. For example, a map with only babySex=2 gives sex 2, and a map holding both
		// keys uses "sex" and ignores "babySex".
		if (param.containsKey("sex")){
			sex = param.getInt("sex", 1);
		}else if (param.containsKey("babySex")){
			sex = param.getInt("babySex", 1);
		}else{
			// When neither key is present, this matches the fallback of 1 used by the two getInt
			// calls above.
			sex = 1;
		}
	}
}
