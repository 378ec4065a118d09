/*
 * Shows the signed-in member's privileges: the current tier label is highlighted, the rows that
 * tier unlocks are revealed, and the avatar and nickname are filled in. onCreate must run initView
 * before updateView, because updateView writes to every view field that initView looks up.
 * updateView reads the stored UserInfo through ToolsUtil and fills each revealed row with an icon,
 * a label and a colour. A tap on a visible row passes that row's label text to go2Privilege, which
 * picks the target screen or web page by string equality. The label strings written in updateView
 * and the ones compared in go2Privilege must therefore stay identical. Back presses go to the
 * parent activity when this screen is embedded in one.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.UserInfo;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 会员特权
 */
public class VipPrivilegeActivity extends BaseActivity implements View.OnClickListener {
	private Button btnReturn;
	private TextView topTitle;
	private LoadingDialog dialog;
	private TextView typeNoteTv;
	private TextView nameTv;
	private TextView typeTv;
	private CircleImageView logoIv;
	
	/**
	 * Each privilege row is a clickable container holding an icon and a label; the label text
	 * doubles as the key go2Privilege uses to choose where a tap leads.
	 */
	private View oneView;
	private ImageView oneIv;
	private TextView oneTv;
	
	private View twoView;
	private ImageView twoIv;
	private TextView twoTv;
	
	private View threeView;
	private ImageView threeIv;
	private TextView threeTv;
	
	private View fourView;
	private ImageView fourIv;
	private TextView fourTv;
	
	private View fireView;
	private ImageView fireIv;
	private TextView fireTv;
	
	
	private View sixView;
	private ImageView sixIv;
	private TextView sixTv;
	
	private View sevenView;
	private ImageView sevenIv;
	private TextView sevenTv;
	
	private View eightView;
	private ImageView eightIv;
	private TextView eightTv;
	
	private View nineView;
	private ImageView nineIv;
	private TextView nineTv;
	
	/**
	 * Tier labels; for the handled membership types, updateView gives exactly one of these the
	 * gold background.
	 */
	private TextView yueTv;// 月
	private TextView jiTv;// 季
	private TextView nianTv;// 年
	private TextView yinTv;// 银
	private TextView goldTv;// 金
	private TextView baijinTv;// 白金
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_privilege);
		// initView has to come first: updateView dereferences the row, tier and header fields that
		// only initView assigns, so swapping the order throws a NullPointerException.
		initView();
		updateView();
	}

	private void initView() {
		// Only created here and dismissed in onDestroy; no call in this class shows it.
		dialog = new LoadingDialog(this);

		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		// Both the back button and every row route to this activity's onClick, which tells them
		// apart by view id.
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);

		topTitle.setText("会员特权");
		
		
		typeNoteTv=(TextView)findViewById(R.id.vip_privilege_type_note_tv);
		nameTv=(TextView)findViewById(R.id.vip_privilege_user_nickname);
		typeTv=(TextView)findViewById(R.id.vip_privilege_type_tv);
		logoIv=(CircleImageView)findViewById(R.id.vip_privilege_user_logo);

		oneView = findViewById(R.id.vip_privilege_one_layout);
		twoView = findViewById(R.id.vip_privilege_two_layout);
		threeView = findViewById(R.id.vip_privilege_three_layout);
		fourView = findViewById(R.id.vip_privilege_four_layout);
		fireView = findViewById(R.id.vip_privilege_fire_layout);
		sixView = findViewById(R.id.vip_privilege_six_layout);
		sevenView = findViewById(R.id.vip_privilege_seven_layout);
		eightView = findViewById(R.id.vip_privilege_eight_layout);
		nineView = findViewById(R.id.vip_privilege_nine_layout);
		
		// Rows start INVISIBLE rather than GONE, so they keep their layout space and the grid does
		// not reflow when a lower tier reveals only a few of them.
		oneView.setVisibility(View.INVISIBLE);
		twoView.setVisibility(View.INVISIBLE);
		threeView.setVisibility(View.INVISIBLE);
		fourView.setVisibility(View.INVISIBLE);
		fireView.setVisibility(View.INVISIBLE);
		sixView.setVisibility(View.INVISIBLE);
		sevenView.setVisibility(View.INVISIBLE);
		eightView.setVisibility(View.INVISIBLE);
		nineView.setVisibility(View.INVISIBLE);
		
		// Listeners are attached to hidden rows too; onClick repeats the visibility check, so only
		// rows a tier has revealed lead anywhere.
		oneView.setOnClickListener(this);
		twoView.setOnClickListener(this);
		threeView.setOnClickListener(this);
		fourView.setOnClickListener(this);
		fireView.setOnClickListener(this);
		sixView.setOnClickListener(this);
		sevenView.setOnClickListener(this);
		eightView.setOnClickListener(this);
		nineView.setOnClickListener(this);
		
		oneIv = (ImageView) findViewById(R.id.vip_privilege_one_iv);
		twoIv = (ImageView) findViewById(R.id.vip_privilege_two_iv);
		threeIv = (ImageView) findViewById(R.id.vip_privilege_three_iv);
		fourIv = (ImageView) findViewById(R.id.vip_privilege_four_iv);
		fireIv = (ImageView) findViewById(R.id.vip_privilege_fire_iv);
		sixIv = (ImageView) findViewById(R.id.vip_privilege_six_iv);
		sevenIv = (ImageView) findViewById(R.id.vip_privilege_seven_iv);
		eightIv = (ImageView) findViewById(R.id.vip_privilege_eight_iv);
		nineIv = (ImageView) findViewById(R.id.vip_privilege_nine_iv);
		
		oneTv = (TextView) findViewById(R.id.vip_privilege_one_tv);
		twoTv = (TextView) findViewById(R.id.vip_privilege_two_tv);
		threeTv = (TextView) findViewById(R.id.vip_privilege_three_tv);
		fourTv = (TextView) findViewById(R.id.vip_privilege_four_tv);
		fireTv = (TextView) findViewById(R.id.vip_privilege_fire_tv);
		sixTv = (TextView) findViewById(R.id.vip_privilege_six_tv);
		sevenTv = (TextView) findViewById(R.id.vip_privilege_seven_tv);
		eightTv = (TextView) findViewById(R.id.vip_privilege_eight_tv);
		nineTv = (TextView) findViewById(R.id.vip_privilege_nine_tv);
		
		yueTv=(TextView)findViewById(R.id.vip_privilege_level_yue_tv);
		jiTv=(TextView)findViewById(R.id.vip_privilege_level_ji_tv);
		nianTv=(TextView)findViewById(R.id.vip_privilege_level_year_tv);
		yinTv=(TextView)findViewById(R.id.vip_privilege_level_yin_tv);
		goldTv=(TextView)findViewById(R.id.vip_privilege_level_gold_tv);
		baijinTv=(TextView)findViewById(R.id.vip_privilege_level_baigold_tv);
	}
	
	
	/**
	 * Membership type codes map cumulatively onto the rows. Types 1, 2 and 3 show rows one and
	 * two, type 6 adds rows three and four, type 7 adds the fire row, and type 9 adds rows six to
	 * nine (the last three open the famous doctors, checkup reports and live courses). Any
	 * other code highlights no tier, leaves every row hidden and the type note unset, but still
	 * loads the avatar and nickname.
	 */
	private void updateView() {
		// A null result leaves every row hidden, no tier highlighted and the name and avatar
		// unset; only the title and back button work.
		UserInfo user=ToolsUtil.getUserInfo(thisActivity);
		if(user!=null){
			// Type codes without a case (for example 4, 5 or 8) match nothing because there is no
			// default branch, so that user sees only the avatar and nickname.
			switch(user.type){
			case 1:// 月
				yueTv.setBackgroundResource(R.drawable.icon_vip_privilege_gold);
				// The remaining days are concatenated into the sentence as is, e.g. days 30 yields
				// the text ending in "为30天。".
				typeNoteTv.setText("亲爱的月卡会员，您的会员剩余天数为"+user.days+"天。");
				typeTv.setText("月卡会员专享");
				
				// Rows one and two are written identically in all six cases; the label text set
				// here is what go2Privilege later matches, so editing it here alone breaks that
				// row's navigation.
				oneView.setVisibility(View.VISIBLE);
				oneIv.setBackgroundResource(R.drawable.icon_vip_privilege_mine_doctor);
				oneTv.setText("我的家庭医生");
				oneTv.setTextColor(res.getColor(R.color.vip_privilege_mine_doctor));
				
				twoView.setVisibility(View.VISIBLE);
				twoIv.setBackgroundResource(R.drawable.icon_vip_privilege_clock);
				twoTv.setText("我的专属时钟");
				twoTv.setTextColor(res.getColor(R.color.vip_privilege_clock));
				
				
				break;
			case 2:// 季
				jiTv.setBackgroundResource(R.drawable.icon_vip_privilege_gold);
				typeNoteTv.setText("亲爱的季卡会员，您的会员剩余天数为"+user.days+"天。");
				typeTv.setText("季卡会员专享");
				
				oneView.setVisibility(View.VISIBLE);
				oneIv.setBackgroundResource(R.drawable.icon_vip_privilege_mine_doctor);
				oneTv.setText("我的家庭医生");
				oneTv.setTextColor(res.getColor(R.color.vip_privilege_mine_doctor));
				
				twoView.setVisibility(View.VISIBLE);
				twoIv.setBackgroundResource(R.drawable.icon_vip_privilege_clock);
				twoTv.setText("我的专属时钟");
				twoTv.setTextColor(res.getColor(R.color.vip_privilege_clock));
				
				break;
			case 3:// 年
				nianTv.setBackgroundResource(R.drawable.icon_vip_privilege_gold);
				typeNoteTv.setText("亲爱的年卡会员，您的会员剩余天数为"+user.days+"天。");
				typeTv.setText("年卡会员专享");
				
				oneView.setVisibility(View.VISIBLE);
				oneIv.setBackgroundResource(R.drawable.icon_vip_privilege_mine_doctor);
				oneTv.setText("我的家庭医生");
				oneTv.setTextColor(res.getColor(R.color.vip_privilege_mine_doctor));
				
				twoView.setVisibility(View.VISIBLE);
				twoIv.setBackgroundResource(R.drawable.icon_vip_privilege_clock);
				twoTv.setText("我的专属时钟");
				twoTv.setTextColor(res.getColor(R.color.vip_privilege_clock));
				
				break;
			case 6:// 银卡
				yinTv.setBackgroundResource(R.drawable.icon_vip_privilege_gold);
				typeNoteTv.setText("亲爱的银卡会员，您的会员剩余天数为"+user.days+"天。");
				typeTv.setText("银卡会员专享");
				
				oneView.setVisibility(View.VISIBLE);
				oneIv.setBackgroundResource(R.drawable.icon_vip_privilege_mine_doctor);
				oneTv.setText("我的家庭医生");
				oneTv.setTextColor(res.getColor(R.color.vip_privilege_mine_doctor));
				
				twoView.setVisibility(View.VISIBLE);
				twoIv.setBackgroundResource(R.drawable.icon_vip_privilege_clock);
				twoTv.setText("我的专属时钟");
				twoTv.setTextColor(res.getColor(R.color.vip_privilege_clock));
				
				// Silver adds rows three and four, both of which go2Privilege sends to web pages.
				threeView.setVisibility(View.VISIBLE);
				threeIv.setBackgroundResource(R.drawable.icon_vip_privilege_yiwai_yiliao);
				threeTv.setText("意外医疗");
				threeTv.setTextColor(res.getColor(R.color.vip_privilege_yiwai_yl));
				
				fourView.setVisibility(View.VISIBLE);
				fourIv.setBackgroundResource(R.drawable.icon_vip_privilege_yiwai_shanghai);
				fourTv.setText("意外伤害");
				fourTv.setTextColor(res.getColor(R.color.vip_privilege_yiwai_sh));
				
				break;
			case 7:// 金卡
				goldTv.setBackgroundResource(R.drawable.icon_vip_privilege_gold);
				typeNoteTv.setText("亲爱的金卡会员，您的会员剩余天数为"+user.days+"天。");
				typeTv.setText("金卡会员专享");
				
				oneView.setVisibility(View.VISIBLE);
				oneIv.setBackgroundResource(R.drawable.icon_vip_privilege_mine_doctor);
				oneTv.setText("我的家庭医生");
				oneTv.setTextColor(res.getColor(R.color.vip_privilege_mine_doctor));
				
				twoView.setVisibility(View.VISIBLE);
				twoIv.setBackgroundResource(R.drawable.icon_vip_privilege_clock);
				twoTv.setText("我的专属时钟");
				twoTv.setTextColor(res.getColor(R.color.vip_privilege_clock));
				
				threeView.setVisibility(View.VISIBLE);
				threeIv.setBackgroundResource(R.drawable.icon_vip_privilege_yiwai_yiliao);
				threeTv.setText("意外医疗");
				threeTv.setTextColor(res.getColor(R.color.vip_privilege_yiwai_yl));
				
				fourView.setVisibility(View.VISIBLE);
				fourIv.setBackgroundResource(R.drawable.icon_vip_privilege_yiwai_shanghai);
				fourTv.setText("意外伤害");
				fourTv.setTextColor(res.getColor(R.color.vip_privilege_yiwai_sh));
				
				
				// Gold adds the fire row on top of the four silver rows.
				fireView.setVisibility(View.VISIBLE);
				fireIv.setBackgroundResource(R.drawable.icon_vip_privilege_menzheng_yiliao);
				fireTv.setText("门诊医疗");
				fireTv.setTextColor(res.getColor(R.color.vip_privilege_menzheng_yl));
				
				break;
			case 9:// 白金卡
				baijinTv.setBackgroundResource(R.drawable.icon_vip_privilege_gold);
				typeNoteTv.setText("亲爱的白金卡会员，您的会员剩余天数为"+user.days+"天。");
				typeTv.setText("白金卡会员专享");
				
				oneView.setVisibility(View.VISIBLE);
				oneIv.setBackgroundResource(R.drawable.icon_vip_privilege_mine_doctor);
				oneTv.setText("我的家庭医生");
				oneTv.setTextColor(res.getColor(R.color.vip_privilege_mine_doctor));
				
				twoView.setVisibility(View.VISIBLE);
				twoIv.setBackgroundResource(R.drawable.icon_vip_privilege_clock);
				twoTv.setText("我的专属时钟");
				twoTv.setTextColor(res.getColor(R.color.vip_privilege_clock));
				
				threeView.setVisibility(View.VISIBLE);
				threeIv.setBackgroundResource(R.drawable.icon_vip_privilege_yiwai_yiliao);
				threeTv.setText("意外医疗");
				threeTv.setTextColor(res.getColor(R.color.vip_privilege_yiwai_yl));
				
				fourView.setVisibility(View.VISIBLE);
				fourIv.setBackgroundResource(R.drawable.icon_vip_privilege_yiwai_shanghai);
				fourTv.setText("意外伤害");
				fourTv.setTextColor(res.getColor(R.color.vip_privilege_yiwai_sh));
				
				
				fireView.setVisibility(View.VISIBLE);
				fireIv.setBackgroundResource(R.drawable.icon_vip_privilege_menzheng_yiliao);
				fireTv.setText("门诊医疗");
				fireTv.setTextColor(res.getColor(R.color.vip_privilege_menzheng_yl));
				
				
				// Platinum is the only case that reveals rows six to nine; row six opens a web
				// page and rows seven to nine open their own activities in go2Privilege.
				sixView.setVisibility(View.VISIBLE);
				sixIv.setBackgroundResource(R.drawable.icon_vip_privilege_zhuyuan_yiliao);
				sixTv.setText("住院医疗");
				sixTv.setTextColor(res.getColor(R.color.vip_privilege_zhuyuan_yl));
				
				sevenView.setVisibility(View.VISIBLE);
				sevenIv.setBackgroundResource(R.drawable.icon_vip_privilege_ask_doctor);
				sevenTv.setText("问名医");
				sevenTv.setTextColor(res.getColor(R.color.vip_privilege_ask_doctor));
				
				eightView.setVisibility(View.VISIBLE);
				eightIv.setBackgroundResource(R.drawable.icon_vip_privilege_tijian);
				eightTv.setText("我的体检报告");
				eightTv.setTextColor(res.getColor(R.color.vip_privilege_tijian));
				
				nineView.setVisibility(View.VISIBLE);
				nineIv.setBackgroundResource(R.drawable.icon_vip_privilege_zhibo);
				nineTv.setText("专家直播互动");
				nineTv.setTextColor(res.getColor(R.color.vip_privilege_zhibo));
				
				break;
			}
			
			// A null or empty URL skips the download, leaving whatever image the layout gives the
			// avatar view.
			if(user.headimgurl!=null&&user.headimgurl.length()!=0){
				// The image is decoded at a square of 120 dp converted to pixels, matching the
				// avatar's displayed size rather than the source resolution.
				int size=ToolsUtil.dip2px(thisActivity, 120);
				ImageOptions options = new ImageOptions.Builder()
					.setIgnoreGif(false)// 保留GIF图片的动画  
					.setSize(size,size)
					.build();
				// The load is asynchronous, so the nickname below is set before the avatar
				// arrives; the image lands in the view only when the callback fires.
				x.image().loadDrawable(user.headimgurl, options,new Callback.CommonCallback<Drawable>() {
		            @SuppressWarnings("deprecation")
					@Override
		            public void onSuccess(Drawable drawable) {
						// A null drawable is ignored, so the previous image stays.
						if(drawable!=null){
			            	logoIv.setImageDrawable(drawable);
			            }
		            }
		            // Failure and cancellation are both silently ignored; the avatar simply keeps
		            // its existing image.
		            @Override
		            public void onError(Throwable ex, boolean isOnCallback) {}
		            @Override
		            public void onCancelled(Callback.CancelledException cex) {}
		            @Override
		            public void onFinished() {}
			    });
			}
			// A null nickname shows as empty text, since TextView treats null as an empty string.
			nameTv.setText(user.nickname);
		}
		
		
		
	}


	/**
	 * Handles both the hardware back key and the on-screen back button, which calls this from
	 * onClick.
	 */
	@Override
	public void onBackPressed() {
		// The keyboard is hidden before leaving so it does not stay up over the next screen.
		ToolsUtil.hideInput(thisActivity);
		// When this activity is hosted inside a parent activity, the parent decides what back
		// means; otherwise the default behaviour finishes this screen.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private void submitFeedBack() {
		
	}


	/**
	 * Hands RESULT_OK and an extra-free intent back to whichever activity started this one for a
	 * result, then closes this screen.
	 */
	private void pageTurn() {
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so that a dialog still on screen does not
		// outlive the activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	
	/**
	 * 页面跳转
	 * */
	private void go2Privilege(String privilegeStr) {
		// A null or empty label does nothing.
		if(privilegeStr!=null&&privilegeStr.length()!=0){
			// Matching is exact string equality against the labels set in updateView; a label with
			// no branch here falls through and the tap does nothing.
			if(privilegeStr.equals("我的家庭医生")){
				Intent intent = new Intent(thisActivity, DoctorDetailActivity.class);
				intent.putExtra("isFamily", true);
				// The family-doctor row is the only one started for a result, with request code 1
				// and the isFamily flag set for DoctorDetailActivity.
				startActivityForResult(intent, 1);
			}else if(privilegeStr.equals("问名医")){
				Intent intent = new Intent(thisActivity, DoctorOnlineActivity.class);
				startActivity(intent);
			}else if(privilegeStr.equals("我的体检报告")){
				Intent intent = new Intent(thisActivity, ExaminationReportActivity.class);
				startActivity(intent);
			}else if(privilegeStr.equals("我的专属时钟")){
				Intent intent = new Intent(thisActivity, ExclusiveClockActivity.class);
				startActivity(intent);
			}else if(privilegeStr.equals("专家直播互动")){
				Intent intent = new Intent(thisActivity, ExpertInteractActivity.class);
				startActivity(intent);
			}else if(privilegeStr.equals("门诊医疗")){
				// The four insurance-style rows share WebTurnViewActivity and differ only in the
				// url and title extras; the title passed on is the same text as the row label.
				Intent intent = new Intent(thisActivity, WebTurnViewActivity.class);
				intent.putExtra("url", "http://open.memberhealth.example/portal/h5/medical");
				intent.putExtra("title", "门诊医疗");
				startActivity(intent);
			}else if(privilegeStr.equals("意外医疗")){
				Intent intent = new Intent(thisActivity, WebTurnViewActivity.class);
				intent.putExtra("url", "http://open.memberhealth.example/portal/h5/unexpected");
				intent.putExtra("title", "意外医疗");
				startActivity(intent);
			}else if(privilegeStr.equals("意外伤害")){
				Intent intent = new Intent(thisActivity, WebTurnViewActivity.class);
				intent.putExtra("url", "http://open.memberhealth.example/portal/h5/accident");
				intent.putExtra("title", "意外伤害");
				startActivity(intent);
			}else if(privilegeStr.equals("住院医疗")){
				Intent intent = new Intent(thisActivity, WebTurnViewActivity.class);
				intent.putExtra("url", "http://open.memberhealth.example/portal/h5/hospitalization");
				intent.putExtra("title", "住院医疗");
				startActivity(intent);
			}
			
		}
	}
	
	
	/**
	 * 按钮点击事件
	 * */
	@Override
	public void onClick(View v) {
		// The case labels use R.id values as constants, which compiles only while this code sits
		// in an application module and not in a library module.
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// 第一个层次的view
		case R.id.vip_privilege_one_layout:
			// The visibility check repeats what updateView decided, so a row that stayed INVISIBLE
			// for the user's tier never navigates even if it receives the click.
			if(oneView.getVisibility()==View.VISIBLE){
				go2Privilege(oneTv.getText().toString());
			}
			break;
		case R.id.vip_privilege_two_layout:
			if(twoView.getVisibility()==View.VISIBLE){
				go2Privilege(twoTv.getText().toString());
			}
			break;
		case R.id.vip_privilege_three_layout:
			if(threeView.getVisibility()==View.VISIBLE){
				go2Privilege(threeTv.getText().toString());
			}
			break;
		case R.id.vip_privilege_four_layout:
			if(fourView.getVisibility()==View.VISIBLE){
				go2Privilege(fourTv.getText().toString());
			}
			break;
		case R.id.vip_privilege_fire_layout:
			if(fireView.getVisibility()==View.VISIBLE){
				go2Privilege(fireTv.getText().toString());
			}
			break;
		case R.id.vip_privilege_six_layout:
			if(sixView.getVisibility()==View.VISIBLE){
				go2Privilege(sixTv.getText().toString());
			}
			break;
		case R.id.vip_privilege_seven_layout:
			if(sevenView.getVisibility()==View.VISIBLE){
				go2Privilege(sevenTv.getText().toString());
			}
			break;
		case R.id.vip_privilege_eight_layout:
			if(eightView.getVisibility()==View.VISIBLE){
				go2Privilege(eightTv.getText().toString());
			}
			break;
		case R.id.vip_privilege_nine_layout:
			if(nineView.getVisibility()==View.VISIBLE){
				go2Privilege(nineTv.getText().toString());
			}
			break;
		// Clicks from any other view that has this activity as its listener are ignored.
		default:
			break;
		}
	}
}
