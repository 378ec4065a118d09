package cn.meltavo.acerdoctor.ble.xic;

/*******************************************************
 * Crc8校验
 *******************************************************/
public class Crc8 {
	/**
	 * Polynomial 0x07, starting at 0; returns 0 when the array is shorter than len.
	 */
	public static byte GetCrc8(byte[] si, int len) {
		final int n = 7;
		int k;
		byte crc;
		if (si.length < len) {
			return 0x00;
		}
		crc = 0x00;
		int j = 0;
		// covers the first len - 1 bytes; the last byte holds the checksum
		while (--len > 0) {
			for (k = 0x80; k != 0; k >>= 1) {
				if ((crc & 0x80) != 0) {
					// crc is a byte, so the shift drops bit 7.
					crc <<= 1;
					crc ^= n;
				} else {
					crc <<= 1;
				}
				if ((si[j] & k) != 0) {
					crc ^= n;
				}
			}
			j++;
		}
		return crc;
	}
}
