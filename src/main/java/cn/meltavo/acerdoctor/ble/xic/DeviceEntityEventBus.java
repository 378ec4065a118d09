/*
 * Immutable record of one decoded packet (name, ID, temperature, battery value), posted as a
 * sticky event by the Bluetooth scan callback.
 */
package cn.meltavo.acerdoctor.ble.xic;

/****
 * 遥控器实例
****/
public class DeviceEntityEventBus {
	private String mName , mId, mTemperature, mSrcTemperature;
	/**
	 * Taken from a signed byte, so it can be negative.
	 */
	private int mPower ;
	public DeviceEntityEventBus(String _name, String  id, String _temperature, int _power, String _srcTemperature){
		this.mName = _name;
		this.mId = id;
		this.mTemperature = _temperature;
		this.mPower = _power;
		this.mSrcTemperature = _srcTemperature;
	}
	
	public String  GetName(){return mName;}
	public String  GetId(){return mId;}
	public String  GetTemperature(){return mTemperature;}
	public int  GetPower(){return mPower;}
	public String getSrcTemperature() {return mSrcTemperature;}
}
