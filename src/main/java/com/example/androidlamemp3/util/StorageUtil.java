/*
 * Reports whether external storage is mounted and, only in that case, gives its root path.
 */
package com.example.androidlamemp3.util;

import android.os.Environment;
import android.util.Log;

public class StorageUtil {
	
	private static String TAG = StorageUtil.class.getName();
	
	public static boolean isStorageAvailable() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.v(TAG,"SD card not mounted");
			return false;
		}
		return true;
	}
	
	public static String getSDPath() {
		if(isStorageAvailable()){
			// The trailing slash lets callers append a file name directly.
			return Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
		}else{
			// Callers must handle null when storage is not mounted.
			return null;
		}
	}
	
}
