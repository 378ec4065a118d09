// Stand-in for the Baidu push SDK's PushMessageReceiver: the app's push receiver extends it and is
// declared in the manifest for ACTION_RECEIVE; onReceive hands each broadcast of the stand-in push
// service (PushManager, PushServiceStandIn) to the callback its EXTRA_CALLBACK names.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String EXTRA_CALLBACK = "callback";
	static final String CALLBACK_BIND = "onBind";
	static final String CALLBACK_MESSAGE = "onMessage";
	static final String CALLBACK_NOTIFICATION_CLICKED = "onNotificationClicked";

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	@Override
	public void onReceive(Context context, Intent intent) {
		String callback = intent.getStringExtra(EXTRA_CALLBACK);
		if (CALLBACK_BIND.equals(callback))
			onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appid"), intent.getStringExtra("userId"),
					intent.getStringExtra("channelId"), intent.getStringExtra("requestId"));
		else if (CALLBACK_MESSAGE.equals(callback))
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContentString"));
		else if (CALLBACK_NOTIFICATION_CLICKED.equals(callback))
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
					intent.getStringExtra("customContentString"));
	}

	static Intent callbackIntent(Context context, String callback) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_CALLBACK, callback);
		return intent;
	}
}
