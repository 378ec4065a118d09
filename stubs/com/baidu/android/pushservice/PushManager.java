// Stand-in for the Baidu push SDK's PushManager. startWork binds: the stand-in service gives this
// install a user id and channel id (kept in its own preferences file) and reports them to the app's
// PushMessageReceiver.onBind; an empty api key fails the bind (errorCode 1). resumeWork has
// nothing to do: the kept bind stays, and no new onBind is sent.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {

	static final String PREFS = "pushservice_standin";

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = PushMessageReceiver.callbackIntent(context, PushMessageReceiver.CALLBACK_BIND);
		Random random = new Random();
		intent.putExtra("requestId", String.valueOf(Math.abs(random.nextLong())));
		intent.putExtra("appid", apiKey);
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra("errorCode", 1);
		} else {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String userId = prefs.getString("userId", String.valueOf(Math.abs(random.nextLong())));
			String channelId = prefs.getString("channelId", String.valueOf(Math.abs(random.nextLong())));
			prefs.edit().putString("userId", userId).putString("channelId", channelId).commit();
			intent.putExtra("errorCode", 0);
			intent.putExtra("userId", userId);
			intent.putExtra("channelId", channelId);
		}
		context.sendBroadcast(intent);
	}

	public static void resumeWork(Context context) {
	}
}
