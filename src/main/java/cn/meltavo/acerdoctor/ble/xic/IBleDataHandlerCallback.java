/*
 * Receives scan results, adapter on/off changes and data-timeout or recovery signals from
 * Bluetooth.
 */
package cn.meltavo.acerdoctor.ble.xic;

import cn.meltavo.acerdoctor.vo.MyBluetoothDevice;

public interface IBleDataHandlerCallback {
	
	
	void OnDataHandlerCallback(byte[] receiveBytes);
	void OnState(boolean isOpened);
	void onDataState(boolean state);
	void onBleScanCallback(MyBluetoothDevice device);
}
