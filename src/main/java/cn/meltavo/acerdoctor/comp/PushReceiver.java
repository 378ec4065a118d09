/*
 * Handles the push service's callbacks. A successful bind stores the logged-in user's id and a
 * has-bound flag. A pass-through message goes to ToolsUtil.notifyAskMsg, which bumps the
 * ask-doctor counters. A notification tap opens the main tab screen marked as a message launch.
 */
package cn.meltavo.acerdoctor.comp;

import android.content.Context;
import android.content.Intent;

import cn.meltavo.acerdoctor.MainTabActivity;
import cn.meltavo.acerdoctor.util.ConstantData;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.util.Utils;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * 百度推送消息接收：绑定结果、透传消息、通知点击
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// 0 is a successful bind. The bound app user is what MainTabActivity compares before it
		// only resumes push.
		if (errorCode == 0) {
			ShareDataLocal sdl = ShareDataLocal.getInstance(context);
			UserInfo info = ToolsUtil.getUserInfo(context);
			// With nobody logged in, the last stored bind user id is left as it was.
			if (info != null) {
				sdl.setStringValue(ConstantData.KEY_LAST_PUSH_BIND_USERID, info.userId);
			}
			sdl.setBooleanValue(Utils.KEY_PUSH_HAS_BIND, true);
		}
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		ToolsUtil.notifyAskMsg(context);
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		Intent intent = new Intent(context, MainTabActivity.class);
		// Needed to start an activity from a receiver's context, which is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Marks this launch as coming from a notification tap.
		intent.putExtra("isMsg", true);
		context.startActivity(intent);
	}

}
