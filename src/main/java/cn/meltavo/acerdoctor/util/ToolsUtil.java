package cn.meltavo.acerdoctor.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import cn.meltavo.acerdoctor.App;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.local.ShareDataLocal;

import com.baidu.mapapi.model.LatLng;
import com.renvotec.view.widget.MyAlertDialog;

public class ToolsUtil {

	private static final String TAG = "ToolsUtil";
	/**
	 * CacheService key of the logged-in user.
	 */
	private static final String KEY_USER_INFO = "KEY_USER_INFO";
	private static final String KEY_STRING_LIST = "list";
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * The dialog of the last showNormalDialog, for dismissNormalDialog.
	 */
	private static MyAlertDialog normalDialog;

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean IsPhoneNumber(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Hides the soft keyboard of the activity, also when no view has the focus.
	 */
	public static void hideInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The logged-in user, read afresh from the cache (changes to it are not stored until
	 * setUserInfo), or null when nobody is logged in.
	 */
	public static UserInfo getUserInfo(Context context) {
		Object data = CacheService.loadCachedParcelableData(CacheService.Crc64Long(KEY_USER_INFO));
		if (data instanceof UserInfo) {
			return (UserInfo) data;
		}
		return null;
	}

	public static void setUserInfo(Context context, UserInfo info) {
		CacheService.saveParcelableData2Cache(CacheService.Crc64Long(KEY_USER_INFO), info);
	}

	public static void clearUserInfo(Context context) {
		CacheService.saveParcelableData2Cache(CacheService.Crc64Long(KEY_USER_INFO), null);
	}

	/**
	 * The last stored location in degrees, or null when none was stored.
	 */
	public static LatLng getLastLatLng(Context context) {
		ShareDataLocal sdl = ShareDataLocal.getInstance(context);
		String lat = sdl.getStringValue(ConstantData.KEY_LAST_LATITUDE, null);
		String lng = sdl.getStringValue(ConstantData.KEY_LAST_LONGIITUDE, null);
		if (lat == null || lng == null) {
			return null;
		}
		return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
	}

	public static void setLastLatLng(Context context, LatLng latLng) {
		ShareDataLocal sdl = ShareDataLocal.getInstance(context);
		sdl.setStringValue(ConstantData.KEY_LAST_LATITUDE, String.valueOf(latLng.latitude));
		sdl.setStringValue(ConstantData.KEY_LAST_LONGIITUDE, String.valueOf(latLng.longitude));
	}

	/**
	 * The stored String list, or null when none is stored. It is kept in CacheService inside a
	 * Bundle.
	 */
	public static ArrayList<String> loadStringCachedDataList(long key) {
		Object data = CacheService.loadCachedParcelableData(key);
		if (data instanceof Bundle) {
			return ((Bundle) data).getStringArrayList(KEY_STRING_LIST);
		}
		return null;
	}

	public static void saveStringDataList2Cache(long key, ArrayList<String> list) {
		if (list == null) {
			CacheService.saveParcelableData2Cache(key, null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(KEY_STRING_LIST, list);
		CacheService.saveParcelableData2Cache(key, bundle);
	}

	/**
	 * Shows a two-button dialog and keeps it for dismissNormalDialog. Each button calls its
	 * listener, which may be null, and closes the dialog; onCancel hears back or an outside tap.
	 */
	public static void showNormalDialog(Activity activity, String title, String msg,
			String posText, String negText, View.OnClickListener onPos,
			View.OnClickListener onNeg, DialogInterface.OnCancelListener onCancel) {
		dismissNormalDialog();
		MyAlertDialog dialog = new MyAlertDialog(activity).builder();
		dialog.setTitle(title);
		dialog.setMsg(msg);
		dialog.setPositiveButton(posText, onPos);
		dialog.setNegativeButton(negText, onNeg);
		dialog.setOnCancelListener(onCancel);
		dialog.show();
		normalDialog = dialog;
	}

	/**
	 * Closes the dialog of the last showNormalDialog if it is still showing.
	 */
	public static void dismissNormalDialog() {
		if (normalDialog != null) {
			if (normalDialog.isShowing()) {
				normalDialog.dismiss();
			}
			normalDialog = null;
		}
	}

	/**
	 * Announces a new ask-doctor message: changes the value of KEY_ASK_DOCTOR_NEW_MSG (the chat
	 * reloads) and, unless the chat is running, sets KEY_ASK_DOCTOR_HAS_NEW_MSG and changes
	 * KEY_ASK_DOCTOR_SHOW_NEW_MSG (the tab badge), so their listeners fire each time.
	 */
	public static void notifyAskMsg(Context context) {
		ShareDataLocal sdl = ShareDataLocal.getInstance(context);
		sdl.setLongValue(ConstantData.KEY_ASK_DOCTOR_NEW_MSG,
				sdl.getLongValue(ConstantData.KEY_ASK_DOCTOR_NEW_MSG, 0) + 1);
		if (App.isAskDoctorRuning) {
			return;
		}
		sdl.setBooleanValue(ConstantData.KEY_ASK_DOCTOR_HAS_NEW_MSG, true);
		sdl.setLongValue(ConstantData.KEY_ASK_DOCTOR_SHOW_NEW_MSG,
				sdl.getLongValue(ConstantData.KEY_ASK_DOCTOR_SHOW_NEW_MSG, 0) + 1);
	}

	public static Bitmap bytes2Bitmap(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Decodes the image behind a content or file Uri, or null when it cannot be read.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "getBitmapFromUri " + uri + ": " + e);
			return null;
		}
	}

	/**
	 * The whole file, or null when it cannot be read.
	 */
	public static byte[] getBytesFromFile(File file) {
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			Log.e(TAG, "getBytesFromFile " + file + ": " + e);
			return null;
		}
	}
}
