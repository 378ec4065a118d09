/*
 * Screen that collects baby, parent, phone and verification-code details to attach a membership
 * level to the current user. It either binds the level directly or buys it through a WeChat
 * payment. The "payValue" extra chooses the mode: with it, submit calls payForMember, which asks
 * the server for order fields and hands them to the WeChat SDK; without it, payForCheckMember
 * binds on the server and closes the screen at once. A successful payment is not reported to this
 * class directly but through a shared-preference change, which triggers getUserInfo and then
 * pageTurn. The preference listener is registered in onCreate and unregistered in onDestroy, and
 * the resend countdown timer is stopped there too.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask.TaskFinishedListener;

import com.renvotec.view.wheelview.ScreenInfo;
import com.renvotec.view.wheelview.WheelMain;
import com.renvotec.view.widget.MyAlertDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class VipCardBind2Activity extends BaseActivity implements OnClickListener, OnSharedPreferenceChangeListener {
	/**
	 * Request code for the doctor picker; onActivityResult only acts on this code and only when
	 * the result is RESULT_OK.
	 */
	private static final int REQUEST_SELECT_DOCTOR = 0;
	private TextView topTitle;
	private Button btnReturn;

	private View noDoctorView;
	private View hasDoctorView;
	private CircleImageView logoIv;
	private TextView nameTv;

	private EditText nameBabyEt;
	private EditText mobileEt;
	private Button btnSex;
	private Button btnBirthday;
	private EditText pIdentityTv;
	private Button btnIsShouquan;

	private EditText nameParentEt;
	private Button btnGuanxi;

	private EditText validCodeEt;
	private Button btnGetCode;

	private LoadingDialog dialog;

	/**
	 * Format for the birthday text; it is not used in this class, since the birthday label takes
	 * whatever string the wheel picker returns.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private WheelMain wheelMain;
	/**
	 * Baby sex, toggled between 1 and 2 by the sex button and sent as "babySex"; it starts at 1,
	 * matching the first icon the toggle switches away from.
	 */
	private int sex = 1;
	/**
	 * Parent sex, toggled like sex by the relationship button and sent as "sex" only when level is
	 * above 3.
	 */
	private int parentSex = 1;
	/**
	 * Membership level from the launching intent, defaulting to 1; values above 3 enable the
	 * parent section, its validation and the parent fields in requests.
	 */
	private int level = 1;
	/**
	 * Price in whole units, shown on the submit button and multiplied by 100 for the "money"
	 * parameter.
	 */
	private int payValue;
	private boolean isShouQuan = true;
	/**
	 * True only when the intent carried "payValue"; it switches the title, the submit label and
	 * which submit method runs.
	 */
	private boolean isBuyCard = false;

	private DoctorInfo selectDoctor;
	private TimerCheckUtil timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_card_bind_2);
		// The pay request is created once and filled in place by payForMember before each send.
		req = new PayReq();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// Registers this activity for shared-preference changes, which is how the payment outcome
		// arrives in onSharedPreferenceChanged.
		ShareDataLocal.getInstance(thisActivity).register(this);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// A missing "level" extra leaves level at 1; containsKey is checked so that a payValue
			// of 0 still counts as buy mode.
			level = b.getInt("level", 1);
			if (b.containsKey("payValue")) {
				payValue = b.getInt("payValue", 0);
				isBuyCard = true;
			}

		}
		// One loading dialog is shared by all three server calls; each callback hides it, and
		// onDestroy dismisses it.
		dialog = new LoadingDialog(this);
		initView();
	}

	/**
	 * The WeChat API handle is created in a field initializer with this activity as context;
	 * registerApp runs again in sendPayReq before each send.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	PayReq req;
	Map<String, String> resultunifiedorder;
	TextView show;

	/**
	 * Binds views and listeners. It must run after the intent extras are read in onCreate, because
	 * the title, the submit label and the hidden parent sections depend on isBuyCard and level.
	 */
	private void initView() {
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		if (isBuyCard) {
			topTitle.setText("立即支付");

		} else {
			topTitle.setText("会员绑定");
		}
		// Levels 1 to 3 need no parent details, so the parent, identity and consent rows are
		// hidden, matching the level > 3 checks in both submit methods.
		if (level <= 3) {
			findViewById(R.id.vip_card_buy_parent_note_layout).setVisibility(View.GONE);
			findViewById(R.id.vip_card_buy_name_note_layout).setVisibility(View.GONE);
			findViewById(R.id.vip_card_buy_parent_type_layout).setVisibility(View.GONE);
			findViewById(R.id.vip_card_buy_parent_identity_layout).setVisibility(View.GONE);
			findViewById(R.id.vip_card_buy_shouquan_layout).setVisibility(View.GONE);
		}
		noDoctorView = findViewById(R.id.vip_card_buy_select_docter_layout);
		hasDoctorView = findViewById(R.id.vip_card_buy_docter_info_layout);
		logoIv = (CircleImageView) findViewById(R.id.doctor_detail_logo);
		nameTv = (TextView) findViewById(R.id.vip_card_buy_select_doctor_name_tv);
		findViewById(R.id.vip_card_buy_select_docter_layout).setOnClickListener(this);
		btnIsShouquan = (Button) findViewById(R.id.vip_activate_choose_shouquan_btn);
		btnIsShouquan.setOnClickListener(this);
		findViewById(R.id.vip_card_shouquan_note_info).setOnClickListener(this);
		nameBabyEt = (EditText) findViewById(R.id.vip_activate_baby_name_tv);
		mobileEt = (EditText) findViewById(R.id.vip_activate_mobile_tv);
		btnSex = (Button) findViewById(R.id.vip_activate_sex_btn);
		btnBirthday = (Button) findViewById(R.id.btn_vip_activate_birthday);
		pIdentityTv = (EditText) findViewById(R.id.vip_activate_identity_tv);
		nameParentEt = (EditText) findViewById(R.id.vip_activate_parent_name_tv);
		btnGuanxi = (Button) findViewById(R.id.vip_activate_child_guanxi_btn);
		validCodeEt = (EditText) findViewById(R.id.vip_weixin_valid_code_et);
		btnGetCode = (Button) findViewById(R.id.vip_weixin_get_valid_code_btn);
		btnBirthday.setOnClickListener(this);
		btnSex.setOnClickListener(this);
		btnGuanxi.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		Button submitBtn = (Button) findViewById(R.id.vip_activate_submit_btn);
		if (isBuyCard) {
			submitBtn.setText(payValue + "元");
		} else {
			submitBtn.setText("确定");

		}
		submitBtn.setOnClickListener(this);

		// No doctor is chosen yet on first show, so this displays the "choose doctor" row.
		updateDoctorView();
	}

	private int count = 60;

	/**
	 * Swaps between the picker row and the doctor card depending on whether selectDoctor is set.
	 * The avatar is fetched asynchronously only when headImgUri is non-empty, while the name is
	 * set right away.
	 */
	private void updateDoctorView() {
		if (selectDoctor != null) {
			noDoctorView.setVisibility(View.GONE);
			hasDoctorView.setVisibility(View.VISIBLE);
			if (selectDoctor.headImgUri != null && selectDoctor.headImgUri.length() != 0) {
				ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setSize(120, 120).build();
				ToolsUtil.dip2px(thisActivity, 120.0F);
				// xUtils loads the image at 120 by 120; a null drawable or a failure leaves the
				// previous avatar in place, since the error, cancel and finish callbacks do
				// nothing.
				x.image().loadDrawable(selectDoctor.headImgUri, imageOptions, new Callback.CommonCallback<Drawable>() {
					@Override
					public void onSuccess(Drawable result) {
						if (result != null) {
							logoIv.setImageDrawable(result);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}
				});
			}
			nameTv.setText(selectDoctor.name);
		} else {
			noDoctorView.setVisibility(View.VISIBLE);
			hasDoctorView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * When hosted inside a parent activity, back is forwarded to the parent so it decides what to
	 * close; otherwise normal back handling finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		ToolsUtil.hideInput(thisActivity);
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows a wheel date picker seeded with today's date; Save writes the picker's text into the
	 * birthday button, which the submit methods later read back as the birthday value.
	 */
	private void showBirthdayDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.diy_timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and it is passed through unchanged, so in March the picker
		// receives 2.
		int month = calendar.get(Calendar.MONTH) + 0;
		int day = calendar.get(Calendar.DAY_OF_MONTH) + 0;
		wheelMain.initDateTimePicker(year, month, day);

		MyAlertDialog dialog = new MyAlertDialog(this)
				.builder()
				.setTitle("选择生日")
				.setView(timepickerview)
				.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		// Cancel leaves the birthday label unchanged; only Save copies the picked time into it.
		dialog.setPositiveButton("保存", new OnClickListener() {

			@Override
			public void onClick(View v) {
				String time = wheelMain.getTime();
				btnBirthday.setText(time);
			}
		});
		dialog.show();
	}

	/**
	 * Binds the level without payment. It validates in order: doctor, baby name, then parent
	 * fields when level is above 3, then birthday, mobile format and code; it stops at the first
	 * failure with a toast and sends nothing.
	 */
	private void payForCheckMember() {
		if (selectDoctor == null) {
			Toast.makeText(thisActivity, "请点击选择家庭医生", Toast.LENGTH_SHORT).show();
		} else {
			String babyName = nameBabyEt.getText().toString();
			if (babyName == null || babyName.length() == 0) {
				Toast.makeText(thisActivity, "宝宝姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String pName = nameParentEt.getText().toString();
			String pIdentityStr = pIdentityTv.getText().toString();
			// Parent checks apply only above level 3; at level 4, unticking the consent button
			// blocks submission before the name is checked.
			if (level > 3) {
				if (!isShouQuan) {
					Toast.makeText(thisActivity, "请点击选择已阅授权知情同意书", Toast.LENGTH_SHORT).show();
					return;
				}
				if (pName == null || pName.length() == 0) {
					Toast.makeText(thisActivity, "家长姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (pIdentityStr == null || pIdentityStr.length() == 0) {
					Toast.makeText(thisActivity, "家长身份证号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			String birthday = btnBirthday.getText().toString();
			if (birthday == null || birthday.length() == 0) {
				Toast.makeText(thisActivity, "请选择宝宝生日", Toast.LENGTH_SHORT).show();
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
			// The user id comes from the locally stored user info, and the rest of the parameters
			// come from the form and the selected doctor.
			UserInfo info = ToolsUtil.getUserInfo(thisActivity);
			ParamMap params = new ParamMap();
			params.put("userId", info.userId);
			params.put("mobile", mobileStr);
			params.put("level", level);
			params.put("code", codeStr);
			params.put("doctorId", selectDoctor.id);
			params.put("babySex", sex);
			params.put("babynickname", babyName);
			// Birthday is already known to be non-empty here, so it is always added.
			if (birthday != null && birthday.length() != 0) {
				params.put("birthday", birthday);

			}
			if (level > 3) {
				params.put("nickname", pName);
				params.put("sex", parentSex);
				params.put("identify", pIdentityStr);
			}
			dialog.show();
			// On status 1 with a "data" map, the returned user replaces the stored one and the
			// screen closes with RESULT_OK; any other status shows the server's "info" text and
			// keeps the form open.
			new CommAsyncTask(thisActivity, "payForCheckMember", new TaskFinishedListener() {
				@Override
				public void onFinished(ParamMap param) {
					int status = param.getInt("status", 0);
					if (dialog != null) {
						dialog.hide();
					}
					if (status == 1 && param.containsKey("data")) {
						ParamMap infoPm = (ParamMap) param.get("data");
						UserInfo user = new UserInfo();
						user.loadFromServerData(infoPm);
						ToolsUtil.setUserInfo(thisActivity, user);
						ToolsUtil.hideInput(thisActivity);
						pageTurn();
					} else {
						Toast.makeText(thisActivity, param.getString("info", ""), Toast.LENGTH_SHORT).show();
					}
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
				public boolean onPre() {
					return true;
				}
			}).execute(params);
		}
	}

	/**
	 * Ends the flow by returning RESULT_OK with an empty intent, so the caller only learns that
	 * the bind or purchase completed.
	 */
	private void pageTurn() {
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Dismisses the dialog, stops the countdown and unregisters the preference listener before
	 * calling super.onDestroy.
	 */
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
	 * Requests an SMS code after the same empty and format checks used on submit. The button is
	 * disabled and the countdown starts before the request is sent, so a failed request still
	 * locks the button until the countdown ends.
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
		// A countdown still running is stopped before a new one starts, so two timers never update
		// the button at once.
		if (timer != null) {
			timer.exit();
			timer = null;
		}
		// count is reset to 60 on each request; because the label shows count after decrementing,
		// the first tick displays 59.
		count = 60;

		timer = new TimerCheckUtil() {

			@Override
			public void doTimerCheckWork() {
				// The tick runs off the UI thread, so the label update is posted with
				// runOnUiThread.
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
				// On timeout the timer stops itself, then the button is re-enabled and its label
				// restored on the UI thread.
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
		// Starts the countdown from count with a 1000 ms step.
		timer.start(count, 1000);

		new CommAsyncTask(thisActivity, "getNewCode", new TaskFinishedListener() {
			@Override
			public void onFinished(ParamMap param) {
				int status = param.getInt("status", 0);
				// Only failures are reported; a successful send shows nothing extra because the
				// countdown already signals it.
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
		}).execute(params);
	}

	/**
	 * Buy-mode submit, with the same checks as payForCheckMember except that the parent fields are
	 * checked before the baby name. It sends "money" and expects order fields to forward to WeChat
	 * instead of a user record.
	 */
	private void payForMember() {
		if (selectDoctor == null) {
			Toast.makeText(thisActivity, "请点击选择家庭医生", Toast.LENGTH_SHORT).show();

		} else {
			String pName = nameParentEt.getText().toString();
			String pIdentityStr = pIdentityTv.getText().toString();
			if (level > 3) {
				if (!isShouQuan) {
					Toast.makeText(thisActivity, "请点击选择已阅授权知情同意书", Toast.LENGTH_SHORT).show();
					return;
				}
				if (pName == null || pName.length() == 0) {
					Toast.makeText(thisActivity, "家长姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (pIdentityStr == null || pIdentityStr.length() == 0) {
					Toast.makeText(thisActivity, "家长身份证号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			String babyName = nameBabyEt.getText().toString();
			if (babyName == null || babyName.length() == 0) {
				Toast.makeText(thisActivity, "宝宝姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String birthday = btnBirthday.getText().toString();
			if (birthday == null || birthday.length() == 0) {
				Toast.makeText(thisActivity, "请选择宝宝生日", Toast.LENGTH_SHORT).show();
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

			UserInfo info = ToolsUtil.getUserInfo(thisActivity);
			ParamMap params = new ParamMap();
			params.put("userId", info.userId);
			params.put("mobile", mobileStr);
			params.put("code", codeStr);
			params.put("level", level);
			// payValue is multiplied by 100, so a payValue of 99 is sent as 9900.
			params.put("money", payValue * 100);
			params.put("doctorId", selectDoctor.id);
			params.put("babynickname", babyName);
			params.put("babySex", sex);
			params.put("birthday", birthday);
			if (level > 3) {
				params.put("nickname", pName);
				params.put("sex", parentSex);
				params.put("identify", pIdentityStr);
			}
			dialog.show();
			new CommAsyncTask(thisActivity, "payForMember", new TaskFinishedListener() {
				@Override
				public void onFinished(ParamMap param) {
					int status = param.getInt("status", 0);
					if (dialog != null) {
						dialog.hide();
					}
					// Status 1 copies the seven order fields into req, with missing keys becoming
					// empty strings, and launches payment; the screen stays open until the result
					// arrives through onSharedPreferenceChanged.
					if (status == 1) {
						ParamMap data = (ParamMap) param.get("data");
						String appid = data.getString("appid", "");
						String partnerid = data.getString("partnerid", "");
						String prepayid = data.getString("prepayid", "");
						String packageStr = data.getString("package", "");
						String noncestr = data.getString("noncestr", "");
						String signStr = data.getString("sign", "");
						String timestamp = data.getString("timestamp", "");

						req.appId = appid;
						req.partnerId = partnerid;
						req.prepayId = prepayid;
						req.packageValue = packageStr;
						req.nonceStr = noncestr;
						req.timeStamp = timestamp;
						req.sign = signStr;
						sendPayReq();
					} else {
						Toast.makeText(thisActivity, param.getString("info", "订单生成失败"), Toast.LENGTH_SHORT).show();
					}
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
				public boolean onPre() {
					return true;
				}
			}).execute(params);
		}
	}

	/**
	 * Hands the filled req to the WeChat SDK; the outcome is not returned here.
	 */
	private void sendPayReq() {
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}

	/**
	 * Keeps the earlier doctor when the result has no "doctor" extra, and refreshes the view only
	 * when a doctor is set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_DOCTOR:
				if (data != null && data.hasExtra("doctor")) {
					selectDoctor = data.getParcelableExtra("doctor");
				}
				if (selectDoctor != null) {
					updateDoctorView();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Single click handler for every view that got this listener in initView, dispatched by view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		ToolsUtil.getUserInfo(thisActivity);
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.vip_weixin_get_valid_code_btn:
			getValidCode();
			break;
		case R.id.vip_activate_submit_btn:
			ToolsUtil.hideInput(thisActivity);
			// The mode fixed in onCreate decides whether submit binds directly or starts a
			// payment.
			if (isBuyCard) {
				payForMember();
			} else {
				payForCheckMember();
			}
			break;
		// Opens the doctor list in selection mode; the chosen doctor comes back through
		// onActivityResult with REQUEST_SELECT_DOCTOR.
		case R.id.vip_card_buy_select_docter_layout: {
			Intent intent = new Intent(thisActivity, FindDoctorActivity.class);
			intent.putExtra("isSelect", true);
			thisActivity.startActivityForResult(intent, REQUEST_SELECT_DOCTOR);
		}
			break;
		// 修改宝宝性别
		case R.id.vip_activate_sex_btn:
			// Any value other than 2 becomes 2, so the toggle alternates 1, 2, 1, and the icon
			// follows.
			if (sex == 2) {
				sex = 1;
				btnSex.setBackgroundResource(R.drawable.icon_sex_man);
			} else {
				sex = 2;
				btnSex.setBackgroundResource(R.drawable.icon_sex_fileman);
			}
			break;
		case R.id.btn_vip_activate_birthday:
			showBirthdayDialog();
			break;
		case R.id.vip_activate_child_guanxi_btn:
			if (parentSex == 2) {
				parentSex = 1;
				btnGuanxi.setBackgroundResource(R.drawable.icon_child_father);
			} else {
				parentSex = 2;
				btnGuanxi.setBackgroundResource(R.drawable.icon_child_mather);
			}
			break;
		case R.id.vip_activate_choose_shouquan_btn:
			// Consent starts ticked; each tap flips it and its radio image, and submission above
			// level 3 needs it ticked.
			if (isShouQuan) {
				isShouQuan = false;
				btnIsShouquan.setBackgroundResource(R.drawable.custom_radio_btn_normal);
			} else {
				isShouQuan = true;
				btnIsShouquan.setBackgroundResource(R.drawable.custom_radio_btn_select);
			}
			break;
		// Opens the agreement page in a web view, choosing the page by appending the current level
		// to the address.
		case R.id.vip_card_shouquan_note_info: {
			Intent intent = new Intent(thisActivity, WebTurnViewActivity.class);
			String urlStr = "http://open.babycare.example/app/h5/agreement/" + level;
			intent.putExtra("url", urlStr);
			intent.putExtra("title", "同意协议");
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the payment outcome written to shared preferences. Only the notify key triggers
	 * handling; result code 0 refreshes user info, and any other code shows the stored info text
	 * in a dialog.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("KEY_WEIXIN_PAY_RESULT_NOTIFY")) {
			int code = sdl.getIntValue("KEY_WEIXIN_PAY_RESULT_CODE", 0);
			String info = sdl.getStringValue("KEY_WEIXIN_PAY_RESULT_INFO", "");
			if (code == 0) {
				getUserInfo();
			} else {
				ToolsUtil.showNormalDialog(thisActivity, "提示", info, "确定", "取消", null, null, null);
			}
		}
	}

	/**
	 * Fetches the updated user after a payment with flag 1. A response containing "user" is stored
	 * and closes the screen; a response without it only hides the dialog.
	 */
	private void getUserInfo() {
		if (dialog != null) {
			dialog.setMessage("正在更新用户信息...");
			dialog.show();
		}
		UserInfo info = ToolsUtil.getUserInfo(thisActivity);
		ParamMap params = new ParamMap();
		params.put("userId", info.userId);
		params.put("flag", 1);
		new CommAsyncTask(thisActivity, "getUserInfo", new TaskFinishedListener() {
			@Override
			public void onFinished(ParamMap param) {
				if (dialog != null) {
					dialog.hide();
				}
				if (param != null && param.containsKey("user")) {
					ParamMap data = (ParamMap) param.get("user");
					UserInfo info = new UserInfo();
					info.loadFromServerData(data);
					ToolsUtil.setUserInfo(thisActivity, info);
					pageTurn();
				}
			}

			@Override
			public void onError(String err) {
				if (dialog != null) {
					dialog.hide();
				}
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
				// The screen closes with RESULT_OK even when the refresh fails, since the payment
				// itself was already reported as successful.
				pageTurn();
			}

			@Override
			public boolean onPre() {
				return true;
			}
		}).execute(params);
	}
}
