// Stand-in for the Baidu push service side (not an SDK class): lets tests deliver a pushed message
// and a notification click to the app's PushMessageReceiver. Nothing is delivered unless the app
// has bound (PushManager.startWork); each method says whether it delivered.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushServiceStandIn {

	public static boolean deliverMessage(Context context, String message, String customContentString) {
		if (!bound(context))
			return false;
		Intent intent = PushMessageReceiver.callbackIntent(context, PushMessageReceiver.CALLBACK_MESSAGE);
		intent.putExtra("message", message);
		intent.putExtra("customContentString", customContentString);
		context.sendBroadcast(intent);
		return true;
	}

	public static boolean clickNotification(Context context, String title, String description, String customContentString) {
		if (!bound(context))
			return false;
		Intent intent = PushMessageReceiver.callbackIntent(context, PushMessageReceiver.CALLBACK_NOTIFICATION_CLICKED);
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		intent.putExtra("customContentString", customContentString);
		context.sendBroadcast(intent);
		return true;
	}

	private static boolean bound(Context context) {
		return context.getSharedPreferences(PushManager.PREFS, Context.MODE_PRIVATE).contains("channelId");
	}
}
