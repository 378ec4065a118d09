/*
 * Shows the signed-in user's profile screen, the user's assigned doctor and a set of menu rows
 * that open other screens. The views are first filled from the user cached by ToolsUtil. Then two
 * remote calls run: one refreshes and re-caches the user, and the other loads the doctor. Each
 * call repaints its own part of the screen when its response arrives. onResume repaints both parts
 * from cache again, and every tap goes through the single onClick switch, where the doctor and VIP
 * rows depend on the cached user's type. When the screen sits inside MainTabActivity, back presses
 * and logout act on that parent.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ConstantData;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.renvotec.view.widget.MyAlertDialog;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MineActivity extends BaseActivity implements View.OnClickListener{
	private Button btnReturn;
	private TextView topTitle;
	
	private CircleImageView userLogoIv;
	private TextView nicknameTv;
	private TextView kefuPhoneTv;
	
	/**
	 * Created lazily by showNormalUnVipDialog and kept for reuse across taps.
	 */
	private MyAlertDialog normalUnVipDialog;
	
	/**
	 * Stays null until getMyDoctor gets a non-null response; updateDoctorView and the doctor row
	 * both test it.
	 */
	private DoctorInfo doctor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		// initView must run first because it binds the fields that the remote callbacks later
		// write to, and it paints cached values so the screen is filled before either request
		// returns.
		initView();
		getUserInfo();
		getMyDoctor();
		
	}
	
	private void getMyDoctor(){
		ParamMap params = new ParamMap();
		UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);
		// Without a cached user there is no id to send, so no request is made and the doctor area
		// keeps its placeholder label.
		if(userInfo!=null){
			params.put("userId", userInfo.userId);
		}else{
			return;
		}
		new CommAsyncTask(thisActivity, "getMyDoctor", new RemoteAsyncTask.TaskFinishedListener() {
			
			@Override
			public boolean onPre() {
				return true;
			}
			
			@Override
			public void onFinished(ParamMap param) {
				if(param!=null){
					// A fresh DoctorInfo replaces any earlier one, so a later response fully
					// overwrites the previous doctor rather than merging with it.
					doctor = new DoctorInfo();
					doctor.loadFromServerData(param);
					updateDoctorView();
				}
			}
			
			@Override
			public void onError(String err) {
				// Failures are only logged; the screen keeps whatever doctor it already showed.
				System.out.println("getMyDoctor ================ "+err);
			}
		}).execute(params);
	}
	
	private void updateDoctorView(){
		// Final so the image callback below can still write to it after the download finishes.
		final CircleImageView doctorLogo = (CircleImageView) findViewById(R.id.mine_doctor_logo);
		TextView doctorNameTv = (TextView) findViewById(R.id.mine_doctor_name_tv);
		if(doctor!=null){
			if (doctor.headImgUri != null && doctor.headImgUri.length() != 0) {
				
				// 120 dp is converted to pixels for the current screen density, so the decoded
				// image matches the logo size on each device.
				int size = ToolsUtil.dip2px(thisActivity, 120);
				ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setSize(size, size).build();
				
				x.image().loadDrawable(doctor.headImgUri, imageOptions, new Callback.CommonCallback<Drawable>() {

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(Drawable drawable) {
						// The error and cancel callbacks do nothing, so a failed download leaves
						// the view's existing image in place.
						if(drawable!=null){
							doctorLogo.setImageDrawable(drawable);
						}
					}
				});
			}
			 doctorNameTv.setText(doctor.name);
		}else{
			// No doctor has been loaded yet, so a generic label is shown instead of a name.
			doctorNameTv.setText("我的医生");
		}
		
	}

	private void getUserInfo() {
		UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);
		if(userInfo!=null){
			ParamMap params = new ParamMap();
			params.put("userId", userInfo.userId);
			// flag 1 is sent as-is with every user request from this screen.
			params.put("flag", 1);
			new CommAsyncTask(thisActivity, "getUserInfo", new RemoteAsyncTask.TaskFinishedListener() {
				
				@Override
				public boolean onPre() {
					return true;
				}
				
				@Override
				public void onFinished(ParamMap param) {
					// Only a response that carries a "user" map is used; the parsed user replaces
					// the cached one before updateUserView reads it back from that cache.
					if(param!=null && param.containsKey("user")){
						ParamMap data = (ParamMap) param.get("user");
						UserInfo userInfo = new UserInfo();
						userInfo.loadFromServerData(data);
						ToolsUtil.setUserInfo(thisActivity, userInfo);
						updateUserView();
					}
				}
				
				@Override
				public void onError(String err) {
					Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
				}
			}).execute(params);
		}
	}
	
	private void initView(){
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		// This screen is a tab root, so the back button in the shared header is hidden.
		btnReturn.setVisibility(View.GONE);
		topTitle.setText("我的");
		
		userLogoIv = (CircleImageView) findViewById(R.id.mine_user_logo);
		nicknameTv = (TextView) findViewById(R.id.mine_user_nickname);
		kefuPhoneTv = (TextView) findViewById(R.id.mine_kefu_phone_tv);
		
		findViewById(R.id.mine_doctor_layout).setOnClickListener(this);
		findViewById(R.id.mine_login_out_layout).setOnClickListener(this);
		findViewById(R.id.mine_kefu_phone_layout).setOnClickListener(this);
		findViewById(R.id.mine_feedback_layout).setOnClickListener(this);
		findViewById(R.id.mine_vip_privilege_layout).setOnClickListener(this);
		findViewById(R.id.mine_message_list_layout).setOnClickListener(this);
		findViewById(R.id.mine_order_layout).setOnClickListener(this);
		findViewById(R.id.mine_vaccine_notify_layout).setOnClickListener(this);
		
		userLogoIv.setOnClickListener(this);
		
		// Paints from cached data right away; doctor is still null at this point, so the doctor
		// area shows its placeholder.
		updateUserView();
		updateDoctorView();
	}
	
	private void updateUserView(){
		// Reads the cache rather than a field, so it shows whatever getUserInfo or another screen
		// last stored there.
		UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);
		if(userInfo!=null){
			if(userInfo.headimgurl!=null && userInfo.headimgurl.length()!=0){
				int size = ToolsUtil.dip2px(thisActivity, 120);
				ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setSize(size, size).build();
				
				x.image().loadDrawable(userInfo.headimgurl, imageOptions, new Callback.CommonCallback<Drawable>() {

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(Drawable drawable) {
						if(drawable!=null){
							userLogoIv.setImageDrawable(drawable);
						}
					}
				});
			}
			nicknameTv.setText(userInfo.nickname);
		}
	}
	
	private void showNormalUnVipDialog(){
		// Skips building a dialog on an activity that is gone or closing, which can happen when a
		// tap lands as the screen ends.
		if(thisActivity==null || thisActivity.isFinishing()){
			return;
		}
		// A dialog that exists but is hidden is shown again. When none exists yet, or one is
		// already on screen, a new one is built and replaces the field.
		if(normalUnVipDialog!=null && !normalUnVipDialog.isShowing()){
			normalUnVipDialog.show();
		}else{
			normalUnVipDialog = new MyAlertDialog(thisActivity).builder();
			normalUnVipDialog.setTitle("提示");
			normalUnVipDialog.setMsg("你还没有购买会员");
			normalUnVipDialog.setNegativeButton("我再想想", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
			normalUnVipDialog.setPositiveButton("立即购买", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The cards are sold on tab 4.
							if(getParent() instanceof MainTabActivity){
								((MainTabActivity) getParent()).selectTab(ConstantData.TAG_discover);
								((MainTabActivity) getParent()).updateTabStatus(ConstantData.TAG_discover);
							}
						}
					});
			normalUnVipDialog.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Inside a tab host the parent decides what back means, so the event is passed up instead
		// of closing only this tab.
		if(getParent()!=null){
			getParent().onBackPressed();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		// Repaints from cache on every return to this screen, so user or doctor data fetched while
		// it was hidden is shown.
		updateUserView();
		updateDoctorView();
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// Read once per tap; the gated rows below use it to choose between opening a screen and
		// showing the purchase prompt.
		UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);
		switch(view.getId()){
			case R.id.mine_user_logo:
				Intent intent = new Intent(thisActivity, AccountInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_message_list_layout:
				intent = new Intent(thisActivity, MessageListActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_doctor_layout:
				// Doctor detail and VIP privileges open only for users whose type is above 0.
				// Everyone else, and a logged-out screen outside the tabs, gets the purchase prompt.
				if(userInfo!=null && userInfo.type>0){
					intent = new Intent(thisActivity, DoctorDetailActivity.class);
					// The doctor id is sent only when a doctor has been loaded; the detail screen
					// gets isFamily true either way.
					if(doctor!=null){
						intent.putExtra("doctorId", doctor.id);
					}
					intent.putExtra("isFamily", true);
					startActivityForResult(intent, 1);
				}else{
					showNormalUnVipDialog();
				}
				break;
			case R.id.mine_vip_privilege_layout:
				if(userInfo!=null && userInfo.type>0){
					intent = new Intent(thisActivity, VipPrivilegeActivity.class);
					startActivity(intent);
				}else{
					showNormalUnVipDialog();
				}
				break;
			case R.id.mine_order_layout:
				intent = new Intent(thisActivity, OrderListActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_vaccine_notify_layout:
				intent = new Intent(thisActivity, VaccineImmuneActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_feedback_layout:
				intent = new Intent(thisActivity, FeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_kefu_phone_layout:
				// The number is taken from the shown text. ACTION_DIAL only opens the dialer with
				// that number filled in, so the user still has to place the call.
				String phone = kefuPhoneTv.getText().toString();
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));    
				thisActivity.startActivity(dialIntent);
				break;
			case R.id.mine_login_out_layout:
				// The click handler runs only when the user confirms; cancelling just closes the
				// dialog.
				ToolsUtil.showNormalDialog(thisActivity, "注销登录", "你确定要注销登录吗？", "确定", "取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears the cached user and the stored push-binding user id. When hosted
						// in MainTabActivity, it drops this tab screen and rebuilds the tabs on tab
						// 1, so the Mine tab asks for a login and opens anew after it.
						ToolsUtil.clearUserInfo(thisActivity);
						Activity act = thisActivity.getParent();
						sdl.setStringValue("KEY_LAST_PUSH_BIND_USERID", "");
								
						if(act!=null && act instanceof MainTabActivity){
							MainTabActivity main = (MainTabActivity) act;
							main.getLocalActivityManager().destroyActivity("5", true);
							main.initTab();
							main.selectTab(ConstantData.TAG_ask_doctor);
							main.updateTabStatus(ConstantData.TAG_ask_doctor);
						}
					}
				}, null, null);
				break;
		}
	}
}
