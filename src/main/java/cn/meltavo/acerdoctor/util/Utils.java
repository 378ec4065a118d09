package cn.meltavo.acerdoctor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.meltavo.wall.local.ShareDataLocal;

public class Utils {

	/**
	 * Preference written by the push receiver when the push service reports a bind.
	 */
	public static final String KEY_PUSH_HAS_BIND = "KEY_PUSH_HAS_BIND";

	public static boolean hasBind(Context context) {
		return ShareDataLocal.getInstance(context).getBooleanValue(KEY_PUSH_HAS_BIND, false);
	}

	/**
	 * The application's meta-data value under metaKey as text, or null when it is missing.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData == null) {
				return null;
			}
			Object value = metaData.get(metaKey);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
