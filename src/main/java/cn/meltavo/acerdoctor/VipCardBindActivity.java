/*
 * Binds a membership card or buys one, depending on whether the launching Intent carries
 * "payValue". Both modes collect a nickname, a mobile number and an SMS code. The code is
 * requested by getValidCode, which also starts a 60-second resend countdown, and the submit button
 * then calls newPurchase or newCheckPass. A purchase sends a WeChat PayReq built from the server's
 * order data, and the payment outcome comes back through a shared-preference change that triggers
 * getUserInfo. A successful bind and the user-info refresh both end in pageTurn, which returns
 * RESULT_OK and finishes.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.TimerCheckUtil;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class VipCardBindActivity extends BaseActivity implements
View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Membership level sent as "level" in both the bind and the purchase request; defaults to 1
	 * when the Intent omits it.
	 */
	private int level = 1;
	//点击购买整卡按钮 true
	private boolean isBuyCard = false;
	/**
	 * Price shown on the submit button with a yuan suffix; newPurchase sends it multiplied by 100,
	 * so a payValue of 30 becomes a "money" value of 3000.
	 */
	private int payValue;
	private TextView topTitle;
	private Button btnReturn;
	
	private EditText validCodeEt;
	private Button btnGetCode;
	private EditText mobileEt;
	private EditText nameEt;
	
	private LoadingDialog dialog;
	
	/**
	 * Drives the resend countdown of the code button; it is replaced on each code request and
	 * stopped in onDestroy.
	 */
	private TimerCheckUtil timer;
	
	/**
	 * Filled from the purchase response and handed to the WeChat API in sendPayReq.
	 */
	PayReq req;
	/**
	 * Created in a field initializer, before onCreate runs, with this activity passed as the
	 * context.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	Map<String,String> resultunifiedorder;

	TextView show;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_card_bind);
		
		req = new PayReq();
	    msgApi.registerApp("YOUR_WEIXIN_APP_ID");
	    
		// Registering is what makes onSharedPreferenceChanged receive the payment result notice;
		// onDestroy unregisters it so a destroyed screen stops listening.
		ShareDataLocal.getInstance(thisActivity).register(this);
		
		Bundle data = getIntent().getExtras();
		if (data != null) {
			level = data.getInt("level", 1);
			// Purchase mode depends only on the presence of "payValue"; without that key the
			// screen stays in bind mode, even when a level is given.
			if (data.containsKey("payValue")) {
				payValue = data.getInt("payValue", 0);
				isBuyCard = true;
			}
		}
		initView();
	}

	private void initView() {
		dialog = new LoadingDialog(this);
		
		topTitle = (TextView) findViewById(R.id.top_title);

		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);

		if (isBuyCard) {
			topTitle.setText("会员卡购买");
		} else {
			topTitle.setText("会员绑定");
		}

		validCodeEt = (EditText) findViewById(R.id.vip_weixin_valid_code_et);
		btnGetCode = (Button) findViewById(R.id.vip_weixin_get_valid_code_btn);
		
		mobileEt = (EditText) findViewById(R.id.vip_activate_mobile_tv);
		nameEt = (EditText) findViewById(R.id.vip_activate_name_tv);
		btnGetCode.setOnClickListener(this);
		Button submitBtn = (Button) findViewById(R.id.vip_activate_submit_btn);
		if (isBuyCard) {
			submitBtn.setText(payValue + "元");
		} else {
			submitBtn.setText("确定");
		}
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		ToolsUtil.hideInput(thisActivity);
		// 如果有父Activity则跳转到父Activity
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Seconds left in the resend countdown. The timer callback decrements it, and the UI-thread
	 * runnable reads it to refresh the button label.
	 */
	private int count = 60;
	/**
	 * Checks nickname, mobile format and code in that order and stops at the first failure with a
	 * toast. It then asks the "newCheckPass" service to bind the card; on success it stores the
	 * returned "data" as the current UserInfo and closes the screen.
	 */
	private void newCheckPass() {
		String nickName = nameEt.getText().toString();
		if (nickName == null || nickName.length() == 0) {
			Toast.makeText(thisActivity, "用户昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String mobileStr = mobileEt.getText().toString();
		if (mobileStr == null || mobileStr.length() == 0) {
			Toast.makeText(thisActivity, "用户手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ToolsUtil.IsPhoneNumber(mobileStr)) {
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String codeStr = validCodeEt.getText().toString();
		if (codeStr == null || codeStr.length() == 0) {
			Toast.makeText(thisActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		final UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);

		ParamMap params = new ParamMap();
		params.put("userId", userInfo.userId);
		params.put("nickname", nickName);
		params.put("mobile", mobileStr);
		params.put("level", level);
		params.put("code", codeStr);

		dialog.show();

		CommAsyncTask task = new CommAsyncTask(thisActivity,
				"newCheckPass", new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
						
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
						Log.i("setUserInfo", "------------------err = " + err);
					}

					@Override
					public void onFinished(ParamMap param) {
						// A missing "status" reads as 0, so only an explicit status of 1 together
						// with a "data" entry counts as success; anything else shows the server's
						// "info" text.
						int status = param.getInt("status", 0);
						if (dialog != null) {
							dialog.hide();
						}
						if (status == 1 && param.containsKey("data")) {
							ParamMap infoPm = (ParamMap)param.get("data");
							UserInfo userInfo = new UserInfo();
							userInfo.loadFromServerData(infoPm);
							
							ToolsUtil.setUserInfo(thisActivity, userInfo);
							
							ToolsUtil.hideInput(thisActivity);
							
							pageTurn();
						} else {
							String error = param.getString("info", "");
							Toast.makeText(thisActivity, error , Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.execute(params);
	}

	/**
	 * Returns RESULT_OK with an empty Intent, so the caller learns of the change only through the
	 * result code and the user info saved via ToolsUtil.
	 */
	private void pageTurn() {
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	// 重写方法
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (timer != null) {
			timer.exit();
		}
		ShareDataLocal.getInstance(thisActivity).unregister(this);
		super.onDestroy();
	}

	/**
	 * The countdown starts and the button is disabled before the request returns, so a failed send
	 * still blocks resending until the countdown runs out.
	 */
	private void getValidCode() {
		String mobileStr = mobileEt.getText().toString();
		if (mobileStr == null || mobileStr.length() == 0) {
			Toast.makeText(thisActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ToolsUtil.IsPhoneNumber(mobileStr)) {
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}

		ParamMap params = new ParamMap();
		params.put("mobile", mobileStr);

		btnGetCode.setEnabled(false);
		
		// Any earlier timer is stopped before a new one is made, so count is decremented by just
		// one countdown.
		if (timer != null) {
			timer.exit();
			timer = null;
		}
		count = 60;
		timer = new TimerCheckUtil() {
			
			@Override
			public void doTimerCheckWork() {
				count--;
				// The timer callbacks touch the button only through runOnUiThread, so the label
				// always changes on the UI thread, whatever thread runs them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnGetCode.setText(count + "s后可重发");
					}
				});
			}
			
			@Override
			public void doTimeOutWork() {
				// On timeout the timer stops itself, and the button is re-enabled with its
				// original label.
				exit();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnGetCode.setEnabled(true);
						btnGetCode.setText("获取验证码");
					}
				});
			}
		};
		timer.start(count, 1000);
		
		CommAsyncTask task = new CommAsyncTask(thisActivity,
				"getNewCode", new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinished(ParamMap param) {
						int status = param.getInt("status", 0);
						// Only a server-side failure is reported; on success the user waits for
						// the SMS while the countdown runs.
						if (status != 1) {
							String error = param.getString("info");
							Toast.makeText(thisActivity, error ,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.execute(params);
	}
	
	/**
	 * Runs the same input checks as newCheckPass, then asks "newPurchase" to create a payment
	 * order. The reply carries the WeChat payment fields, which are copied into req and sent.
	 */
	private void newPurchase() {
		String nickName = nameEt.getText().toString();
		if (nickName == null || nickName.length() == 0) {
			Toast.makeText(thisActivity, "用户昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String mobileStr = mobileEt.getText().toString();
		if (mobileStr == null || mobileStr.length() == 0) {
			Toast.makeText(thisActivity, "用户手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ToolsUtil.IsPhoneNumber(mobileStr)) {
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}

		String codeStr = validCodeEt.getText().toString();
		if (codeStr == null || codeStr.length() == 0) {
			Toast.makeText(thisActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);

		ParamMap params = new ParamMap();
		params.put("userId", userInfo.userId);
		params.put("nickname", nickName);
		params.put("mobile", mobileStr);
		params.put("code", codeStr);
		params.put("level", level);
		params.put("money", payValue * 100);

		dialog.show();

		CommAsyncTask task = new CommAsyncTask(thisActivity,
				"newPurchase", new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
						Log.i("setUserInfo", "------------------err = " + err);
					}

					@Override
					public void onFinished(ParamMap param) {
						int status = param.getInt("status", 0);
						if (dialog != null) {
							dialog.hide();
						}
						String appid,partnerid,prepayid,packageStr,noncestr,timestamp,sign;

						if (status == 1) {
							ParamMap parm = (ParamMap) param.get("data");
							// Each payment field defaults to an empty string when absent, and all
							// seven are copied unchanged into req.
							appid = parm.getString("appid", "");
							partnerid = parm.getString("partnerid", "");
							prepayid = parm.getString("prepayid", "");
							packageStr = parm.getString("package", "");
							noncestr = parm.getString("noncestr", "");
							timestamp = parm.getString("timestamp", ""); 
							sign = parm.getString("sign", "");
							
							/* 调用微信支付接口 */
							req.appId = appid;
							req.partnerId = partnerid;
							req.prepayId = prepayid;
							req.packageValue = packageStr;
							req.nonceStr = noncestr;
							req.timeStamp = timestamp;
							req.sign = sign;
							// This only launches the payment; the result arrives later through
							// onSharedPreferenceChanged, not through this callback.
							sendPayReq();
						} else {
							String error = param.getString("info", "订单生成失败");
							Toast.makeText(thisActivity, error , Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.execute(params);
	}
	
	/**
	 * Registers the app with the WeChat API again, then sends the filled PayReq.
	 */
	private void sendPayReq() {

		msgApi.registerApp("YOUR_WEIXIN_APP_ID");
	    msgApi.sendReq(req);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.vip_weixin_get_valid_code_btn:
			getValidCode();
			break;
		case R.id.vip_activate_submit_btn:
			ToolsUtil.hideInput(thisActivity);
			if (isBuyCard) {
				newPurchase();
			} else {
				newCheckPass();
			}
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Reacts only to the pay-result notify key, then reads the code and info from separate
		// keys. A code of 0 means success and refreshes the user; any other code shows the stored
		// info in a dialog.
		if (key.equals("KEY_WEIXIN_PAY_RESULT_NOTIFY")) {
			int payResult = sdl.getIntValue("KEY_WEIXIN_PAY_RESULT_CODE", 0);
			String payErrInfo = sdl.getStringValue("KEY_WEIXIN_PAY_RESULT_INFO", "");
			if (payResult == 0) {
				getUserInfo();
			} else {
				ToolsUtil.showNormalDialog(thisActivity, "提示", payErrInfo, "确定", "取消", null, null, null);
			}
		}
	}
	
	/**
	 * Reloads the user with flag 1 after a successful payment. The screen closes on error as well,
	 * but on success only when the response has a "user" entry.
	 */
	private void getUserInfo() {
		if (dialog != null) {
			dialog.setMessage("正在更新用户信息...");
			dialog.show();
		}
		final UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);
		ParamMap params = new ParamMap();
		params.put("userId", userInfo.userId);
		params.put("flag", 1);
		CommAsyncTask task = new CommAsyncTask(thisActivity,
				"getUserInfo", new RemoteAsyncTask.TaskFinishedListener() {
					
					@Override
					public boolean onPre() {
						return true;
					}
					
					@Override
					public void onFinished(ParamMap param) {
						if (dialog != null) {
							dialog.hide();
						}
						if (param != null) {
							if (param.containsKey("user")) {
								ParamMap userPm = (ParamMap) param.get("user");
								UserInfo userInfo = new UserInfo();
								userInfo.loadFromServerData(userPm);
								ToolsUtil.setUserInfo(thisActivity, userInfo);
								pageTurn();
							}
						}
					}
					
					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
						pageTurn();
					}
				});
		task.execute(params);
	}
}
