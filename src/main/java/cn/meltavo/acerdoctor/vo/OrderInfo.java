/*
 * Holds one product order with quantity, prices, product details and status, loaded from a server
 * map or rebuilt from a Parcel. Nineteen values go through the Parcel in declaration order.
 * writeToParcel and the private constructor must stay in step: strings and ints are interleaved,
 * so a shift would misread every later field.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

// 商品订单
public class OrderInfo extends BaseBean{
	public String id;
	public String orderNo;
	public String user_id;		//用户编号
	public String goods_id;		//大商品编号
	public String sub_id;		//小商品编号
	public int quantity;		//商品数量
	/**
	 * freight, amount and price are ints. No arithmetic is done among them here, so amount is
	 * stored as received and not computed from quantity, price and freight.
	 */
	public int freight;			//运费	
	public int amount;			//订单总价
	public String message;		//留言
	public String imgUri;		//图片
	public String desc;			//描述
	public String productName;	//药品名称
	public int price;			//价格
	public String color;		//颜色
	public String company;		//药厂
	public int commodityType;	//商品类型
	public String name;			//归属于用户的名称
	public int status;			//订单状态
	/**
	 * A string here, unlike the long createTime of ProductInfo, so it is written with writeString
	 * and loaded with getString.
	 */
	public String createTime;	// 创建时间
	
	public OrderInfo() {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order: five strings from id to sub_id, the ints quantity, freight and amount, four strings
	 * from message to productName, the int price, color and company, the int commodityType, name,
	 * the int status, then the createTime string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.orderNo);
		dest.writeString(this.user_id);
		dest.writeString(this.goods_id);
		dest.writeString(this.sub_id);
		dest.writeInt(this.quantity);
		dest.writeInt(this.freight);
		dest.writeInt(this.amount);
		dest.writeString(this.message);
		dest.writeString(this.imgUri);
		dest.writeString(this.desc);
		dest.writeString(this.productName);
		dest.writeInt(this.price);
		dest.writeString(this.color);
		dest.writeString(this.company);
		dest.writeInt(this.commodityType);
		dest.writeString(this.name);
		dest.writeInt(this.status);
		dest.writeString(this.createTime);
	}
	
	private OrderInfo(Parcel in){
		this.id = in.readString();
		this.orderNo = in.readString();
		this.user_id = in.readString();
		this.goods_id = in.readString();
		this.sub_id = in.readString();
		this.quantity = in.readInt();
		this.freight = in.readInt();
		this.amount = in.readInt();
		this.message = in.readString();
		this.imgUri = in.readString();
		this.desc = in.readString();
		this.productName = in.readString();
		this.price = in.readInt();
		this.color = in.readString();
		this.company = in.readString();
		this.commodityType = in.readInt();
		this.name = in.readString();
		this.status = in.readInt();
		this.createTime = in.readString();
    }
	
	public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
		@Override
		public OrderInfo createFromParcel(Parcel in) {
			return new OrderInfo(in);
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};

	/**
	 * id comes from "_id"; int fields default to 0, and string fields, including createTime,
	 * default to "".
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
		this.id = param.getString("_id", "");
		this.orderNo = param.getString("orderNo", "");
		this.user_id = param.getString("user_id", "");
		this.goods_id = param.getString("goods_id", "");
		this.sub_id = param.getString("sub_id", "");
		this.quantity = param.getInt("quantity", 0);
		this.freight = param.getInt("freight", 0);
		this.amount = param.getInt("amount", 0);
		this.message = param.getString("message", "");
		this.imgUri = param.getString("imgUri", "");
		this.desc = param.getString("desc", "");
		this.productName = param.getString("productName", "");
		this.price = param.getInt("price", 0);
		this.color = param.getString("color", "");
		this.company = param.getString("company", "");
		this.commodityType = param.getInt("commodityType", 0);
		this.name = param.getString("name", "");
		this.status = param.getInt("status", 0);
		this.createTime = param.getString("createTime", "");
	}

}
