/*
 * Verifies a mobile number by SMS code for the Weixin login path. getValidCode validates the
 * number, starts a 60-second countdown on the send button with TimerCheckUtil, and requests a code
 * with the "getSynCode" call. getValidWeixinMobile sends the number and entered code as
 * "matching"; on status 1 it stores the returned user via ToolsUtil.setUserInfo and finishes with
 * RESULT_OK. LoginActivity starts this screen for result and closes itself too when it gets that
 * result. The timer and dialog are released in onDestroy.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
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
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

public class LoginWeixiValidActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView topTitle;
	private Button btnReturn;
	private EditText mobileEt;
	private EditText validCodeEt;
	private Button btnGetCode;
	
	private LoadingDialog dialog;
	
	/**
	 * Holds the running countdown so a new request can stop it and onDestroy can end it.
	 */
	private TimerCheckUtil timer;
	private int count = 60; //倒计时时间，秒.
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_weixin_valid);
		
		initView();
	}
	
	private void initView(){
		dialog = new LoadingDialog(this);
		topTitle = (TextView) findViewById(R.id.top_title);
		
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);
		
		topTitle.setText("微信验证");
		
		mobileEt = (EditText) findViewById(R.id.vip_weixin_valid_mobile_et);
		validCodeEt = (EditText) findViewById(R.id.vip_weixin_valid_code_et);
		btnGetCode = (Button) findViewById(R.id.vip_weixin_get_valid_code_btn);
		
		findViewById(R.id.vip_weixin_valid_submit_btn).setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		ToolsUtil.hideInput(thisActivity);
		
		if (getParent() != null){
			getParent().onBackPressed();
		}else{
			super.onBackPressed();
		}
	}
	
	private void getValidCode(){
		String mobileStr = mobileEt.getText().toString();
		// Same order as the login screen: an empty number is rejected first, then a badly
		// formatted one, each with a toast and no request.
		if (mobileStr == null || mobileStr.length() == 0){
			Toast.makeText(thisActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if (!ToolsUtil.IsPhoneNumber(mobileStr)){
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		}else{
			ParamMap params = new ParamMap();
			params.put("mobile", mobileStr);
			
			// The button is disabled and the countdown started before the request is sent, not on
			// its reply. A failed request therefore still blocks resending until the countdown
			// ends.
			btnGetCode.setEnabled(false);
			// Any previous timer is exited before it is replaced, so two countdowns never
			// decrement count together.
			if (timer != null){
				timer.exit();
				timer = null;
			}
			count = 60;
			// doTimerCheckWork lowers count and shows it on the button; doTimeOutWork stops the
			// timer and restores the button. Both post UI changes through runOnUiThread, since the
			// timer may call them off the main thread.
			timer = new TimerCheckUtil() {
				@Override
				public void doTimerCheckWork() {
					count--;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btnGetCode.setText(count+"s后可重发");
						}
					});
				}
				
				@Override
				public void doTimeOutWork() {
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
			// Started with count (60) and 1000. Example: after three calls of doTimerCheckWork,
			// count is 57 and the button shows 57 followed by the resend text.
			timer.start(count, 1000);
			
			new CommAsyncTask(thisActivity, "getSynCode", new RemoteAsyncTask.TaskFinishedListener() {
				@Override
				public void onFinished(ParamMap param) {
					int status = param.getInt("status", 0);
					// Only failures are reported; a successful send shows nothing because the
					// countdown already gives feedback.
					if (status != 1){
						Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onError(String err) {
					Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public boolean onPre() {
					return true;
				}
			}).execute(params);
			
		}
	}
	
	private void getValidWeixinMobile(){
		String mobileStr = mobileEt.getText().toString();
		if (mobileStr == null || mobileStr.length() == 0){
			Toast.makeText(thisActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if (!ToolsUtil.IsPhoneNumber(mobileStr)){
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		}else{
			String validCodeStr = validCodeEt.getText().toString();
			if (validCodeStr == null || validCodeStr.length() == 0){
				Toast.makeText(thisActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// Shown here and hidden in both callbacks, so the dialog clears whether the
				// request succeeds or errors.
				dialog.show();
				ParamMap params = new ParamMap();
				params.put("mobile", mobileStr);
				params.put("code", validCodeStr);
				
				new CommAsyncTask(thisActivity, "matching", new RemoteAsyncTask.TaskFinishedListener() {
					@Override
					public void onFinished(ParamMap param) {
						// A missing status reads as 0 and counts as a failed match, which shows
						// the server's "info" text.
						int status = param.getInt("status", 0);
						if (dialog != null){
							dialog.hide();
						}
						if (status == 1){
							ParamMap data = (ParamMap)param.get("data");
							UserInfo info = new UserInfo();
							info.loadFromServerData(data);
							ToolsUtil.setUserInfo(thisActivity, info);
							
							// RESULT_OK here makes LoginActivity run its own pageTurn for
							// REQUEST_LOGIN_BY_WEIXIN.
							pageTurn();
						}else{
							Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onError(String err) {
						if (dialog != null){
							dialog.hide();
						}
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public boolean onPre() {
						return true;
					}
				}).execute(params);
				
			}
		}
	}
	
	
	private void pageTurn(){
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		this.finish();	
	}
	
	@Override
	protected void onDestroy() {
		if (dialog != null){
			dialog.dismiss();
		}
		// Exiting the timer stops further countdown work from touching the button once the
		// activity is gone.
		if (timer != null){
			timer.exit();
		}
		super.onDestroy();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed(); break;
		case R.id.vip_weixin_get_valid_code_btn: 
			getValidCode(); break;
		case R.id.vip_weixin_valid_submit_btn:
			getValidWeixinMobile(); 	break;
		}
	}
	
}
