/*
 * Sends a createUser request with empty parameters through CommAsyncTask and, on success, stores
 * the returned user through ToolsUtil.
 */
package cn.meltavo.acerdoctor.util;

import android.content.Context;
import android.util.Log;

import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

public class RemoteUtil {
	public static void test(final Context context){		
				
		Log.i("createUser", "------------------");
		ParamMap param = new ParamMap();		
		CommAsyncTask task = new CommAsyncTask(context, "createUser", new RemoteAsyncTask.TaskFinishedListener() {
			
			@Override
			public void onFinished(ParamMap param) {
				Log.i("createUser", "------------------ok");
				// A missing status reads as 0, so only status 1 stores anything; the user entry
				// must be a ParamMap or the cast throws ClassCastException.
				int status = param.getInt("status", 0);
				if(status == 1){
					ParamMap infoPm = (ParamMap)param.get("user");

					UserInfo info = new UserInfo();
					info.loadFromServerData(infoPm);

					ToolsUtil.setUserInfo(context, info);
				}
			}
			
			@Override
			public void onError(String err) {
				// Errors are only logged, and the stored user is left as it was.
				Log.i("createUser", "------------------err = "+err);
			}
			
			@Override
			public boolean onPre() {
				return true;
			}
		});
		task.execute(param);
	}
}
