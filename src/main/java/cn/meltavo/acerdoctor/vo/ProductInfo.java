/*
 * Holds one product's catalogue data: name, logo, price, freight, color, description, type, maker
 * and entry time. It is loaded from a server map or rebuilt from a Parcel. Ten values travel in
 * declaration order, and the private constructor must read them in that same order and with the
 * same types.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

// 商品实体
public class ProductInfo extends BaseBean{
	public String id;
	public String name;			//商品名称
	public String logoUri;		//logo
	public int price;			//价格
	public int freight;			//运费
	public String color;		//颜色
	public String description;	//描述
	public int commodityType;		//商品类型
	public String company; 		//制造厂商
	public long createTime;		//商品入库时间
	
	public ProductInfo() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order: three strings, the ints price and freight, color and description, the int
	 * commodityType, company, then the long createTime. The Parcel constructor reads the same
	 * types in the same places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.logoUri);
		dest.writeInt(this.price);
		dest.writeInt(this.freight);
		dest.writeString(this.color);
		dest.writeString(this.description);
		dest.writeInt(this.commodityType);
		dest.writeString(this.company);
		dest.writeLong(this.createTime);
	}
	
	private ProductInfo(Parcel in){
      this.id = in.readString();
      this.name = in.readString();
      this.logoUri = in.readString();
      this.price = in.readInt();
      this.freight = in.readInt();
      this.color = in.readString();
      this.description = in.readString();
      this.commodityType = in.readInt();
      this.company = in.readString();
      this.createTime = in.readLong();
    }
	
	public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>() {
		@Override
		public ProductInfo createFromParcel(Parcel in) {
			return new ProductInfo(in);
		}

		@Override
		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}
	};

	/**
	 * id comes from "_id". price, freight and commodityType default to 0, createTime defaults to 0
	 * as a long, and the strings default to "".
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		this.id = param.getString("_id", "");
		this.name = param.getString("name", "");
		this.logoUri = param.getString("logoUri", "");
		this.price = param.getInt("price", 0);
		this.freight = param.getInt("freight", 0);
		this.color = param.getString("color", "");
		this.description = param.getString("description", "");
		this.commodityType = param.getInt("commodityType", 0);
		this.company = param.getString("company", "");
		this.createTime = param.getLong("createTime", 0l);
	}

}
