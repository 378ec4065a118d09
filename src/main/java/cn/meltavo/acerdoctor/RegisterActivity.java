/*
 * Registers a new account through two button-driven steps. getValidCode checks the mobile number,
 * starts a countdown on the code button and asks the "getNewCode" remote call to send a code.
 * submitRegister checks every field, posts them to "userRegistry", stores the returned user
 * through ToolsUtil.setUserInfo and finishes with RESULT_OK. The fields count and timer are shared
 * by getValidCode, the timer callbacks and onDestroy, which stops any running countdown.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.meltavo.wall.remote.RemoteAsyncTask.TaskFinishedListener;

public class RegisterActivity extends BaseActivity implements OnClickListener {

	private TextView topTitle;
	private Button btnReturn;
	private LoadingDialog dialog;
	private Button btnRegister;
	private EditText nameEt;
	private EditText mobileEt;
	private EditText validCodeEt;
	private EditText pwdEt;
	private EditText pwdConfirmEt;
	private TextView btnGetCode;
	
	/**
	 * Seconds left before another code may be requested; reset to 60 on each request and
	 * decremented by the timer callback.
	 */
	private int count = 60;
	/**
	 * At most one countdown is kept; a new request exits the old one first.
	 */
	private TimerCheckUtil timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}

	private void initView() {
		dialog = new LoadingDialog(this);

		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);

		topTitle.setText("注册");

		btnRegister = (Button) findViewById(R.id.btn_register);
		nameEt = (EditText) findViewById(R.id.register_username_tv);
		mobileEt = (EditText) findViewById(R.id.register_mobile_tv);
		validCodeEt = (EditText) findViewById(R.id.register_sms_valid_code_tv);
		pwdEt = (EditText) findViewById(R.id.btn_register_set_pwd);
		pwdConfirmEt = (EditText) findViewById(R.id.btn_register_confirm_pwd);
		btnGetCode = (TextView)findViewById(R.id.btn_register_get_sms_valid_code);

		btnRegister.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		ToolsUtil.hideInput(thisActivity);
		if (getParent() != null) {					
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private void pageTurn() {
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Checks run in a fixed order: name, mobile present, mobile format, code, password,
	 * confirmation, then equality. The first failure shows its message and returns, so only one
	 * problem is reported per tap.
	 */
	private void submitRegister() {
		String nameStr = nameEt.getText().toString(); 	
		if(nameStr == null || nameStr.length() == 0) {
			Toast.makeText(thisActivity, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return; 
		}
		
		String mobileStr = mobileEt.getText().toString(); 
		if(mobileStr == null || mobileStr.length() == 0) {
			Toast.makeText(thisActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return; 
		}
		if(!ToolsUtil.IsPhoneNumber(mobileStr)) {
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			return; 
		} 
		
		String codeStr = validCodeEt.getText().toString(); 
		if(codeStr == null || codeStr.length() == 0) {
			Toast.makeText(thisActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return; 
		}
		
		String pwdStr = pwdEt.getText().toString(); 
		if(pwdStr == null || pwdStr.length() == 0) {
			Toast.makeText(thisActivity, "设置密码不能为空", Toast.LENGTH_SHORT).show();
			return; 
		}
		String pwdConfirmStr = pwdConfirmEt.getText().toString(); 
		if(pwdConfirmStr == null || pwdConfirmStr.length() == 0) {
			Toast.makeText(thisActivity, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			return; 
		}
		// Exact, case-sensitive comparison of the two password fields.
		if(!pwdStr.equals(pwdConfirmStr)) {
			Toast.makeText(thisActivity, "确认密码不一致", Toast.LENGTH_SHORT).show();
			return; 
		}
		
		// The dialog is shown only after every check passes, so the early returns never leave it
		// open.
		dialog.show();
		ParamMap params = new ParamMap();
		params.put("nickname", nameStr);
		params.put("mobile", mobileStr);
		params.put("code", codeStr);
		params.put("password", pwdStr);		
		params.put("portal", 3);
		new CommAsyncTask(thisActivity,"userRegistry",new TaskFinishedListener(){

			@Override
			public void onFinished(ParamMap param) {
				dialog.hide();
				int status = param.getInt("status", 0);
				if(status == 1) {
					// On success, data must be a ParamMap of the new user. It is loaded into
					// UserInfo and saved before pageTurn finishes with RESULT_OK, so the caller
					// finds the user stored.
					ParamMap infoPm = (ParamMap)param.get("data");
					UserInfo user = new UserInfo();
					user.loadFromServerData(infoPm);
					ToolsUtil.setUserInfo(thisActivity, user);
					ToolsUtil.hideInput(thisActivity);
					pageTurn();
				} else {
					// Falls back to a fixed message when the reply has no info text.
					Toast.makeText(thisActivity, param.getString("info", "发送失败"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String err) {
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
				// The dialog is hidden on error as well, so it does not stay up after a failed
				// request.
				dialog.hide();		
				Log.i("setUserInfo", "------------------err = "+err);
			}

			@Override
			public boolean onPre() {
				return true;
			}}).execute(params);
		
	}
	
	private void getValidCode() {
		String mobileStr = mobileEt.getText().toString(); 
		if(mobileStr == null || mobileStr.length() == 0) {
			Toast.makeText(thisActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return; 
		}
		if(!ToolsUtil.IsPhoneNumber(mobileStr)) {
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			return; 
		}
		ParamMap params = new ParamMap();
		params.put("mobile", mobileStr);
		params.put("codeType", 3);
		
		// The button stays disabled until the countdown's timeout re-enables it; a failed send
		// does not re-enable it early.
		btnGetCode.setEnabled(false);
		// Stops a countdown still running from an earlier tap, so two timers never both decrement
		// count.
		if(timer != null) {
			timer.exit();
			timer = null;
		}
		count = 60;
		// counts down once per second until the code may be requested again
		timer = new TimerCheckUtil(){

			@Override
			public void doTimerCheckWork() {
				// The posted Runnable reads count when it runs, not when it is posted; on the
				// first tick count goes from 60 to 59 and the label shows 59.
				count--;
				// The label is changed through runOnUiThread so the view is only touched on the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnGetCode.setText(count + "s后可重发");	
					}
				});	
				
			}

			@Override
			public void doTimeOutWork() {
				// Stops the timer first, then restores the button's enabled state and its original
				// text.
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
		// Started before the request is sent, so the countdown runs even if sending the code
		// fails.
		timer.start(count, 1000);
		new CommAsyncTask(thisActivity,"getNewCode",new TaskFinishedListener(){

			@Override
			public void onFinished(ParamMap param) {
				int status = param.getInt("status", 0);
				// Nothing more happens on success; the user types the received code into the form.
				if(status == 1) {
					//验证码发送成功
					
				} else {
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
			}}).execute(params);
	}

	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (timer != null) {
			// Stopping the timer keeps its callbacks from posting label updates after the activity
			// is destroyed.
			timer.exit();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			onBackPressed();
		}
			break;
		case R.id.btn_register: {
			submitRegister();
		}
			break;
		case R.id.btn_register_get_sms_valid_code: {
			getValidCode();
		}
			break;	
		}
	}
}
