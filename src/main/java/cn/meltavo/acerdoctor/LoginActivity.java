/*
 * Collects a mobile number and password, validates them locally, and posts them as the "userLogin"
 * remote call through CommAsyncTask while a LoadingDialog is shown. On success the returned "data"
 * map becomes a UserInfo stored via ToolsUtil.setUserInfo, and the activity finishes with
 * RESULT_OK. Registration and the Weixin verification screen are started for result; when either
 * returns RESULT_OK, this screen finishes the same way. Its caller therefore sees one success
 * result whichever path was taken. The forgotten-password screen is started without expecting a
 * result.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView topTitle;
	private Button btnReturn;
	private EditText mobileEt;
	private EditText pwdEt;
	private Button btnLogin;
	private TextView btnRegister;
	private ImageView btnLoginWeixin;
	private TextView btnForgetPwd;
	
	private CircleImageView logoIv;
	
	private LoadingDialog dialog;
	
	/**
	 * Request codes matched in onActivityResult; both lead to pageTurn.
	 */
	private static final int REQUEST_REGISTER = 0;
	private static final int REQUEST_LOGIN_BY_WEIXIN = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		initView();
	}
	
	private void initView(){
		dialog = new LoadingDialog(this);
		
		topTitle = (TextView) findViewById(R.id.top_title);
		
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		
		topTitle.setText("登录");
		
		mobileEt = (EditText) findViewById(R.id.login_moblie_tv);
		pwdEt = (EditText) findViewById(R.id.login_pwd_tv);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (TextView) findViewById(R.id.btn_register);
		btnLoginWeixin = (ImageView) findViewById(R.id.btn_login_by_weixin);
		btnForgetPwd = (TextView) findViewById(R.id.btn_forget_pwd);
		
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnLoginWeixin.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	};
	
	@Override
	public void onBackPressed() {
		ToolsUtil.hideInput(thisActivity);
		
		// When this activity is embedded as a child of another activity, back is handed to that
		// parent so the container decides what closes. The keyboard is hidden first either way.
		if (getParent() != null){
			getParent().onBackPressed();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Checks run in order: empty mobile, mobile format via ToolsUtil.IsPhoneNumber, then empty
	 * password. The first failure shows a toast and nothing is sent.
	 */
	private void submitLogin(){
		String mobileStr = mobileEt.getText().toString();
		if (mobileStr == null || mobileStr.length() == 0){
			Toast.makeText(thisActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if (!ToolsUtil.IsPhoneNumber(mobileStr)){
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		}else{
			String pwdStr = pwdEt.getText().toString();
			if (pwdStr == null || pwdStr.length() == 0){
				Toast.makeText(thisActivity, "密码\t不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog is hidden in both onFinished and onError, so every completed request
				// clears it.
				dialog.show();
				
				ParamMap params = new ParamMap();
				params.put("mobile", mobileStr);
				params.put("password", pwdStr);
				new CommAsyncTask(thisActivity, "userLogin", new RemoteAsyncTask.TaskFinishedListener() {
					@Override
					public void onFinished(ParamMap param) {
						dialog.hide();
						// A missing status reads as 0 and counts as failure. The server's "info"
						// text is then shown, or the default message when it is absent.
						int status = param.getInt("status", 0);
						if (status == 1){
							ParamMap infoPm = (ParamMap) param.get("data");
							UserInfo user = new UserInfo();
							user.loadFromServerData(infoPm);
							ToolsUtil.setUserInfo(thisActivity, user);
							
							ToolsUtil.hideInput(thisActivity);
							pageTurn();
						}else{
							Toast.makeText(thisActivity, param.getString("info", "登录失败"), Toast.LENGTH_SHORT).show();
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
				}).execute(params);

			}
		}
	}
	
	
	/**
	 * Shared exit for direct login and both sub-screens. The empty Intent carries no data; the
	 * caller only sees RESULT_OK.
	 */
	private void pageTurn(){
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		this.finish();	
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed rather than hidden, because the activity's window is going away.
		if (dialog != null){
			dialog.dismiss();
		}
		super.onDestroy();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A sub-screen that is cancelled or not successful leaves this screen open for another
		// attempt.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_REGISTER:
				pageTurn();	break;
			case REQUEST_LOGIN_BY_WEIXIN:
				pageTurn();	break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed(); break;
		case R.id.btn_login: 
			submitLogin(); break;
		case R.id.btn_register:
			Intent intent = new Intent(thisActivity, RegisterActivity.class);
			thisActivity.startActivityForResult(intent, REQUEST_REGISTER); 	break;
		case R.id.btn_login_by_weixin:
			Intent loginByWeixinIntent = new Intent(thisActivity, LoginWeixiValidActivity.class);
			thisActivity.startActivityForResult(loginByWeixinIntent, REQUEST_LOGIN_BY_WEIXIN); 	break;
		case R.id.btn_forget_pwd:
			Intent forgetPwdIntent = new Intent(thisActivity, ForgetPwdActivity.class);
			thisActivity.startActivity(forgetPwdIntent); break;
		}
	}
	
}
