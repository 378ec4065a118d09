/*
 * Stand-in for the xic BLE thermometer hardware. It keeps the device's temperature, battery,
 * firmware version and id as the run or test sets them, builds the 20-byte advertisement the
 * app's ble/xic/Bluetooth reads (XOR with BluetoothProtocol.KeyCode, CRC-8, a new serial number
 * each packet). A firmware write makes the written version the device's version.
 */
package device;

import android.bluetooth.BluetoothDevice;

import cn.meltavo.acerdoctor.ble.xic.BluetoothProtocol;
import cn.meltavo.acerdoctor.ble.xic.Crc8;

import java.util.HashMap;
import java.util.Map;

public class ThermometerStandIn {
	private static final byte DEVICE_TYPE = 0x42;
	private static final Map<String, ThermometerStandIn> devices = new HashMap<String, ThermometerStandIn>();

	private final byte[] deviceId = new byte[6];
	private short temperature;
	private byte battery;
	private int firmwareVersion;
	private int serialNumber;

	/**
	 * deviceId is 12 hex digits, first byte first, e.g. "aaabacadaeaf". The device is then found
	 * by its address through find.
	 */
	public ThermometerStandIn(BluetoothDevice device, String deviceId, int firmwareVersion) {
		for (int i = 0; i < 6; i++) {
			this.deviceId[i] = (byte) Integer.parseInt(deviceId.substring(i * 2, i * 2 + 2), 16);
		}
		this.firmwareVersion = firmwareVersion;
		synchronized (devices) {
			devices.put(device.getAddress(), this);
		}
	}

	/**
	 * The device in range with this address, or null.
	 */
	public static ThermometerStandIn find(String address) {
		synchronized (devices) {
			return devices.get(address);
		}
	}

	/**
	 * Degrees Celsius, sent in hundredths, e.g. 36.28.
	 */
	public synchronized void setTemperature(double celsius) {
		temperature = (short) Math.round(celsius * 100);
	}

	/**
	 * The temperature field as the device sends it; negative values are error codes (-1, -2, -3
	 * hardware, -4 read/write, -50 below range, -51 above range).
	 */
	public synchronized void setRawTemperature(short hundredths) {
		temperature = hundredths;
	}

	/**
	 * Percent; 0x80 means charging.
	 */
	public synchronized void setBattery(int battery) {
		this.battery = (byte) battery;
	}

	public synchronized int getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * Takes a firmware write; later packets carry the written version.
	 */
	public synchronized void writeFirmware(int versionCode) {
		firmwareVersion = versionCode;
	}

	/**
	 * Builds the next packet, with a new serial number.
	 */
	public synchronized byte[] nextAdvertisement() {
		serialNumber = (serialNumber + 1) & 0xff;
		byte[] d = new byte[20];
		d[5] = (byte) temperature;
		d[6] = (byte) (temperature >> 8);
		d[7] = battery;
		d[8] = (byte) firmwareVersion;
		d[9] = (byte) (firmwareVersion >> 8);
		System.arraycopy(deviceId, 0, d, 10, 6);
		d[16] = DEVICE_TYPE;
		d[18] = (byte) serialNumber;
		byte[] crc = new byte[15];
		System.arraycopy(d, 5, crc, 0, 15);
		d[19] = Crc8.GetCrc8(crc, 15);
		byte[] rec = new byte[20];
		for (int i = 0; i < rec.length; i++) {
			rec[i] = (byte) (d[i] ^ BluetoothProtocol.KeyCode[i]);
		}
		return rec;
	}
}
