package cn.meltavo.acerdoctor.vo;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

//扫描到的蓝牙设备
public class MyBluetoothDevice extends BaseBean {
	/**
	 * One BLE scan result. deviceId (12 hex characters) and bleVer (firmware version) are set only
	 * when the advertisement is the thermometer's and its CRC matched.
	 */
	public BluetoothDevice device;
	public String deviceId;
	public int bleVer;

	public MyBluetoothDevice() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.device, flags);
		dest.writeString(this.deviceId);
		dest.writeInt(this.bleVer);
	}

	private MyBluetoothDevice(Parcel in) {
		this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
		this.deviceId = in.readString();
		this.bleVer = in.readInt();
	}

	public static final Parcelable.Creator<MyBluetoothDevice> CREATOR = new Parcelable.Creator<MyBluetoothDevice>() {
		@Override
		public MyBluetoothDevice createFromParcel(Parcel in) {
			return new MyBluetoothDevice(in);
		}

		@Override
		public MyBluetoothDevice[] newArray(int size) {
			return new MyBluetoothDevice[size];
		}
	};

	/**
	 * Scan results come from the device, never from the server.
	 */
	@Override
	public void loadFromServerData(ParamMap param) {
	}

}
