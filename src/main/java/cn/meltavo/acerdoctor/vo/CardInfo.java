/*
 * Holds a card record with a level and price-related strings, filled from a server ParamMap or
 * restored from a Parcel through CREATOR.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public class CardInfo extends BaseBean {

	public String id;

	public int level;

	public String price;

	public String profit;
	
	public String oprice;
	
	public String percent_profit;
	
	public CardInfo()
	{
		
	}
	
	/**
	 * The Parcel machinery uses CREATOR to rebuild instances through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {  
		  
        @Override  
        public CardInfo createFromParcel(Parcel source) {  
            return new CardInfo(source);  
        }  
          
        @Override  
        public CardInfo[] newArray(int size) {  
            return new CardInfo[size];  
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
	    dest.writeInt(level);  
	    dest.writeString(price); 
	    dest.writeString(profit); 
	    dest.writeString(oprice); 
	    dest.writeString(percent_profit); 
	}  
	  
	/**
	 * Reads fields in the exact order writeToParcel writes them: id, level, then the four strings.
	 */
	private CardInfo(Parcel in)  
	{  
	    id = in.readString();  
	    level = in.readInt();
	    price = in.readString();
	    profit = in.readString();
	    oprice = in.readString();
	    percent_profit = in.readString();
	}

	/**
	 * Absent keys become empty strings, except price, which defaults to "0", and level, which
	 * defaults to 0.
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		id = param.getString("_id", "");
		level = param.getInt("level", 0);
		price = param.getString("price", "0");
		profit = param.getString("profit", "");
		oprice = param.getString("oprice", "");
		percent_profit = param.getString("percent_profit", "");
	}
	
}
