/*
 * Extends the platform LE scan callback with OnState, so one object both receives scan results and
 * hears adapter on/off changes.
 */
package cn.meltavo.acerdoctor.ble.xic;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

@SuppressLint("NewApi") 
public interface IBleScanCallback extends BluetoothAdapter.LeScanCallback{
	
	
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord);
	public void OnState(boolean isOpened);
}
