package cn.meltavo.wall.cache;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

	private static String packageName;

	public static synchronized void start(String packageName) {
		CacheService.packageName = packageName;
		File dir = getDir();
		if (dir != null) {
			dir.mkdirs();
		}
	}

	/**
	 * Entries are written when saved, so there is nothing left to flush.
	 */
	public static synchronized void stop() {
		packageName = null;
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
	public static synchronized ArrayList<Parcelable> loadCachedDataList(long key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			ArrayList<Parcelable> list = new ArrayList<Parcelable>();
			parcel.readList(list, CacheService.class.getClassLoader());
			return list;
		} catch (RuntimeException e) {
			Log.e(TAG, "bad list entry " + key + ": " + e);
			return null;
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Overwrites the entry; null clears it.
	 */
	public static synchronized void saveDataList2Cache(long key, ArrayList<Parcelable> list) {
		if (list == null) {
			write(key, null);
			return;
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeList(list);
			write(key, parcel.marshall());
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * The stored object, or null.
	 */
	public static synchronized Parcelable loadCachedParcelableData(long key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			return parcel.readParcelable(CacheService.class.getClassLoader());
		} catch (RuntimeException e) {
			Log.e(TAG, "bad entry " + key + ": " + e);
			return null;
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Overwrites the entry; null clears it.
	 */
	public static synchronized void saveParcelableData2Cache(long key, Parcelable data) {
		if (data == null) {
			write(key, null);
			return;
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeParcelable(data, 0);
			write(key, parcel.marshall());
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * The cache dir under the files dir of the running application. It is looked up on every
	 * use, as only the package name is given to start.
	 */
	private static File getDir() {
		Application app = currentApplication();
		if (app == null) {
			Log.e(TAG, "no application for " + packageName);
			return null;
		}
		return new File(app.getFilesDir(), DIR_NAME);
	}

	private static Application currentApplication() {
		try {
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			return (Application) activityThread.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			Log.e(TAG, "currentApplication: " + e);
			return null;
		}
	}

	private static File fileFor(long key) {
		File dir = getDir();
		return dir == null ? null : new File(dir, Long.toHexString(key));
	}

	private static byte[] read(long key) {
		File file = fileFor(key);
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "read " + file + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Writes through a temporary file and a rename, so a reader never sees half an entry. null
	 * deletes the entry.
	 */
	private static void write(long key, byte[] data) {
		File file = fileFor(key);
		if (file == null) {
			return;
		}
		if (data == null) {
			file.delete();
			return;
		}
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.getFD().sync();
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				Log.e(TAG, "rename " + tmp + " failed");
			}
		} catch (IOException e) {
			Log.e(TAG, "write " + file + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
