package cn.meltavo.acerdoctor.ble.xic;

/****
 * 遥控器实例
****/
public class DeviceEntityEventBus {
	private String mName , mDd, mTemperature, mSrcTemperature;
	private int mPower ;
	/**
	 * Temperatures arrive as strings in degrees; power is the signed battery byte.
	 */
	public DeviceEntityEventBus(String _name, String  dd, String _temperature, int _power, String _srcTemperature){
		this.mName = _name;
		this.mDd = dd;
		this.mTemperature = _temperature;
		this.mPower = _power;
		this.mSrcTemperature = _srcTemperature;
	}
	
	public String  GetName(){return mName;}
	public String  GetId(){return mDd;}
	public String  GetTemperature(){return mTemperature;}
	public int  GetPower(){return mPower;}
	public String getSrcTemperature() {return mSrcTemperature;}
}
