/*
 * Holds one examination report record, filled either from a server response map through
 * loadFromServerData or from an Android Parcel through the private constructor that CREATOR calls.
 * writeToParcel and the Parcel constructor must visit the fields in the same order with the same
 * types, because a Parcel carries no field names and the reader simply takes values in sequence.
 * Server keys match the field names except id, which is read from "_id".
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

// 检查报告
public class ExaminationReport extends BaseBean{
	/**
	 * Server identifier, taken from the "_id" key rather than "id".
	 */
	public String id;
	public String user_id; 	//创建该报告的用户id
	public int result;		//检查结果
	public String teeth; 	//牙齿
	public String height;	//身高
	public String weight;	//体重
	public String feedingPattern;	//喂养方法
	public String feedingTimes;	//喂养次数
	public String feedingNum;	//喂养量
	public String complementary;//食物/g
	public String fecalTimes;	//大便频次
	public String color;	//颜色
	public String shape;	//形状
	public String perception;//语言/社会感知
	public String sports;	//运动发展
	public String sleep;	//睡眠
	public String language;	//语言发展
	public String communication;//语言交流
	public String performance;	//发展表现
	public String ability;		//发展能力
	public String action;		//发展行动
	public long checkupTime;	//检查日期
	public String advice;		//建议
	public long createTime;		//录入日期
	/**
	 * Leaves every field at its Java default (null strings, zero numbers) until loadFromServerData
	 * or a Parcel fills it.
	 */
	public ExaminationReport() {
		
	}

	/**
	 * Zero means the Parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 24 values in a fixed order: two strings, the int result, eighteen strings, the long
	 * checkupTime, advice, then the long createTime. A new field must go in at the same position
	 * here and in the Parcel constructor. Swapping two string writes would silently exchange their
	 * values on the reading side, while misplacing an int or long would shift every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.user_id);
		dest.writeInt(this.result);
		dest.writeString(this.teeth);
		dest.writeString(this.height);
		dest.writeString(this.weight);
		dest.writeString(this.feedingPattern);
		dest.writeString(this.feedingTimes);
		dest.writeString(this.feedingNum);
		dest.writeString(this.complementary);
		dest.writeString(this.fecalTimes);
		dest.writeString(this.color);
		dest.writeString(this.shape);
		dest.writeString(this.perception);
		dest.writeString(this.sports);
		dest.writeString(this.sleep);
		dest.writeString(this.language);
		dest.writeString(this.communication);
		dest.writeString(this.performance);
		dest.writeString(this.ability);
		dest.writeString(this.action);
		dest.writeLong(this.checkupTime);
		dest.writeString(this.advice);
		dest.writeLong(this.createTime);
	}
	
	/**
	 * Reads back in exactly the order writeToParcel wrote. It is private, so Parcel-built
	 * instances come only through CREATOR.
	 */
	private ExaminationReport(Parcel in) {
		this.id = in.readString();
		this.user_id = in.readString();
		this.result = in.readInt();
		this.teeth = in.readString();
		this.height = in.readString();
		this.weight = in.readString();
		this.feedingPattern = in.readString();
		this.feedingTimes = in.readString();
		this.feedingNum = in.readString();
		this.complementary = in.readString();
		this.fecalTimes = in.readString();
		this.color = in.readString();
		this.shape = in.readString();
		this.perception = in.readString();
		this.sports = in.readString();
		this.sleep = in.readString();
		this.language = in.readString();
		this.communication = in.readString();
		this.performance = in.readString();
		this.ability = in.readString();
		this.action = in.readString();
		this.checkupTime = in.readLong();
		this.advice = in.readString();
		this.createTime = in.readLong();
	}
	
	/**
	 * Android looks up this public static field named CREATOR to rebuild instances from a Parcel,
	 * so it must keep this name and these modifiers.
	 */
	public static final Parcelable.Creator<ExaminationReport> CREATOR = new Parcelable.Creator<ExaminationReport>() {
		@Override
		public ExaminationReport createFromParcel(Parcel in) {
			return new ExaminationReport(in);
		}

		@Override
		public ExaminationReport[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new ExaminationReport[size];
		}
	};

	/**
	 * Copies each value from the server map, passing "" as the default for string keys and 0 for
	 * numeric ones. Values such as height and weight are kept as strings, while result,
	 * checkupTime and createTime go through getInt and getLong.
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		this.id = param.getString("_id", "");
		this.user_id = param.getString("user_id", "");
		this.result = param.getInt("result", 0);
		this.teeth = param.getString("teeth", "");
		this.height = param.getString("height", "");
		this.weight = param.getString("weight", "");
		this.feedingPattern = param.getString("feedingPattern", "");
		this.feedingTimes = param.getString("feedingTimes", "");
		this.feedingNum = param.getString("feedingNum", "");
		this.complementary = param.getString("complementary", "");
		this.fecalTimes = param.getString("fecalTimes", "");
		this.color = param.getString("color", "");
		this.shape = param.getString("shape", "");
		this.perception = param.getString("perception", "");
		this.sports = param.getString("sports", "");
		this.sleep = param.getString("sleep", "");
		this.language = param.getString("language", "");
		this.communication = param.getString("communication", "");
		this.performance = param.getString("performance", "");
		this.ability = param.getString("ability", "");
		this.action = param.getString("action", "");
		this.checkupTime = param.getLong("checkupTime", 0);
		this.advice = param.getString("advice", "");
		this.createTime = param.getLong("createTime", 0);
	}

}
