/*
 * KeyCode stands for the xic thermometer's own advertisement key. The device's real key is not in
 * this code and cannot be worked out from it; the table below takes its place, and the thermometer
 * stand-in XORs its packets with the same table.
 */
package cn.meltavo.acerdoctor.ble.xic;

public class BluetoothProtocol {
	/**
	 * XORed byte by byte with the advertisement, by absolute index 0..19.
	 */
	public static final byte[] KeyCode = new byte[] {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};
}
