/*
 * Holds a disease category with its list of included strings, loaded from a server ParamMap or
 * restored from a Parcel via CREATOR.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

import java.util.ArrayList;

public class DiseaseBean extends BaseBean {
	
	public String id;
	
	public String category;
	
	public ArrayList<String> dataList = new ArrayList<String>();
	
	public DiseaseBean()
	{
	}
	
	public static final Parcelable.Creator<DiseaseBean> CREATOR = new Parcelable.Creator<DiseaseBean>() {  
		  
        @Override  
        public DiseaseBean createFromParcel(Parcel source) {  
            return new DiseaseBean(source);  
        }  
          
        @Override  
        public DiseaseBean[] newArray(int size) {  
            return new DiseaseBean[size];  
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
	    dest.writeString(category);  
	    dest.writeList(dataList);
	}  
	  
	private DiseaseBean(Parcel in)  
	{  
	    id = in.readString();  
	    category = in.readString();
	    // Refills dataList with the strings written by writeList, in the same position after id
	    // and category.
	    in.readList(dataList, getClass().getClassLoader());
	}
	
	@Override
	public void loadFromServerData(ParamMap param) {
		id = param.getString("_id", "");
		category = param.getString("category", "");
		// A missing or empty "include" array returns early and keeps the previous dataList.
		// Otherwise the list is cleared and each element is cast to String, so a non-string entry
		// throws ClassCastException.
		Object[] include = (Object[])param.get("include");
		if(include == null || include.length == 0)
		{
			return;
		}
		
		dataList.clear();
		for (int i = 0; i < include.length; i++) {
			String item = (String)include[i];
			dataList.add(item);
		}
	}
}
