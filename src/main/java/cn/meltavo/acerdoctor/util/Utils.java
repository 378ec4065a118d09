package cn.meltavo.acerdoctor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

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
	 * The application's meta-data string under metaKey, or null when it is missing.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
