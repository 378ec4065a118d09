/*
 * Immutable event object that carries a single string given at construction.
 */
package cn.meltavo.acerdoctor.ble.xic;

/****
 * 总线数据
****/
public class BleDataEventBus {
	private String mData;

	public BleDataEventBus(String _data) {
		this.mData = _data;
	}
	public String GetData() {
		return mData;
	}
	
}
