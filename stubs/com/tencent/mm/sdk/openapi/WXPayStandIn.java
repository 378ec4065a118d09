// Stand-in for the WeChat app and its pay service (not an SDK class). sendReq(PayReq) opens
// <package>.wxapi.WXPayEntryActivity with the pay result, as WeChat would; handleIntent hands
// that result to the handler's onResp. The answer is unpaid (errCode -1) unless test code called
// setPaid: then the order's prepay id is first sent to the server's payNotify, as WeChat's own
// server would, and the answer is errCode 0.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXPayStandIn {

	private static final String TAG = "WXPayStandIn";
	private static final String EXTRA_ERR_CODE = "wxpay_standin_errCode";
	private static volatile String paidServerUrl;

	/** For test code only: pay every order from now on, notifying serverUrl; null = unpaid again. */
	public static void setPaid(String serverUrl) {
		paidServerUrl = serverUrl;
	}

	private static void notifyPaid(String serverUrl, String prepayId) {
		try {
			byte[] body = new JSONObject().put("prepayId", prepayId).toString().getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/payNotify").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			Log.d(TAG, "payNotify answered " + conn.getResponseCode());
			conn.getInputStream().close();
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "payNotify failed: " + e);
		}
	}

	static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			final String serverUrl = paidServerUrl;
			final String prepayId = ((PayReq) req).prepayId;
			int errCode = -1;
			if (serverUrl != null) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						notifyPaid(serverUrl, prepayId);
					}
				});
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				errCode = 0;
			}
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (!intent.hasExtra(EXTRA_ERR_CODE))
				return false;
			handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_ERR_CODE, -1)));
			return true;
		}
	}
}
