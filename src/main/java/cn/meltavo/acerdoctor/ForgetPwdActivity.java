/*
 * Resets a forgotten password in two steps. First the user enters a mobile number and requests an
 * SMS code through the remote "getNewCode" action with codeType 4. Then the mobile, code and new
 * password are sent to "resetPassword". Requesting a code disables the button and starts a
 * TimerCheckUtil countdown that relabels the button on the UI thread and enables it again at
 * timeout. The shared timer and count fields are reset on each request, and onDestroy stops the
 * timer. A successful reset shows a toast and goes back.
 */
package cn.meltavo.acerdoctor;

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
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btnReturn;
	private TextView topTitle;
	private Button btnModify;
	
	private EditText mobileEt;
	private EditText validCodeEt;
	private EditText pwdEt;
	private EditText pwdConfirmEt;
	private LoadingDialog dialog;
	private TextView btnGetCode;
	
	private TimerCheckUtil timer;
	/**
	 * Seconds left before a new code can be requested; set back to 60 on every request and shown
	 * in the button label.
	 */
	private int count = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		initView();
	}

	private void initView() {
		dialog = new LoadingDialog(this);
		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("找回密码");
		btnModify = (Button)findViewById(R.id.btn_forget_modify);
		
		mobileEt = (EditText)findViewById(R.id.forget_mobile_tv);
		validCodeEt = (EditText)findViewById(R.id.forget_sms_valid_code_tv);
		pwdEt = (EditText)findViewById(R.id.btn_forget_set_pwd);
		pwdConfirmEt = (EditText)findViewById(R.id.btn_forget_confirm_pwd);
		btnGetCode = (TextView)findViewById(R.id.btn_forget_get_sms_valid_code);
		
		btnModify.setOnClickListener(this);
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
	
	private void getValidCode () {
		String mobile = mobileEt.getText().toString();
		// The same empty and format checks guard both remote calls; the first failing check shows
		// a toast and nothing is sent.
		if (mobile == null || mobile.length() == 0) {
			Toast.makeText(thisActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!ToolsUtil.IsPhoneNumber(mobile)) {
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		ParamMap params = new ParamMap();
		params.put("mobile", mobile);
		params.put("codeType", 4);
		// The button is disabled before the request is sent and stays disabled until the countdown
		// ends, even if the request fails.
		btnGetCode.setEnabled(false);
		
		// Any earlier timer is stopped first so that two timers never decrement the shared count.
		if (timer != null) {
			timer.exit();
			timer = null;
		}
		count = 60;
		timer = new TimerCheckUtil() {
			
			@Override
			public void doTimerCheckWork() {
				// Decremented in the timer callback, while the label change is posted to the UI
				// thread. Example: the first tick takes 60 to 59 and shows "59s后可重发".
				count--;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						btnGetCode.setText(count + "s后可重发");
					}
				});
			}
			
			@Override
			public void doTimeOutWork() {
				// The timer stops itself before the button is restored, so no further ticks change
				// the label.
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
		// The countdown starts before the request is sent, so it runs whether or not the code
		// request succeeds.
		timer.start(count, 1000);
		CommAsyncTask task = new CommAsyncTask(thisActivity, "getNewCode", new RemoteAsyncTask.TaskFinishedListener() {
			
			@Override
			public void onFinished(ParamMap param) {
				int status = param.getInt("status", 0);
				// Only failures are reported, using the server's info text; on success the user
				// simply waits for the SMS.
				if (status != 1) {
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
		});
		task.execute(params);
	}
	
	/**
	 * 提交修改信息
	 */
	private void submitModify() {
		// Fields are checked in screen order: mobile, format, code, password, confirmation and
		// match.
		String mobile = mobileEt.getText().toString();
		if (mobile == null || mobile.length() == 0) {
			Toast.makeText(thisActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!ToolsUtil.IsPhoneNumber(mobile)) {
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String code = validCodeEt.getText().toString();
		if (code == null || code.length() == 0) {
			Toast.makeText(thisActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String password = pwdEt.getText().toString();
		if (password == null || password.length() == 0) {
			Toast.makeText(thisActivity, "设置密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String passwordConfirm = pwdConfirmEt.getText().toString();
		if (passwordConfirm == null || passwordConfirm.length() == 0) {
			Toast.makeText(thisActivity, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Exact string comparison, so the two entries must match character for character.
		if (!password.equals(passwordConfirm)) {
			Toast.makeText(thisActivity, "确认密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		// The loading dialog appears only after every check passes, and both callbacks hide it.
		dialog.show();
		ParamMap params = new ParamMap();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("password", password);
		CommAsyncTask task = new CommAsyncTask(thisActivity, "resetPassword", new RemoteAsyncTask.TaskFinishedListener() {
			
			@Override
			public void onFinished(ParamMap param) {
				dialog.hide();
				int status = param.getInt("status", 0);
				if (status == 1) {
					Toast.makeText(thisActivity, "密码修改成功", Toast.LENGTH_SHORT).show();
					// Leaves the screen, or hands the back press to a parent activity if there is
					// one.
					onBackPressed();
				} else {
					// Shows the server's info text, or a generic failure message when the reply
					// has none.
					Toast.makeText(thisActivity, param.getString("info", "修改失败"), Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onError(String err) {
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
				dialog.hide();
			}
			
			@Override
			public boolean onPre() {
				return true;
			}
		});
		task.execute(params);
	}
	
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Stopping the timer keeps it from posting label updates to a destroyed activity.
		if (timer != null) {
			timer.exit();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forget_get_sms_valid_code:
			getValidCode();
			break;
		case R.id.btn_forget_modify:
			submitModify();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}
}
