/*
 * Shows a membership card's detail screen: rows switched on by card level, a price on the buy
 * button, and a paged carousel of doctors shown three to a page. onCreate reads the extras, builds
 * the view, then starts a remote "getHomeDoctors" request whose reply fills dataList and calls
 * updateDoctorView. When no cardInfo is passed in, a "getCardPrice" request builds one and
 * updateView writes its price onto the button; onResume repeats that request while cardInfo is
 * still null. The buy button and the doctor row go through go2BindOrBuyVipCard, which opens login
 * (request 0) or the bind/buy screen (request 1). onActivityResult retries after a login and
 * closes this screen with RESULT_OK after a purchase.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.DoctorSlideImageLayout;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.CardInfo;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import java.util.ArrayList;

public class VipCardDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnReturn;
	private Button btnBuy;
	private TextView topTitle;

	/**
	 * Defaults to 1 when no extra is given. It picks the layout branch in initView, is sent as
	 * "level" in both remote requests, and is passed as the level to the buy screen.
	 */
	private int cardType = 1;
	private boolean isBuy = false;

	/**
	 * Null means the price is not known yet. It is either passed in as an extra or built by
	 * getCardPrice, and go2BindOrBuyVipCard will not continue while it or its price is null or
	 * empty.
	 */
	private CardInfo cardInfo;
	/**
	 * Shown only around the doctor request, hidden when that request finishes or fails, and
	 * dismissed in onDestroy.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_card_detail);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cardType = extras.getInt("cardType", 1);
			isBuy = extras.getBoolean("isBuy", false);
			cardInfo = (CardInfo) extras.get("cardInfo");
		}

		// Must be created before getHomeDoctors, which calls show on it right away.
		dialog = new LoadingDialog(thisActivity);

		initView();
		getHomeDoctors();
	}

	/**
	 * Looks up the views, hides every optional row, then shows rows per cardType. For a cardType
	 * outside the switch cases the title is left unset and only the always-visible parts remain.
	 */
	private void initView() {
		topTitle = (TextView) findViewById(R.id.top_title);

		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);

		btnBuy = (Button) findViewById(R.id.btn_vip_card_buy);
		btnBuy.setOnClickListener(this);

		View clockLayout = findViewById(R.id.vip_card_detail_mine_clock_layout);
		clockLayout.setOnClickListener(this);
		clockLayout.setVisibility(View.GONE);

		View doctorLayout = findViewById(R.id.vip_card_detail_mine_doctor_layout);
		TextView tvDoctorType = (TextView) findViewById(R.id.vip_card_detail_mine_doctor_type_tv);
		doctorLayout.setOnClickListener(this);
		doctorLayout.setVisibility(View.GONE);

		View yiliaoLayout = findViewById(R.id.vip_card_yiliao_note_layout);
		yiliaoLayout.setOnClickListener(this);
		yiliaoLayout.setVisibility(View.GONE);

		View shanghaiLayout = findViewById(R.id.vip_card_shanghai_note_layout);
		shanghaiLayout.setOnClickListener(this);
		shanghaiLayout.setVisibility(View.GONE);

		View menzhengLayout = findViewById(R.id.vip_card_mengzhen_note_layout);
		menzhengLayout.setOnClickListener(this);
		menzhengLayout.setVisibility(View.GONE);

		View zhuyuanLayout = findViewById(R.id.vip_card_zhuyuan_note_layout);
		zhuyuanLayout.setOnClickListener(this);
		zhuyuanLayout.setVisibility(View.GONE);

		// Default label; only level 9 replaces it.
		tvDoctorType.setText("您的家庭医生（主治医生）");

		// 根据卡类型设定界面元素
		switch (cardType) {
		// Levels 1, 2 and 3 differ only in title: the clock row, the doctor row and the first
		// split are visible, and the guarantee block, the four note rows and splits 2 to 6 are
		// hidden.
		case 1:
			topTitle.setText("月卡详情");

			clockLayout.setVisibility(View.VISIBLE);
			doctorLayout.setVisibility(View.VISIBLE);

			yiliaoLayout.setVisibility(View.GONE);
			shanghaiLayout.setVisibility(View.GONE);
			menzhengLayout.setVisibility(View.GONE);
			zhuyuanLayout.setVisibility(View.GONE);

			findViewById(R.id.vip_card_split_1).setVisibility(View.VISIBLE);

			findViewById(R.id.vip_card_baozhang_layout).setVisibility(View.GONE);

			findViewById(R.id.vip_card_split_2).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_3).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_4).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_5).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_6).setVisibility(View.GONE);
			break;
		case 2:
			topTitle.setText("季卡详情");

			clockLayout.setVisibility(View.VISIBLE);
			doctorLayout.setVisibility(View.VISIBLE);

			yiliaoLayout.setVisibility(View.GONE);
			shanghaiLayout.setVisibility(View.GONE);
			menzhengLayout.setVisibility(View.GONE);
			zhuyuanLayout.setVisibility(View.GONE);

			findViewById(R.id.vip_card_split_1).setVisibility(View.VISIBLE);

			findViewById(R.id.vip_card_baozhang_layout).setVisibility(View.GONE);

			findViewById(R.id.vip_card_split_2).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_3).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_4).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_5).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_6).setVisibility(View.GONE);
			break;
		case 3:
			topTitle.setText("年卡详情");

			clockLayout.setVisibility(View.VISIBLE);
			doctorLayout.setVisibility(View.VISIBLE);

			yiliaoLayout.setVisibility(View.GONE);
			shanghaiLayout.setVisibility(View.GONE);
			menzhengLayout.setVisibility(View.GONE);
			zhuyuanLayout.setVisibility(View.GONE);

			findViewById(R.id.vip_card_split_1).setVisibility(View.VISIBLE);

			findViewById(R.id.vip_card_baozhang_layout).setVisibility(View.GONE);

			findViewById(R.id.vip_card_split_2).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_3).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_4).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_5).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_6).setVisibility(View.GONE);
			break;
		// Level 6 adds the first two note rows, the guarantee block and splits 2 to 4 on top of
		// what levels 1 to 3 show.
		case 6:
			topTitle.setText("银卡详情");

			clockLayout.setVisibility(View.VISIBLE);
			doctorLayout.setVisibility(View.VISIBLE);
			yiliaoLayout.setVisibility(View.VISIBLE);
			shanghaiLayout.setVisibility(View.VISIBLE);

			menzhengLayout.setVisibility(View.GONE);
			zhuyuanLayout.setVisibility(View.GONE);

			findViewById(R.id.vip_card_split_1).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_baozhang_layout)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_2).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_3).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_4).setVisibility(View.VISIBLE);

			findViewById(R.id.vip_card_split_5).setVisibility(View.GONE);
			findViewById(R.id.vip_card_split_6).setVisibility(View.GONE);
			break;
		// Level 7 shows everything level 6 does plus the outpatient row and split 5.
		case 7:
			topTitle.setText("金卡详情");

			clockLayout.setVisibility(View.VISIBLE);
			doctorLayout.setVisibility(View.VISIBLE);
			yiliaoLayout.setVisibility(View.VISIBLE);
			shanghaiLayout.setVisibility(View.VISIBLE);
			menzhengLayout.setVisibility(View.VISIBLE);

			zhuyuanLayout.setVisibility(View.GONE);

			findViewById(R.id.vip_card_split_1).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_baozhang_layout)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_2).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_3).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_4).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_5).setVisibility(View.VISIBLE);

			findViewById(R.id.vip_card_split_6).setVisibility(View.GONE);

			break;
		// Level 9 shows every row and split and switches the doctor label.
		case 9:
			topTitle.setText("白金卡详情");
			tvDoctorType.setText("您的家庭医生（副主任医生）");

			clockLayout.setVisibility(View.VISIBLE);
			doctorLayout.setVisibility(View.VISIBLE);
			yiliaoLayout.setVisibility(View.VISIBLE);
			shanghaiLayout.setVisibility(View.VISIBLE);
			menzhengLayout.setVisibility(View.VISIBLE);
			zhuyuanLayout.setVisibility(View.VISIBLE);

			findViewById(R.id.vip_card_split_1).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_baozhang_layout)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_2).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_3).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_4).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_5).setVisibility(View.VISIBLE);
			findViewById(R.id.vip_card_split_6).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// A passed-in price is shown at once; otherwise the button stays blank until the price
		// reply arrives. Because onResume runs after onCreate while cardInfo is still null, a
		// first launch without cardInfo sends this request from both places.
		if (cardInfo != null) {
			btnBuy.setText(cardInfo.price + "元");
		} else {
			btnBuy.setText("");
			getCardPrice(cardType);
		}
	}

	/**
	 * The reply's "card" map is keyed by the level as text. Its value is parsed as a double and
	 * truncated, so "99.9" gives price "99", and a missing key gives "0".
	 */
	private void getCardPrice(final int level) {
		ParamMap param = new ParamMap();
		param.put("level", level + "");

		new CommAsyncTask(thisActivity, "getCardPrice",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onFinished(ParamMap res) {
						// Whenever status is 1 cardInfo is replaced, even if "card" is absent; in
						// that case level and price are not set here. updateView runs whatever the
						// status.
						if (res.getInt("status", 0) == 1) {
							ParamMap cardParam = (ParamMap) res.get("card");
							cardInfo = new CardInfo();
							if (cardParam != null) {

								// Level comes from the field while the lookup key uses the
								// parameter; every call in this class passes cardType, so the two
								// match.
								cardInfo.level = cardType;
								cardInfo.price = ((int) Double
										.parseDouble(cardParam.getString(
												level + "", "0"))) + "";
							}
						}
						updateView();
					}

					// Failures are dropped silently, so the button keeps whatever text it had.
					@Override
					public void onError(String err) {

					}
				}).execute(param);

	}

	/**
	 * Leaves the button untouched while cardInfo is null.
	 */
	private void updateView() {
		if (cardInfo != null) {
			btnBuy.setText(cardInfo.price + "元");
		}
	}

	/** 滚动图片 */
	private ArrayList<View> mImagePageViewList = null;
	/** 图片切换 */
	private ViewPager mViewPager = null;
	/** 小图标 */
	private ViewGroup mImageCircleView = null;
	/**
	 * One dot per page, and each dot's index equals the ViewPager page index.
	 */
	private ImageView[] mImageCircleViews = null;
	private DoctorSlideImageLayout mSlideLayout = null;

	/** 设置当前图片位置 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Tells mSlideLayout the new index, then marks the selected page's dot and resets every
		 * other dot.
		 */
		public void onPageSelected(int arg0) {
			mSlideLayout.setPageIndex(arg0);
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[arg0]
						.setBackgroundResource(R.drawable.dot_selected_1);
				if (arg0 != i) {
					mImageCircleViews[i]
							.setBackgroundResource(R.drawable.dot_none_1);
				}
			}
		}

	}

	/** 当前图片适配器 */
	private class SlideImageAdapter extends PagerAdapter {
		/**
		 * Pages are views built ahead of time in mImagePageViewList. instantiateItem adds the view
		 * and returns that same view as the page key, so isViewFromObject only needs an identity
		 * check.
		 */
		@Override
		public int getCount() {
			return mImagePageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the view at the given position from the pager; the prebuilt list itself is kept.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mImagePageViewList.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mImagePageViewList.get(arg1));
			return mImagePageViewList.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved, so nothing is restored either.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Flat list of DoctorInfo from the latest successful reply; pageList holds the same doctors
	 * grouped three per page.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	private ArrayList<ArrayList<Parcelable>> pageList = new ArrayList<ArrayList<Parcelable>>();

	/**
	 * The page count is the ceiling of the doctor count divided by 3. For 7 doctors: remainder 1,
	 * 7/3 = 2, so 3 pages, and the last page holds doctor 6 plus two empty DoctorInfo. With no
	 * doctors there are zero pages, the dot row is hidden and the adapter count is 0.
	 */
	private void updateDoctorView() {
		pageList.clear();
		// 每页三个医生，不足的用空医生补齐
		int remainder = dataList.size() % 3;
		int page_count = dataList.size() / 3;
		if (remainder != 0) {
			page_count += 1;
		}

		int idx = 0;
		for (int i = 0; i < page_count; i++) {
			ArrayList<Parcelable> tmpList = new ArrayList<Parcelable>();

			for (int j = 0; j < 3; j++) {
				idx = (j + 3 * i);
				if (idx < dataList.size()) {
					DoctorInfo tmp = (DoctorInfo) dataList.get(idx);
					tmpList.add(tmp);
				} else {
					DoctorInfo tmp = new DoctorInfo();
					tmpList.add(tmp);
				}
			}

			pageList.add(tmpList);
		}

		mImagePageViewList = new ArrayList<View>();

		// 清除ViewPager布局
		if (mViewPager != null) {
			mViewPager = null;
		}
		mViewPager = (ViewPager) findViewById(R.id.image_slide_page);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewPager
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Fixes the pager height at 150 dip, converted to pixels for this device.
		params.height = ToolsUtil.dip2px(thisActivity, 150);
		mViewPager.setLayoutParams(params);
		// 清除小圆点的引用
		int length = page_count;
		if (mImageCircleViews != null) {
			mImageCircleViews = null;
		}
		mImageCircleViews = new ImageView[length];
		// 清除小圆点布局
		if (mImageCircleView != null) {
			mImageCircleView = null;
		}
		mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
		// Clears dots left from an earlier build so the row holds exactly one dot per page.
		mImageCircleView.removeAllViews();
		// 初始化当前适配器和小图标
		if (mSlideLayout != null) {
			mSlideLayout = null;
		}
		mSlideLayout = new DoctorSlideImageLayout(thisActivity, pageList);
		mSlideLayout.setCircleImageLayout(length);
		// 处理图片
		ArrayList<Parcelable> tmp = null;
		for (int i = 0; i < length; i++) {
			tmp = pageList.get(i);
			// Every page gets onDoctorClickListener, which expects the clicked view's tag to be a
			// DoctorInfo.
			mImagePageViewList.add(mSlideLayout.getSlideImageLayout(tmp,
					onDoctorClickListener));
			mImageCircleViews[i] = mSlideLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideLayout.getLinearLayout(
					mImageCircleViews[i], 10, 10));
		}
		// 设置滑动广告位初始值
		if (length <= 1) {
			mImageCircleView.setVisibility(View.GONE);
		} else {
			mImageCircleView.setVisibility(View.VISIBLE);
		}
		mViewPager.setAdapter(new SlideImageAdapter());
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
	}

	/**
	 * Shows the loading dialog and requests the doctors for cardType. Both outcomes hide the
	 * dialog, but only the finished path rebuilds the carousel.
	 */
	private void getHomeDoctors() {
		ParamMap param = new ParamMap();
		param.put("level", cardType);
		dialog.show();
		new CommAsyncTask(thisActivity, "getHomeDoctors",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onFinished(ParamMap res) {
						if (dialog != null) {
							dialog.hide();
						}

						// If status is not 1 or "data" is missing, dataList keeps its previous
						// contents and the carousel is still rebuilt from it; on a first load that
						// list is empty.
						if (res.getInt("status", 0) == 1) {
							Object[] datas = (Object[]) res.get("data");
							ParamMap tmp = null;
							DoctorInfo doctor = null;

							if (datas != null) {
								dataList.clear();
								for (int i = 0; i < datas.length; i++) {
									// Each entry is read as a map, and any missing field becomes
									// an empty string.
									tmp = (ParamMap) datas[i];
									doctor = new DoctorInfo();
									doctor.id = tmp.getString("_id", "");
									doctor.name = tmp.getString("name", "");
									doctor.title = tmp.getString("title", "");
									doctor.headImgUri = tmp.getString(
											"headimgurl", "");
									dataList.add(doctor);
								}
							}
						}

						updateDoctorView();
					}

					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
						// Shows the error text; the carousel is not built on this path.
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT)
								.show();
					}
				}).execute(param);
	}

	@Override
	public void onBackPressed() {
		// When this activity is hosted inside a parent activity, back handling goes to the parent
		// instead of closing this screen alone.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 获取卡价格
		if (cardInfo == null) {
			// Retries the price lookup on every resume until some reply has built cardInfo.
			getCardPrice(cardType);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			// Dismissed here so the dialog window does not outlive the activity.
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// Each note row and the clock row open WebTurnViewActivity with a fixed "url" and "title"
		// extra.
		case R.id.vip_card_yiliao_note_layout:
			intent = new Intent(thisActivity, WebTurnViewActivity.class);
			intent.putExtra("url",
					"http://open.vipcard.example/app/h5/unexpected");
			intent.putExtra("title", "意外医疗");
			startActivity(intent);
			break;
		case R.id.vip_card_shanghai_note_layout:
			intent = new Intent(thisActivity, WebTurnViewActivity.class);
			intent.putExtra("url", "http://open.vipcard.example/app/h5/accident");
			intent.putExtra("title", "意外伤害");
			startActivity(intent);
			break;
		case R.id.vip_card_mengzhen_note_layout:
			intent = new Intent(thisActivity, WebTurnViewActivity.class);
			intent.putExtra("url", "http://open.vipcard.example/app/h5/medical");
			intent.putExtra("title", "门诊医疗");
			startActivity(intent);
			break;
		case R.id.vip_card_zhuyuan_note_layout:
			intent = new Intent(thisActivity, WebTurnViewActivity.class);
			intent.putExtra("url",
					"http://open.vipcard.example/app/h5/hospitalization");
			intent.putExtra("title", "住院医疗");
			startActivity(intent);
			break;
		// The buy button and the doctor row both start the same bind-or-buy flow.
		case R.id.btn_vip_card_buy:
			go2BindOrBuyVipCard(cardType);
			break;
		case R.id.vip_card_detail_mine_doctor_layout:
			go2BindOrBuyVipCard(cardType);
			break;
		case R.id.vip_card_detail_mine_clock_layout:
			intent = new Intent(thisActivity, WebTurnViewActivity.class);
			intent.putExtra("url", "http://open.vipcard.example/app/h5/clockad");
			intent.putExtra("title", "专属时钟");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Reports RESULT_OK with an empty intent to whoever started this screen, then closes it.
	 */
	private void pageTurn() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	// login,buy
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes come from go2BindOrBuyVipCard: 0 is login and 1 is bind/buy. Cancelled
		// results and other codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Reads the stored user again and only continues to the buy step if login really
				// produced one.
				UserInfo user = ToolsUtil.getUserInfo(thisActivity);
				if (user != null) {
					go2BindOrBuyVipCard(cardType);
				}
				break;
			case 1:
				pageTurn();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * With no stored user it opens login for result 0, and a successful login comes back through
	 * onActivityResult into this method again. With a user but no usable price it shows a toast;
	 * otherwise it opens the bind screen for result 1.
	 */
	private void go2BindOrBuyVipCard(int level) {
		UserInfo user = ToolsUtil.getUserInfo(thisActivity);
		if (user == null) {
			Intent intent = new Intent(thisActivity, LoginActivity.class);
			startActivityForResult(intent, 0);
		} else {
			if (cardInfo == null || cardInfo.price == null
					|| cardInfo.price.length() == 0) {
				Toast.makeText(thisActivity, "价格参数丢失，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(thisActivity,
						VipCardBind2Activity.class);
				intent.putExtra("level", level);
				// If the price text is not an integer, the intent is sent without a payValue
				// extra.
				try {
					intent.putExtra("payValue", Integer.parseInt(cardInfo.price));
				} catch (Exception e) {
				}
				startActivityForResult(intent, 1);
			}
		}
	}

	private View.OnClickListener onDoctorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on the tag placed on each doctor view; tapping a padding slot passes that
			// empty DoctorInfo's id.
			DoctorInfo doctor = (DoctorInfo) v.getTag();
			Intent intent = new Intent(thisActivity, DoctorDetailActivity.class);
			intent.putExtra("doctorId", doctor.id);
			startActivity(intent);
		}
	};
}
