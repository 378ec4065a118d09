/*
 * Static checks for Bluetooth support, BLE support and whether the adapter is on. Each check uses
 * the default adapter or the package manager.
 */
package cn.meltavo.acerdoctor.ble.xic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

public class BluetoothEnvironment {
	
	public static boolean IsDeviceSupported(Context activity){//判断蓝牙设备是否支持蓝牙4.0
		// True only when a default adapter exists and the system reports the BLE feature.
		return IsBluetoothSupported() && IsBluetooth4Supported(activity);
	}
	private static boolean IsBluetoothSupported(){//判断蓝牙设备是否支持蓝牙
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return (bluetoothAdapter != null)? true:false;
	}
	
	public static boolean IsBluetoothIsEnabled() {//判断蓝牙设备是否开启蓝牙
		// Reports false when the device has no adapter at all.
		boolean isEnabled = false;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null){
			isEnabled = bluetoothAdapter.isEnabled();
		}
		return isEnabled;
	}
	private static boolean IsBluetooth4Supported(Context activity){//判断蓝牙设备是否支持蓝牙4.0
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
}
