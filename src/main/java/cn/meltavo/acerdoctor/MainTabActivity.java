/*
 * Hosts five embedded tab activities in a TabHost that a custom tab bar drives, shows an
 * ask-doctor badge from a stored flag, and binds the push service for a logged-in user. onCreate
 * builds the tabs and the bar, then selects tab 1. Each bar click calls selectTab to switch
 * content and updateTabStatus to recolor the bar, except the mine tab, which needs a stored user
 * and otherwise opens the login screen. That login's result comes back through onActivityResult,
 * which also forwards every result to the current tab activity. The flag
 * KEY_ASK_DOCTOR_HAS_NEW_MSG, read through sdl, decides both the badge and whether tab 1 opens the
 * chat screen.
 */
package cn.meltavo.acerdoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivityGroup;
import cn.meltavo.acerdoctor.comp.OnTabActivityResultListener;
import cn.meltavo.acerdoctor.util.ConstantData;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.util.Utils;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;

import com.baidu.android.pushservice.PushManager;

public class MainTabActivity extends BaseActivityGroup implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private TabHost tabHost;
	private View askTab;
	private ImageView askImg;
	private TextView askTv;

	private View findTab;
	private ImageView findImg;
	private TextView findTv;

	private View discoverTab;
	private ImageView discoverImg;
	private TextView discoverTv;

	private View tgTab;
	private ImageView tgImg;
	private TextView tgTv;

	private View mineTab;
	private ImageView mineImg;
	private TextView mineTv;

	private int curTabType = ConstantData.TAG_ask_doctor;// 1问医生，2找医生,3体温测点，4我们的发现,5我的
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;
	/**
	 * Request code for the login screen; onActivityResult treats any RESULT_OK result with code 0
	 * as a finished login.
	 */
	private static final int REQUEST_LOGIN = 0;
	/**
	 * Badge on the ask-doctor tab item; it stays null until the end of initView.
	 */
	private ImageView hasNewIv;
	/**
	 * Re-read from storage before each push binding, because a login can change the user while
	 * this activity lives.
	 */
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// initView runs first because it builds the tabs and selects tab 1, and that selection can
		// already open the chat screen.
		initView();
		userInfo = ToolsUtil.getUserInfo(thisActivity);
		if (userInfo != null) {
			initBaiduPush();
		}
		// Hands this activity, a SharedPreferences change listener, to ShareDataLocal;
		// onSharedPreferenceChanged reacts only to the show-new-message key.
		ShareDataLocal.getInstance(thisActivity).register(this);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any intent carrying an isMsg extra, whatever its value, brings tab 1 forward, which can
		// open the chat screen through selectTab.
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("isMsg")) {
			selectTab(ConstantData.TAG_ask_doctor);
			updateTabStatus(ConstantData.TAG_ask_doctor);
		}
	}

	/**
	 * Resumes push work when a binding exists for the current user and otherwise starts it with an
	 * API key from manifest meta-data. userInfo must be set first; every exception, a null
	 * userInfo included, is logged and swallowed, so the caller never sees a push failure.
	 */
	public void initBaiduPush() {
		try {
			Log.i("baiduPushError", "--pushOne--");

			// Resuming needs both a binding and a stored id equal to the current userId; a
			// different stored id leads to startWork instead.
			String bindUserId = sdl.getStringValue("KEY_LAST_PUSH_BIND_USERID",
					"");
			// 判断是否已经绑定
			if (Utils.hasBind(getApplicationContext())
					&& bindUserId.equals(userInfo.userId)) {
				Log.i("baiduPushError", "--pushThree--");
				PushManager.resumeWork(getApplicationContext());
			} else {
				String api_key = Utils
						.getMetaValue(this, "push_api_key_zs");
				// The test server uses the second meta-data key in place of the first.
				if (sdl.isTestServer()) {
					api_key = Utils.getMetaValue(this, "push_api_key_cs");
				}
				Log.i("baiduPushError", "--pushTwo1--");
				PushManager.startWork(getApplicationContext(),
						0, api_key);
			}
		} catch (Exception e) {
			Log.i("baiduPushError", "--pushEight--");
			Log.e("initBaiduPush", "======error==" + e.getMessage());
		}

	}

	public void initTab() {

		// setup with the LocalActivityManager must come before adding tabs whose content is an
		// Intent, since each tab runs as an embedded activity of this group.
		tabHost.setup(getLocalActivityManager());
		// Clearing first lets a repeated call rebuild the five tabs without duplicates.
		tabHost.clearAllTabs();

		// Tags "1" to "5" are the tabType values that selectTab passes to setCurrentTabByTag; a
		// changed tag needs the matching case changed there.
		tabHost.addTab(tabHost
				.newTabSpec("1")
				.setIndicator("1")
				.setContent(new Intent(this, AskDoctorActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("2")
				.setIndicator("2")
				.setContent(new Intent(this, FindDoctorActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("3")
				.setIndicator("3")
				.setContent(new Intent(this, ThermograhoActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("4")
				.setIndicator("4")
				.setContent(new Intent(this, FindActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("5")
				.setIndicator("5")
				.setContent(new Intent(this, MineActivity.class)));
	}

	/**
	 * Opens the chat screen only when tab 1 is current, the flag is true and the stored user has a
	 * type above 0. The flag is cleared before the start, so a second call does not open the chat
	 * again.
	 */
	private void isNeed2Chat() {
		if (curTabType == ConstantData.TAG_ask_doctor) {
			// The default is true here but false in updateHasNew. An unwritten key therefore opens
			// the chat without ever showing the badge.
			boolean hasNew = sdl.getBooleanValue(
					"KEY_ASK_DOCTOR_HAS_NEW_MSG", true);
			if (hasNew) {// 是否新消息
				UserInfo info = ToolsUtil.getUserInfo(thisActivity);
				if (info != null && info.type > 0) {
					sdl.setBooleanValue("KEY_ASK_DOCTOR_HAS_NEW_MSG",
							false);
					Intent intent = new Intent(thisActivity,
							AskDoctorChatActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 1问医生，2找医生,3体温测点，4我们的发现,5我的
	 * 
	 * @param tabType
	 */
	public void selectTab(int tabType) {
		// Set first because isNeed2Chat checks curTabType == 1. A value outside 1 to 5 is stored
		// but leaves the shown tab unchanged.
		curTabType = tabType;
		// Only the content switches here; callers follow with updateTabStatus to recolor the bar.
		switch (tabType) {
		case ConstantData.TAG_ask_doctor:
			// isNeed2Chat must read the flag before the next line clears it; swapped, tab 1 could
			// never open the chat. Selecting tab 1 therefore always ends with the flag false and
			// the badge hidden.
			isNeed2Chat();
			sdl.setBooleanValue("KEY_ASK_DOCTOR_HAS_NEW_MSG", false);
			updateHasNew();
			tabHost.setCurrentTabByTag("1");
			break;
		case ConstantData.TAG_find_doctor:
			tabHost.setCurrentTabByTag("2");
			break;
		case ConstantData.TAG_thermograph:
			tabHost.setCurrentTabByTag("3");
			break;
		case ConstantData.TAG_discover:
			tabHost.setCurrentTabByTag("4");
			break;
		case ConstantData.TAG_mine:
			tabHost.setCurrentTabByTag("5");
			break;
		}
	}

	@SuppressLint("CutPasteId")
	private void initView() {

		// initTab must run before the selectTab call below, since setCurrentTabByTag needs the
		// tabs to exist.
		tabHost = (TabHost) findViewById(R.id.tab_host);
		initTab();

		askTab = findViewById(R.id.tab_item_ask_doctor);
		askImg = (ImageView) findViewById(R.id.tab_item_ask_doctor_iv);
		askTv = (TextView) findViewById(R.id.tab_item_ask_doctor_tv);

		findTab = findViewById(R.id.tab_item_find_doctor);
		findImg = (ImageView) findViewById(R.id.tab_item_find_doctor_iv);
		findTv = (TextView) findViewById(R.id.tab_item_find_doctor_tv);

		tgTab = findViewById(R.id.tab_item_thermograph);
		tgImg = (ImageView) findViewById(R.id.tab_item_thermograph_iv);
		tgTv = (TextView) findViewById(R.id.tab_item_thermograph_tv);

		discoverTab = findViewById(R.id.tab_item_discover);
		discoverImg = (ImageView) findViewById(R.id.tab_item_discover_iv);
		discoverTv = (TextView) findViewById(R.id.tab_item_discover_tv);

		mineTab = findViewById(R.id.tab_item_mine);
		mineImg = (ImageView) findViewById(R.id.tab_item_mine_iv);
		mineTv = (TextView) findViewById(R.id.tab_item_mine_tv);

		// All five items share onClick, which tells them apart by view id.
		askTab.setOnClickListener(this);

		findTab.setOnClickListener(this);

		tgTab.setOnClickListener(this);

		discoverTab.setOnClickListener(this);

		mineTab.setOnClickListener(this);

		// hasNewIv is still null here, so updateHasNew inside selectTab does nothing. The badge is
		// set after hasNewIv is found below.
		selectTab(ConstantData.TAG_ask_doctor);
		updateTabStatus(ConstantData.TAG_ask_doctor);

		hasNewIv = (ImageView) findViewById(R.id.tab_item_ask_doctor_has_new);
		updateHasNew();
	}

	/**
	 * The default false keeps the badge hidden while the key is unwritten; before initView finds
	 * hasNewIv the call does nothing.
	 */
	public void updateHasNew() {
		if (hasNewIv != null) {
			boolean hasNew = sdl.getBooleanValue(
					"KEY_ASK_DOCTOR_HAS_NEW_MSG", false);
			if (hasNew) {
				hasNewIv.setVisibility(ImageView.VISIBLE);
			} else {
				hasNewIv.setVisibility(ImageView.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this activity, since another screen or a login may have changed
		// the flag or the user.
		updateHasNew();
		userInfo = ToolsUtil.getUserInfo(thisActivity);
		if (userInfo != null) {
			initBaiduPush();
		}

	}

	/**
	 * Gives exactly one item the green icon and selected text color and the other four the normal
	 * look; a value outside 1 to 5 changes nothing. The views must already be found by initView.
	 */
	public void updateTabStatus(int tabType) {
		switch (tabType) {
		case ConstantData.TAG_ask_doctor:
			askImg.setBackgroundResource(R.drawable.tab_ask_doctor_green);
			askTv.setTextColor(res.getColor(R.color.font_tab_select));

			findImg.setBackgroundResource(R.drawable.tab_find_doctor_normal);
			findTv.setTextColor(res.getColor(R.color.font_tab_normal));

			tgImg.setBackgroundResource(R.drawable.tab_thermograph_noraml);
			tgTv.setTextColor(res.getColor(R.color.font_tab_normal));

			discoverImg.setBackgroundResource(R.drawable.tab_discover_normal);
			discoverTv.setTextColor(res.getColor(R.color.font_tab_normal));

			mineImg.setBackgroundResource(R.drawable.tab_mine_normal);
			mineTv.setTextColor(res.getColor(R.color.font_tab_normal));
			break;
		case ConstantData.TAG_find_doctor:
			askImg.setBackgroundResource(R.drawable.tab_ask_doctor_normal);
			askTv.setTextColor(res.getColor(R.color.font_tab_normal));

			findImg.setBackgroundResource(R.drawable.tab_find_doctor_green);
			findTv.setTextColor(res.getColor(R.color.font_tab_select));

			tgImg.setBackgroundResource(R.drawable.tab_thermograph_noraml);
			tgTv.setTextColor(res.getColor(R.color.font_tab_normal));

			discoverImg.setBackgroundResource(R.drawable.tab_discover_normal);
			discoverTv.setTextColor(res.getColor(R.color.font_tab_normal));

			mineImg.setBackgroundResource(R.drawable.tab_mine_normal);
			mineTv.setTextColor(res.getColor(R.color.font_tab_normal));
			break;
		case ConstantData.TAG_thermograph:
			askImg.setBackgroundResource(R.drawable.tab_ask_doctor_normal);
			askTv.setTextColor(res.getColor(R.color.font_tab_normal));

			findImg.setBackgroundResource(R.drawable.tab_find_doctor_normal);
			findTv.setTextColor(res.getColor(R.color.font_tab_normal));

			tgImg.setBackgroundResource(R.drawable.tab_thermograph_green);
			tgTv.setTextColor(res.getColor(R.color.font_tab_select));

			discoverImg.setBackgroundResource(R.drawable.tab_discover_normal);
			discoverTv.setTextColor(res.getColor(R.color.font_tab_normal));

			mineImg.setBackgroundResource(R.drawable.tab_mine_normal);
			mineTv.setTextColor(res.getColor(R.color.font_tab_normal));
			break;
		case ConstantData.TAG_discover:
			askImg.setBackgroundResource(R.drawable.tab_ask_doctor_normal);
			askTv.setTextColor(res.getColor(R.color.font_tab_normal));

			findImg.setBackgroundResource(R.drawable.tab_find_doctor_normal);
			findTv.setTextColor(res.getColor(R.color.font_tab_normal));

			tgImg.setBackgroundResource(R.drawable.tab_thermograph_noraml);
			tgTv.setTextColor(res.getColor(R.color.font_tab_normal));

			discoverImg.setBackgroundResource(R.drawable.tab_discover_green);
			discoverTv.setTextColor(res.getColor(R.color.font_tab_select));

			mineImg.setBackgroundResource(R.drawable.tab_mine_normal);
			mineTv.setTextColor(res.getColor(R.color.font_tab_normal));
			break;
		case ConstantData.TAG_mine:
			askImg.setBackgroundResource(R.drawable.tab_ask_doctor_normal);
			askTv.setTextColor(res.getColor(R.color.font_tab_normal));

			findImg.setBackgroundResource(R.drawable.tab_find_doctor_normal);
			findTv.setTextColor(res.getColor(R.color.font_tab_normal));

			tgImg.setBackgroundResource(R.drawable.tab_thermograph_noraml);
			tgTv.setTextColor(res.getColor(R.color.font_tab_normal));

			discoverImg.setBackgroundResource(R.drawable.tab_discover_normal);
			discoverTv.setTextColor(res.getColor(R.color.font_tab_normal));

			mineImg.setBackgroundResource(R.drawable.tab_mine_green);
			mineTv.setTextColor(res.getColor(R.color.font_tab_select));
			break;
		}
	}

	private void go2Login() {
		Intent intent = new Intent(thisActivity, LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request code, first goes to the shown tab activity when it
		// implements OnTabActivityResultListener.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled login leaves the current tab as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOGIN:
				userInfo = ToolsUtil.getUserInfo(thisActivity);
				if (userInfo != null) {
					initBaiduPush();
				}
				// go2Mine reads the user again: with a stored user it shows tab 5, otherwise it
				// opens the login screen once more.
				go2Mine();
				break;
			}
		}
	}

	/**
	 * Shows the mine tab only for a stored user and sends anyone else to login, whose result
	 * returns as REQUEST_LOGIN. The push binding is then retried if a user is stored.
	 */
	private void go2Mine() {
		userInfo = ToolsUtil.getUserInfo(thisActivity);
		if (userInfo != null) {
			selectTab(ConstantData.TAG_mine);
			updateTabStatus(ConstantData.TAG_mine);
		} else {
			go2Login();
		}
		userInfo = ToolsUtil.getUserInfo(thisActivity);
		if (userInfo != null) {
			initBaiduPush();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_item_ask_doctor:
			selectTab(ConstantData.TAG_ask_doctor);
			updateTabStatus(ConstantData.TAG_ask_doctor);
			break;
		case R.id.tab_item_find_doctor:
			selectTab(ConstantData.TAG_find_doctor);
			updateTabStatus(ConstantData.TAG_find_doctor);
			break;
		case R.id.tab_item_discover:
			selectTab(ConstantData.TAG_discover);
			updateTabStatus(ConstantData.TAG_discover);
			break;
		case R.id.tab_item_thermograph:
			selectTab(ConstantData.TAG_thermograph);
			updateTabStatus(ConstantData.TAG_thermograph);
			break;
		// The mine tab goes through go2Mine, so it needs a stored user.
		case R.id.tab_item_mine:
			go2Mine();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms finish. Example: a press at t shows the toast and stores t; a
		// press at t+1500 gives 1500, not over 2000, and finishes; at t+2500 the toast shows again
		// and the new time is stored.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only this key, not KEY_ASK_DOCTOR_HAS_NEW_MSG, triggers a refresh; it is posted with
		// runOnUiThread because it changes views and may start an activity, whatever thread
		// reports the change.
		if (key.equals("KEY_ASK_DOCTOR_SHOW_NEW_MSG")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateHasNew();
					// isNeed2Chat acts only while tab 1 is current, so on other tabs only the
					// badge changes.
					isNeed2Chat();
				}
			});

		}

	}
}
