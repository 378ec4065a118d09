package cn.meltavo.wall.cache;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Persistent cache of Parcelables keyed by Crc64Long of a string. Each entry is one file of
 * marshalled Parcel bytes under the running application's files dir, written at once, so
 * nothing is lost without stop(). Saving null clears an entry; loading an absent entry gives
 * null.
 */
public class CacheService {

	private static final String TAG = "CacheService";
	private static final String DIR_NAME = "cache_service";
	private static final long POLY64REV = 0xC96C5795D7870F42L;
	private static final long[] CRC_TABLE = new long[256];

	static {
		for (int i = 0; i < 256; i++) {
			long crc = i;
			for (int j = 0; j < 8; j++) {
				if ((crc & 1) != 0) {
					crc = (crc >>> 1) ^ POLY64REV;
				} else {
					crc >>>= 1;
				}
			}
			CRC_TABLE[i] = crc;
		}
	}

	public static synchronized void start(String packageName) {
		getDir().mkdirs();
	}

	/**
	 * Entries are written when saved, so there is nothing left to flush.
	 */
	public static synchronized void stop() {
	}

	/**
	 * CRC-64 (ECMA-182, reflected) of the string's UTF-8 bytes.
	 */
	public static long Crc64Long(String in) {
		byte[] bytes;
		try {
			bytes = in.getBytes("UTF-8");
		} catch (IOException e) {
			bytes = in.getBytes();
		}
		long crc = 0xFFFFFFFFFFFFFFFFL;
		for (byte b : bytes) {
			crc = CRC_TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
		}
		return ~crc;
	}

	/**
	 * The stored list with its elements rebuilt as the classes that were saved, or null.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized ArrayList<Parcelable> loadCachedDataList(long key) {
		return (ArrayList<Parcelable>) load(key);
	}

	/**
	 * Overwrites the entry; null clears it.
	 */
	public static synchronized void saveDataList2Cache(long key, ArrayList<Parcelable> list) {
		save(key, list);
	}

	/**
	 * The stored object, or null.
	 */
	public static synchronized Parcelable loadCachedParcelableData(long key) {
		return (Parcelable) load(key);
	}

	/**
	 * Overwrites the entry; null clears it.
	 */
	public static synchronized void saveParcelableData2Cache(long key, Parcelable data) {
		save(key, data);
	}

	/**
	 * The cache dir under the files dir of the running application, looked up on every use, as
	 * only the package name is given to start.
	 */
	private static File getDir() {
		try {
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			Application app = (Application) activityThread.getMethod("currentApplication").invoke(null);
			return new File(app.getFilesDir(), DIR_NAME);
		} catch (Exception e) {
			throw new IllegalStateException("no running application", e);
		}
	}

	private static Object load(long key) {
		File file = new File(getDir(), Long.toHexString(key));
		if (!file.isFile()) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			return parcel.readValue(CacheService.class.getClassLoader());
		} catch (Exception e) {
			Log.e(TAG, "bad entry " + key + ": " + e);
			return null;
		} finally {
			parcel.recycle();
		}
	}

	private static void save(long key, Object value) {
		File file = new File(getDir(), Long.toHexString(key));
		if (value == null) {
			file.delete();
			return;
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeValue(value);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "write " + file + ": " + e);
		} finally {
			parcel.recycle();
		}
	}
}
