/*
 * Shows the payment screen for subscribing to a doctor. The user picks a 1, 3 or 12 month period,
 * and the screen fetches that period's price from the server and shows it with an expiry date. The
 * confirm button asks the server to create an order, whose signed fields are sent to the WeChat
 * SDK as a PayReq. The payment result arrives through a shared-preferences change, which this
 * activity listens for from onCreate until onDestroy; on success it reloads the user profile and
 * finishes with RESULT_OK. The selection handlers, the price callback and the order request all
 * share bayMonth and payValue.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.DateUtil;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Calendar;
import java.util.Map;

public class DoctorDetailPayInfoActivity extends BaseActivity implements View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener{
	private TextView topTitle;
	private Button btnReturn;
	private LoadingDialog dialog;
	private TextView nameTv;
	private TextView expiresTv;
	private TextView payValueTv;
	private TextView month1Tv;
	private TextView month3Tv;
	private TextView month12Tv;
	private Button btnConfirm;
	private DoctorInfo doctor;
	private UserInfo info;
	/**
	 * Chosen period in months. onClick only ever sets 1, 3 or 12, and updateChooseMonth highlights
	 * nothing for any other value.
	 */
	private int bayMonth = 1;
	/**
	 * Holds the last price returned by getCardPrice, truncated to an int; 0 blanks the amount
	 * label.
	 */
	private int payValue = 0;//支付的金额，根据时间修改月份取得不同的值
	TextView show;
	
	
	/**
	 * Reused request object, filled field by field from each order response before sendPayReq.
	 */
	PayReq req;
	/**
	 * This field initializer runs before onCreate, passing the activity itself as context.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this,null);
	Map<String,String> resultunifiedorder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail_pay_info);
		info = ToolsUtil.getUserInfo(thisActivity);
		// Registering here lets onSharedPreferenceChanged receive the payment result; onDestroy
		// removes the listener.
		ShareDataLocal.getInstance(thisActivity).register(this);
		bayMonth = 1;
		req = new PayReq();
		msgApi.registerApp("WECHAT_APP_ID");
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// doctor stays null when no extras are passed; updateView tolerates that.
			doctor = (DoctorInfo)bundle.get("doctor");
		}
		dialog = new LoadingDialog(this);
		initView();
	}
	
	private void initView(){
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("支付信息");
		nameTv = (TextView) findViewById(R.id.doctor_detail_name);
		expiresTv = (TextView) findViewById(R.id.doctor_detail_expires_tv);
		btnConfirm = (Button) findViewById(R.id.btn_confirm_doctor);
		btnConfirm.setOnClickListener(this);
		payValueTv = (TextView) findViewById(R.id.doctor_detail_pay_value_tv);
		month1Tv = (TextView) findViewById(R.id.doctor_detail_pay_info_1_month_tv);
		month3Tv = (TextView) findViewById(R.id.doctor_detail_pay_info_3_month_tv);
		month12Tv = (TextView) findViewById(R.id.doctor_detail_pay_info_12_month_tv);
		month1Tv.setOnClickListener(this);
		month3Tv.setOnClickListener(this);
		month12Tv.setOnClickListener(this);
		
		// Starts with the 1-month price (level 1). updateChooseMonth runs at once while payValue
		// is still 0, so the amount stays blank until the request's callback redraws.
		updateView();
		getCardPrice(1);
		updateChooseMonth();
	}
	
	private void updateChooseMonth(){
		Calendar cal = Calendar.getInstance();
		switch(bayMonth){
		case 1:
			month1Tv.setBackgroundResource(R.drawable.icon_doctor_item_select_bg);
			month1Tv.setTextColor(res.getColor(R.color.font_title));
			month3Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
			month3Tv.setTextColor(res.getColor(R.color.font_gray));
			month12Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
			month12Tv.setTextColor(res.getColor(R.color.font_gray));
			// One month counts as 30 days from today, not a calendar month.
			cal.add(Calendar.DAY_OF_MONTH, 30);
			expiresTv.setText(DateUtil.getYyyyMMddStr(cal.getTime()));
			break;
		case 3:
			month1Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
			month1Tv.setTextColor(res.getColor(R.color.font_gray));
			month3Tv.setBackgroundResource(R.drawable.icon_doctor_item_select_bg);
			month3Tv.setTextColor(res.getColor(R.color.font_title));
			month12Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
			month12Tv.setTextColor(res.getColor(R.color.font_gray));
			// Uses calendar months, so Calendar clamps the day: the 31st plus 3 months can land on
			// the 30th.
			cal.add(Calendar.MONTH, 3);
			expiresTv.setText(DateUtil.getYyyyMMddStr(cal.getTime()));
			break;
		case 12:
			month1Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
			month1Tv.setTextColor(res.getColor(R.color.font_gray));
			month3Tv.setBackgroundResource(R.drawable.icon_doctor_item_bg);
			month3Tv.setTextColor(res.getColor(R.color.font_gray));
			month12Tv.setBackgroundResource(R.drawable.icon_doctor_item_select_bg);
			month12Tv.setTextColor(res.getColor(R.color.font_title));
			// Twelve months counts as 365 days, so a span containing a leap day ends one calendar
			// day earlier than the same date next year.
			cal.add(Calendar.DAY_OF_MONTH, 365);
			expiresTv.setText(DateUtil.getYyyyMMddStr(cal.getTime()));
			break;
		}
		// For example, payValue 30 shows "30元".
		if(payValue != 0){
			payValueTv.setText(new StringBuilder(String.valueOf(payValue)).append("元").toString());
		}else{
			payValueTv.setText("");
		}
	}
	
	private void updateView(){
		if(doctor != null){
			nameTv.setText(doctor.name);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(dialog != null){
			dialog.dismiss();
		}
		ShareDataLocal.getInstance(thisActivity).unregister(this);
		super.onDestroy();
	}		
	
	@Override
	public void onBackPressed(){
		// When embedded in a parent activity, back handling is delegated to the parent.
		if(getParent() != null){
    		getParent().onBackPressed();
    	}else{
    		super.onBackPressed();
    	}			
	}
	@Override
	protected void onResume(){
		
		super.onResume();
	}
	
	private void pageTurn() {
		Intent intent = new Intent();
		// getUserInfo calls this both on success and on error, so the caller always receives
		// RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void payForDoctor(){
		if(dialog != null){
			dialog.show();
		}
		final ParamMap params = new ParamMap();
		// The month and money sent are whatever bayMonth and payValue hold at the moment of the
		// click.
		params.put("userId", info.userId);
		params.put("doctorId", doctor.id);
		params.put("month", bayMonth);
		params.put("money", payValue);
		CommAsyncTask task = new CommAsyncTask(thisActivity,"payForDoctor",new RemoteAsyncTask.TaskFinishedListener(){

			@Override
			public boolean onPre() {
				return true;
			}

			@Override
			public void onFinished(ParamMap param) {
				int status = param.getInt("status", 0);
				if(dialog != null){
					dialog.hide();
				}
				// Status 1 means the order was created; any field missing from data becomes an
				// empty string.
				if(status == 1){
					ParamMap data = (ParamMap)param.get("data");
					String appid = data.getString("appid", "");
					String partnerid = data.getString("partnerid", "");
					String prepayid = data.getString("prepayid", "");
					String packageStr = data.getString("package", "");
					String noncestr = data.getString("noncestr", "");
					String sign = data.getString("sign", "");
					String timestamp = data.getString("timestamp", "");
					req.appId = appid;
					req.partnerId = partnerid;
					req.prepayId = prepayid;
					req.packageValue = packageStr;
					req.nonceStr = noncestr;
					req.timeStamp = timestamp;
					req.sign = sign;
					sendPayReq();
				}else{
					// Shows the server's info text, or a default "order generation failed"
					// message.
					Toast.makeText(thisActivity, param.getString("info","订单生成失败"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String err) {
				if(dialog != null){
					dialog.hide();
				}
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}
			
		});
		task.execute(params);
	}
	
	private void sendPayReq(){
		// The app is registered again before every send, not only in onCreate.
		msgApi.registerApp("WECHAT_APP_ID");
		msgApi.sendReq(req);
	}
	
	private void getCardPrice(final int level){
		final ParamMap params = new ParamMap();
		// onClick passes level 1, 2 or 3 for the 1, 3 and 12 month choices respectively.
		params.put("level", String.valueOf(level));
		CommAsyncTask task = new CommAsyncTask(thisActivity,"getCardPrice",new RemoteAsyncTask.TaskFinishedListener(){

			@Override
			public boolean onPre() {
				return true;
			}

			@Override
			public void onFinished(ParamMap param) {
				int status = param.getInt("status", 0);
				if(status == 1){
					ParamMap card = (ParamMap)param.get("card");
					if(card != null){
						// The price is keyed by the level string and parsed as a double, then
						// truncated: "99.9" becomes 99, and a missing key gives 0.
						payValue = (int)Double.parseDouble(card.getString(String.valueOf(level), "0"));
					}
				}
				// This runs even when status is not 1, redrawing with the unchanged payValue.
				updateChooseMonth();
			}

			@Override
			public void onError(String err) {
				
			}
			
		});
		task.execute(params);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.doctor_detail_pay_info_1_month_tv:
			bayMonth = 1;
			getCardPrice(1);
			// Redraws immediately with the previous price; the new price appears when
			// getCardPrice's callback redraws.
			updateChooseMonth();
			break;
		case R.id.doctor_detail_pay_info_3_month_tv:
			bayMonth = 3;
			getCardPrice(2);
			updateChooseMonth();
			break;
		case R.id.doctor_detail_pay_info_12_month_tv:
			bayMonth = 12;
			getCardPrice(3);
			updateChooseMonth();
			break;
		case R.id.btn_confirm_doctor:
			payForDoctor();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		}
		
	}
	
	/**
	 * Called after a successful payment. It fetches the profile with flag 1, replaces the stored
	 * UserInfo, then finishes via pageTurn.
	 */
	private void getUserInfo(){
		if(dialog != null){
			dialog.setMessage("正在更新用户信息...");
			dialog.show();
		}
		UserInfo info =  ToolsUtil.getUserInfo(thisActivity);
		ParamMap params = new ParamMap();
		params.put("userId", info.userId);
		params.put("flag", 1);
		CommAsyncTask task = new CommAsyncTask(thisActivity, "getUserInfo", new RemoteAsyncTask.TaskFinishedListener() {

			@Override
			public void onFinished(ParamMap param) {
				if(dialog != null){
					dialog.hide();
				}
				// If the response has no "user" entry, the dialog hides and the activity stays
				// open.
				if(param != null && param.containsKey("user")){
					ParamMap data = (ParamMap)param.get("user");
					UserInfo info = new UserInfo();
					info.loadFromServerData(data);
					ToolsUtil.setUserInfo(thisActivity, info);
					pageTurn();
				}
			}

			@Override
			public void onError(String err) {
				if(dialog != null){
					dialog.hide();
				}
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
				pageTurn();
			}

			@Override
			public boolean onPre() {
				return true;
			}
		
		});
		task.execute(params);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Fires for every preference change, but only the notify key is handled; code and message
		// come from two companion keys.
		if(key.equals("KEY_WEIXIN_PAY_RESULT_NOTIFY")){
			int code = sdl.getIntValue("KEY_WEIXIN_PAY_RESULT_CODE", 0);
			String info = sdl.getStringValue("KEY_WEIXIN_PAY_RESULT_INFO", "");
			// Code 0 means success. Any other code shows the stored message in a dialog that takes
			// no further action.
			if(code == 0){
				getUserInfo();
			}else{
				ToolsUtil.showNormalDialog(thisActivity, "提示", info, "确定", "取消", null, null, null);
			}
		}
	}
}
