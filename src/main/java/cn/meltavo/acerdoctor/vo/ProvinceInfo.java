/*
 * Holds a province name with its list of CityInfo entries. loadFromServerData builds one CityInfo
 * per element of the server's "citys" array by passing that element's map to
 * CityInfo.loadFromServerData. For Parcels the name is written first and the list second, and the
 * private constructor reads them in the same order.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

import java.util.ArrayList;

public class ProvinceInfo extends BaseBean {
	public String province; 		//省
	/**
	 * Created at declaration so the Parcel constructor and loadFromServerData can fill it directly
	 * without a null check.
	 */
	public ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();
	public ProvinceInfo() {
		
	}
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.province);
        // writeList records each element together with its type so that readList can rebuild it.
        dest.writeList(this.cityList);
    }
    
    private ProvinceInfo(Parcel in){
    	this.province = in.readString();
    	// Appends to the list created at declaration, using the ProvinceInfo class loader to load
    	// the element classes while reading.
    	in.readList(this.cityList, getClass().getClassLoader());
    }
    
    public static final Parcelable.Creator<ProvinceInfo> CREATOR = new Parcelable.Creator<ProvinceInfo>() {
    	@Override
    	public ProvinceInfo createFromParcel(Parcel in) {
    		return new ProvinceInfo(in);
    	}

    	@Override
    	public ProvinceInfo[] newArray(int size) {
    		return new ProvinceInfo[size];
    	}
    };

    @Override
    public void loadFromServerData(ParamMap param) {
    	this.province = param.getString("province", "");
    	// The cast throws ClassCastException if "citys" is present but not an Object[], and the
    	// loop below likewise needs every element to be a ParamMap.
    	Object[] citys = (Object[])param.get("citys");
    	// When "citys" is missing, the current list is left unchanged. When it is present, its
    	// contents replace the whole list, so loading twice does not duplicate cities.
    	if(citys != null){
        	this.cityList.clear();
        	for(int i=0;i<citys.length;i++){
        		ParamMap pm = (ParamMap)citys[i];
        		CityInfo item = new CityInfo();
        		item.loadFromServerData(pm);
        		this.cityList.add(item);
        	}
    	}
    }
    

}
