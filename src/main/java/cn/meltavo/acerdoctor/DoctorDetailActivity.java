/*
 * Shows one doctor's profile, a one-week duty row, satisfaction statistics and a set of action
 * buttons, filling them from intent extras and from remote calls. onCreate reads the extras, and
 * initView draws the week row first and then picks a loading path: fetch details by id, fetch the
 * signed-in user's own doctor, or show a passed DoctorInfo at once and refresh it. Each fetch
 * result replaces the shared doctor field and calls updateView, which reads curDayIndex (set while
 * drawing the week) to decide whether today's hours include the current hour. Rating taps change
 * score and request per-tag counts, and only the reply matching the current score is drawn. The
 * buttons either open other screens or finish with a result for the caller.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.DateUtil;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import java.util.Calendar;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 医生详情
 */
public class DoctorDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Three tappable sections that open other screens; the one held in wenzhengView is made
	 * visible by updateView only when doctor.type is "4", and invisible for any other non-empty
	 * type.
	 */
	private View menzhengView;
	private View wenzhengView;
	private View clockView;
	private TextView topTitle;
	private Button btnReturn;
	private TextView tuijianTv;

	// ------------------

	private CircleImageView logoIv;
	private TextView nameTv;
	private TextView departmentTv;
	private TextView basicCountTv;
	private Button btnAskDoctor;

	/**
	 * Row of family-doctor actions, hidden in initView and shown by updateView only when isFamily
	 * is true.
	 */
	private View mineOperView;
	private Button btnYuyue;
	private Button btnBuy;
	private Button btnConfirm;

	/**
	 * Created in onCreate before initView, because initView may start a fetch that shows it; the
	 * detail and my-doctor callbacks hide it, and onDestroy dismisses it.
	 */
	private LoadingDialog dialog;

	/**
	 * 是否是我的家庭医生
	 */
	private boolean isFamily = false;

	/**
	 * 医生Id
	 */
	private String doctorId;

	/**
	 * 医生信息
	 */
	private DoctorInfo doctor;

	// -----------------------
	private TextView manyi1Tv;
	private TextView manyi2Tv;
	private TextView manyi3Tv;

	/**
	 * Labels of the three rating tabs; the tapped tab gets its own fixed rgb color and the other
	 * two get the gray font color.
	 */
	private TextView manyi1NoteTv;
	private TextView manyi2NoteTv;
	private TextView manyi3NoteTv;

	/**
	 * Rating filter currently selected, set to 10, 8 or 6 by the tabs. evaluationStatistics2
	 * compares each reply against this field, so it must be assigned before the request is sent.
	 */
	private int score = 10;
	/**
	 * Six tag labels whose text depends on score: 10 and 6 fill all six, 8 fills only four and
	 * hides the third and sixth.
	 */
	private TextView count1Tv;
	private TextView count2Tv;
	private TextView count3Tv;
	private TextView count4Tv;
	private TextView count5Tv;
	private TextView count6Tv;

	// -----------------------
	private LinearLayout weekLayout;
	private TextView weekSelectTv;
	/**
	 * Day whose duty hours appear in weekSelectTv; it starts as today and is replaced by the
	 * Calendar tag of a tapped day, and it is compared by year, month and day only.
	 */
	private Calendar selectDay;
	/**
	 * Set to the current time once in initView and not reassigned here, so every redraw builds its
	 * week from the same day and marks that day as today.
	 */
	private Calendar curWeekDay;
	/**
	 * Last week array drawn by updateWeekView2; updateSelectWeekDayNote searches it to find the
	 * index of selectDay.
	 */
	private Calendar[] mWeekValue;

	/**
	 * Taken from the "isSelect" extra; outside family mode it shows the confirm button instead of
	 * the buy button.
	 */
	private boolean isSelect = false;

	/**
	 * 当前日期在一周中的索引
	 */
	private int curDayIndex = 0;

	/**
	 * Shared by all seven day cells; the cell's tag holds its Calendar, so a tap stores that day,
	 * refreshes the hours note and rebuilds the row so the green highlight moves to it.
	 */
	View.OnClickListener weekItemOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectDay = (Calendar) v.getTag();
			updateSelectWeekDayNote();
			updateWeekView();
		}
	};

	/**
	 * Reads the extras "isSelect", "isFamily", "doctor" and "doctorId" before initView, because
	 * initView chooses its title, buttons and loading path from them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail);

		menzhengView = findViewById(R.id.doctor_detail_wuxian_mengzheng_layout);
		clockView = findViewById(R.id.doctor_detail_mine_clock_layout);
		wenzhengView = findViewById(R.id.doctor_detail_wuxian_wenzheng_layout);
		tuijianTv = (TextView) findViewById(R.id.doctor_detail_tuijian);

		menzhengView.setOnClickListener(this);
		clockView.setOnClickListener(this);
		wenzhengView.setOnClickListener(this);
		findViewById(R.id.doctor_detail_tuijian_layout).setOnClickListener(this);

		// -------------------

		Bundle bundle = this.getIntent().getExtras();
		// Without extras all flags stay false and doctor and doctorId stay null, which makes
		// initView load the user's own doctor.
		if (bundle != null) {
			isSelect = bundle.getBoolean("isSelect", false);
			isFamily = bundle.getBoolean("isFamily", false);
			doctor = (DoctorInfo) bundle.get("doctor");
			doctorId = bundle.getString("doctorId");
		}

		// Must exist before initView runs, since getDoctorDetail and getMyDoctor call
		// dialog.show() straight away.
		dialog = new LoadingDialog(this);
		initView();
	}

	/**
	 * Binds views and listeners, hides every action button until the doctor is known, draws the
	 * week, and then starts the loading path that matches the extras.
	 */
	private void initView() {

		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);

		if (isFamily) {
			topTitle.setText("我的家庭医生");
		} else {
			topTitle.setText("医生详情");
		}

		// ------
		logoIv = (CircleImageView) findViewById(R.id.doctor_detail_logo);
		nameTv = (TextView) findViewById(R.id.doctor_detail_name);
		departmentTv = (TextView) findViewById(R.id.doctor_detail_department);
		basicCountTv = (TextView) findViewById(R.id.doctor_detail_basicCount);

		mineOperView = findViewById(R.id.doctor_detail_mine_oper_layout);
		btnYuyue = (Button) findViewById(R.id.btn_ask_yuyue_doctor);
		btnBuy = (Button) findViewById(R.id.btn_ask_buy_now_doctor);
		btnConfirm = (Button) findViewById(R.id.btn_ask_confirm_doctor);
		btnAskDoctor = (Button) findViewById(R.id.btn_ask_now_doctor);

		btnAskDoctor.setOnClickListener(this);
		btnYuyue.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		// Hidden here so no action is offered before updateView has a doctor and picks the set for
		// family, select or plain mode.
		mineOperView.setVisibility(View.GONE);
		btnBuy.setVisibility(View.GONE);
		btnConfirm.setVisibility(View.GONE);

		// -------------------------------------------------

		manyi1Tv = (TextView) findViewById(R.id.doctor_detail_manyi_feichang_progress);
		manyi2Tv = (TextView) findViewById(R.id.doctor_detail_manyi_yiban_progress);
		manyi3Tv = (TextView) findViewById(R.id.doctor_detail_manyi_buman_progress);

		manyi1NoteTv = (TextView) findViewById(R.id.manyi_1_note_tv);
		findViewById(R.id.manyi_1_layout).setOnClickListener(this);
		manyi2NoteTv = (TextView) findViewById(R.id.manyi_2_note_tv);
		findViewById(R.id.manyi_2_layout).setOnClickListener(this);
		manyi3NoteTv = (TextView) findViewById(R.id.manyi_3_note_tv);
		findViewById(R.id.manyi_3_layout).setOnClickListener(this);

		count1Tv = (TextView) findViewById(R.id.doctor_detail_zhuanye_count);
		count2Tv = (TextView) findViewById(R.id.doctor_detail_huifu_count);
		count3Tv = (TextView) findViewById(R.id.doctor_detail_taidu_count);
		count4Tv = (TextView) findViewById(R.id.doctor_detail_jingye_count);
		count5Tv = (TextView) findViewById(R.id.doctor_detail_bangzhu_count);
		count6Tv = (TextView) findViewById(R.id.doctor_detail_qingchu_count);

		// --------------------------------------------------
		weekLayout = (LinearLayout) findViewById(R.id.doctor_detail_week_zhiban_layout);
		weekSelectTv = (TextView) findViewById(R.id.doctor_detail_week_zhiban_time_select_tv);

		// Starting on today means the first hours note, written once the doctor arrives, shows
		// today's duty time.
		selectDay = Calendar.getInstance();

		curWeekDay = Calendar.getInstance();

		// Highlights the first tab to match the default score of 10 used by the first statistics
		// request.
		manyi1NoteTv.setTextColor(Color.rgb(0xd4, 0x30, 0x49));
		manyi2NoteTv.setTextColor(res.getColor(R.color.font_gray));
		manyi3NoteTv.setTextColor(res.getColor(R.color.font_gray));

		// -------------------------------------------

		// Built before updateView below, whose online check and schedule note read the week.
		updateWeekView();

		// Example: an extra doctorId of "12" with no doctor object fetches details and both
		// statistics for "12"; the screen stays empty until the detail reply calls updateView.
		if (doctor == null && doctorId != null && doctorId.length() != 0) {
			getDoctorDetail(doctorId);

			evaluationStatistics1(doctorId);
			score = 10;
			evaluationStatistics2(doctorId, score);
		} else if (doctor == null) {
			getMyDoctor();
		} else {
			// A passed doctor is drawn at once by updateView below and then replaced by the fresh
			// DoctorInfo when getDoctorDetail replies.
			doctorId = doctor.id;
			getDoctorDetail(doctorId);

			evaluationStatistics1(doctorId);
			score = 10;
			evaluationStatistics2(doctorId, score);

			// Placeholder zero counts for the score-10 tags, shown until the evaluationStatistics2
			// reply overwrites them.
			count1Tv.setText("非常专业(0)");
			count2Tv.setText("回复很及时(0)");
			count3Tv.setText("态度非常好(0)");
			count4Tv.setText("非常敬业(0)");
			count5Tv.setText("意见很有帮助(0)");
			count6Tv.setText("非常清楚(0)");

			updateView();
		}
	}

	// ------------------------------------------------------------
	private void updateWeekView() {
		// Rebuilds the row from a newly inflated layout on each call instead of updating the old
		// cells, so the previous row is removed first.
		weekLayout.removeAllViews();
		LayoutInflater inflate = LayoutInflater.from(thisActivity);
		View dayView = inflate.inflate(
				R.layout.thermograph_new_chart_detail_week, null);

		// The week array comes from DateUtil.getWeekDaysBySetDay(curWeekDay), and its order
		// decides which cell and which doctor time fields each day maps to.
		updateWeekView2(dayView, DateUtil.getWeekDaysBySetDay(curWeekDay));

		weekLayout.addView(dayView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * 更新周信息显示
	 */
	private void updateWeekView2(View view, Calendar[] weekValue) {
		// Stored so that updateSelectWeekDayNote can find the selected day's index without
		// rebuilding the week.
		mWeekValue = weekValue;

		TextView week7v = (TextView) view.findViewById(R.id.week_zhouri_tv);
		TextView week1v = (TextView) view.findViewById(R.id.week_zhouyi_tv);
		TextView week2v = (TextView) view.findViewById(R.id.week_zhouer_tv);
		TextView week3v = (TextView) view.findViewById(R.id.week_zhousan_tv);
		TextView week4v = (TextView) view.findViewById(R.id.week_zhousi_tv);
		TextView week5v = (TextView) view.findViewById(R.id.week_zhouwu_tv);
		TextView week6v = (TextView) view.findViewById(R.id.week_zhouliu_tv);

		// Element 0 goes to the cell with id week_zhouri_tv and elements 1 to 6 to week1v to
		// week6v. Today gets a gray circle when it is also selected and a blue one when it is not;
		// another selected day gets a green circle; every other day has no background and gray
		// text.
		for (int i = 0; i < weekValue.length; i++) {
			switch (i) {
				case 0:
					if (isSameDate(curWeekDay, weekValue[i])) {
						// 今天
						if (isSameDate(curWeekDay, selectDay)) {
							// 选中
							week7v.setBackgroundResource(R.drawable.circle_gray_textview);
							week7v.setTextColor(res.getColor(R.color.wihte));
						} else {
							week7v.setBackgroundResource(R.drawable.circle_blue_textview);
							week7v.setTextColor(res.getColor(R.color.wihte));
						}
						// Records where today sits in the array; getIsOnline reads this index, so
						// the week must be drawn before updateView checks online status. If today
						// is not in the array, the earlier value, starting at 0, is kept.
						curDayIndex = i;
					} else if (isSameDate(selectDay, weekValue[i])) {
						// 在一周中（选中的日期）
						// 选中
						week7v.setBackgroundResource(R.drawable.circle_green_textview);
						week7v.setTextColor(res.getColor(R.color.wihte));
					} else {
						week7v.setBackgroundResource(R.color.no_color);
						week7v.setTextColor(res.getColor(R.color.font_gray));
					}
					// Shows only the day of the month, and the tag carries the full Calendar that
					// weekItemOnClick reads back.
					week7v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
					week7v.setTag(weekValue[i]);
					week7v.setOnClickListener(weekItemOnClick);
					break;
				case 1:
					if (isSameDate(curWeekDay, weekValue[i])) {
						// 今天
						if (isSameDate(curWeekDay, selectDay)) {
							// 选中
							week1v.setBackgroundResource(R.drawable.circle_gray_textview);
							week1v.setTextColor(res.getColor(R.color.wihte));
						} else {
							week1v.setBackgroundResource(R.drawable.circle_blue_textview);
							week1v.setTextColor(res.getColor(R.color.wihte));
						}
						curDayIndex = i;
					} else if (isSameDate(selectDay, weekValue[i])) {
						// 在一周中（选中的日期）
						// 选中
						week1v.setBackgroundResource(R.drawable.circle_green_textview);
						week1v.setTextColor(res.getColor(R.color.wihte));
					} else {
						week1v.setBackgroundResource(R.color.no_color);
						week1v.setTextColor(res.getColor(R.color.font_gray));
					}
					week1v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
					week1v.setTag(weekValue[i]);
					week1v.setOnClickListener(weekItemOnClick);
					break;
				case 2:
					if (isSameDate(curWeekDay, weekValue[i])) {
						// 今天
						if (isSameDate(curWeekDay, selectDay)) {
							// 选中
							week2v.setBackgroundResource(R.drawable.circle_gray_textview);
							week2v.setTextColor(res.getColor(R.color.wihte));
						} else {
							week2v.setBackgroundResource(R.drawable.circle_blue_textview);
							week2v.setTextColor(res.getColor(R.color.wihte));
						}
						curDayIndex = i;
					} else if (isSameDate(selectDay, weekValue[i])) {
						// 在一周中（选中的日期）
						// 选中
						week2v.setBackgroundResource(R.drawable.circle_green_textview);
						week2v.setTextColor(res.getColor(R.color.wihte));
					} else {
						week2v.setBackgroundResource(R.color.no_color);
						week2v.setTextColor(res.getColor(R.color.font_gray));
					}
					week2v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
					week2v.setTag(weekValue[i]);
					week2v.setOnClickListener(weekItemOnClick);
					break;
				case 3:
					if (isSameDate(curWeekDay, weekValue[i])) {
						// 今天
						if (isSameDate(curWeekDay, selectDay)) {
							// 选中
							week3v.setBackgroundResource(R.drawable.circle_gray_textview);
							week3v.setTextColor(res.getColor(R.color.wihte));
						} else {
							week3v.setBackgroundResource(R.drawable.circle_blue_textview);
							week3v.setTextColor(res.getColor(R.color.wihte));
						}
						curDayIndex = i;
					} else if (isSameDate(selectDay, weekValue[i])) {
						// 在一周中（选中的日期）
						// 选中
						week3v.setBackgroundResource(R.drawable.circle_green_textview);
						week3v.setTextColor(res.getColor(R.color.wihte));
					} else {
						week3v.setBackgroundResource(R.color.no_color);
						week3v.setTextColor(res.getColor(R.color.font_gray));
					}
					week3v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
					week3v.setTag(weekValue[i]);
					week3v.setOnClickListener(weekItemOnClick);
					break;
				case 4:
					if (isSameDate(curWeekDay, weekValue[i])) {
						// 今天
						if (isSameDate(curWeekDay, selectDay)) {
							// 选中
							week4v.setBackgroundResource(R.drawable.circle_gray_textview);
							week4v.setTextColor(res.getColor(R.color.wihte));
						} else {
							week4v.setBackgroundResource(R.drawable.circle_blue_textview);
							week4v.setTextColor(res.getColor(R.color.wihte));
						}
						curDayIndex = i;
					} else if (isSameDate(selectDay, weekValue[i])) {
						// 在一周中（选中的日期）
						// 选中
						week4v.setBackgroundResource(R.drawable.circle_green_textview);
						week4v.setTextColor(res.getColor(R.color.wihte));
					} else {
						week4v.setBackgroundResource(R.color.no_color);
						week4v.setTextColor(res.getColor(R.color.font_gray));
					}
					week4v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
					week4v.setTag(weekValue[i]);
					week4v.setOnClickListener(weekItemOnClick);
					break;
				case 5:
					if (isSameDate(curWeekDay, weekValue[i])) {
						// 今天
						if (isSameDate(curWeekDay, selectDay)) {
							// 选中
							week5v.setBackgroundResource(R.drawable.circle_gray_textview);
							week5v.setTextColor(res.getColor(R.color.wihte));
						} else {
							week5v.setBackgroundResource(R.drawable.circle_blue_textview);
							week5v.setTextColor(res.getColor(R.color.wihte));
						}
						curDayIndex = i;
					} else if (isSameDate(selectDay, weekValue[i])) {
						// 在一周中（选中的日期）
						// 选中
						week5v.setBackgroundResource(R.drawable.circle_green_textview);
						week5v.setTextColor(res.getColor(R.color.wihte));
					} else {
						week5v.setBackgroundResource(R.color.no_color);
						week5v.setTextColor(res.getColor(R.color.font_gray));
					}
					week5v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
					week5v.setTag(weekValue[i]);
					week5v.setOnClickListener(weekItemOnClick);
					break;
				case 6:
					if (isSameDate(curWeekDay, weekValue[i])) {
						// 今天
						if (isSameDate(curWeekDay, selectDay)) {
							// 选中
							week6v.setBackgroundResource(R.drawable.circle_gray_textview);
							week6v.setTextColor(res.getColor(R.color.wihte));
						} else {
							week6v.setBackgroundResource(R.drawable.circle_blue_textview);
							week6v.setTextColor(res.getColor(R.color.wihte));
						}
						curDayIndex = i;
					} else if (isSameDate(selectDay, weekValue[i])) {
						// 在一周中（选中的日期）
						// 选中
						week6v.setBackgroundResource(R.drawable.circle_green_textview);
						week6v.setTextColor(res.getColor(R.color.wihte));
					} else {
						week6v.setBackgroundResource(R.color.no_color);
						week6v.setTextColor(res.getColor(R.color.font_gray));
					}
					week6v.setText(weekValue[i].get(Calendar.DAY_OF_MONTH) + "");
					week6v.setTag(weekValue[i]);
					week6v.setOnClickListener(weekItemOnClick);
					break;
			}

		}
	}

	/**
	 * 更新选择星期值班时间提示信息
	 */
	private void updateSelectWeekDayNote() {
		// 医生信息未加载时不更新
		if (mWeekValue != null && doctor != null) {
			// Finds the selected day's index in the drawn week and writes that day's hours.
			// Example: with the selection at index 1, startTime1 = 8 and endTime1 = 12, the text
			// becomes "8:00-12:00". If the selected day is not in the week, the text is left as it
			// was.
			for (int i = 0; i < mWeekValue.length; i++) {
				Calendar itemCal = mWeekValue[i];
				if (isSameDate(itemCal, selectDay)) {
					switch (i) {
						case 0:
							// A value of 100 in either the start or the end field clears the text
							// instead of showing a range; index 0 reads the startTime7 and
							// endTime7 pair.
							if (doctor.startTime7 != 100
									&& doctor.endTime7 != 100) {
								weekSelectTv.setText(doctor.startTime7 + ":00"
										+ "-" + doctor.endTime7 + ":00");
							} else {
								weekSelectTv.setText("");
							}
							break;
						case 1:
							if (doctor.startTime1 != 100
									&& doctor.endTime1 != 100) {
								weekSelectTv.setText(doctor.startTime1 + ":00"
										+ "-" + doctor.endTime1 + ":00");
							} else {
								weekSelectTv.setText("");
							}
							break;
						case 2:
							if (doctor.startTime2 != 100
									&& doctor.endTime2 != 100) {
								weekSelectTv.setText(doctor.startTime2 + ":00"
										+ "-" + doctor.endTime2 + ":00");
							} else {
								weekSelectTv.setText("");
							}
							break;
						case 3:
							if (doctor.startTime3 != 100
									&& doctor.endTime3 != 100) {
								weekSelectTv.setText(doctor.startTime3 + ":00"
										+ "-" + doctor.endTime3 + ":00");
							} else {
								weekSelectTv.setText("");
							}
							break;
						case 4:
							if (doctor.startTime4 != 100
									&& doctor.endTime4 != 100) {
								weekSelectTv.setText(doctor.startTime4 + ":00"
										+ "-" + doctor.endTime4 + ":00");
							} else {
								weekSelectTv.setText("");
							}
							break;
						case 5:
							if (doctor.startTime5 != 100
									&& doctor.endTime5 != 100) {
								weekSelectTv.setText(doctor.startTime5 + ":00"
										+ "-" + doctor.endTime5 + ":00");
							} else {
								weekSelectTv.setText("");
							}
							break;
						case 6:
							if (doctor.startTime6 != 100
									&& doctor.endTime6 != 100) {
								weekSelectTv.setText(doctor.startTime6 + ":00"
										+ "-" + doctor.endTime6 + ":00");
							} else {
								weekSelectTv.setText("");
							}
							break;
					}
					// Stops at the first matching day, since the dates in one week differ.
					break;
				}

			}
		}
	}

	/**
	 * Compares calendar dates only and ignores the time of day, so two instances taken at
	 * different moments of the same day match; both arguments must be non-null.
	 */
	private boolean isSameDate(Calendar cal1, Calendar cal2) {
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
				.get(Calendar.DAY_OF_MONTH);
	}

	// -----------------------------------------------------

	private void updateView() {
		// Does nothing until a doctor is loaded, and is called again after each fetch, so every
		// field here is rewritten from the latest DoctorInfo.
		if (doctor != null) {

			// Refreshes the hours note now that doctor times exist, because taps made before
			// loading were skipped by the null check there.
			updateSelectWeekDayNote();

			// 加载头像
			if (doctor.headImgUri != null && doctor.headImgUri.length() != 0) {
				// Loads the head image through the xUtils image loader at a 120 by 120 size;
				// cancel, error and finish callbacks do nothing, so a failed load keeps the
				// current image.
				ImageOptions imageOptions = new ImageOptions.Builder()
						.setIgnoreGif(false).setSize(120, 120).build();

				x.image().loadDrawable(doctor.headImgUri, imageOptions,
						new Callback.CommonCallback<Drawable>() {

							@Override
							public void onCancelled(Callback.CancelledException cex) {
							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
							}

							@Override
							public void onFinished() {
							}

							@Override
							public void onSuccess(Drawable result) {
								if (result != null) {
									logoIv.setImageDrawable(result);
								}
							}

						});
			}

			nameTv.setText(doctor.name);
			departmentTv.setText(doctor.title);
			// Renders the served count in red through an HTML font tag, for example "已服务过<font
			// color="red">35</font>人".
			basicCountTv.setText(Html.fromHtml("已服务过<font color=\"red\">"
					+ doctor.basicCount + "</font>人"));

			// An empty or null type leaves the section's visibility unchanged.
			if (doctor.type != null && doctor.type.length() != 0) {
				// 显示文字问诊的医生提示信息
				if (doctor.type.equals("4")) {
					wenzhengView.setVisibility(View.VISIBLE);
				} else {
					wenzhengView.setVisibility(View.INVISIBLE);
				}
			}

			tuijianTv.setText(doctor.name + "医生推荐");

			// Plain mode shows ask plus either confirm (when isSelect) or buy; family mode shows
			// the family row and ask, enables ask only during today's hours, and shows the
			// text-consult button only for type "4".
			if (!isFamily) {
				// 非家庭医生
				mineOperView.setVisibility(View.GONE);
				btnAskDoctor.setVisibility(View.VISIBLE);
				btnYuyue.setVisibility(View.GONE);
				if (this.isSelect) {
					// 选择医生
					btnBuy.setVisibility(View.GONE);
					btnConfirm.setVisibility(View.VISIBLE);
				} else {
					btnBuy.setVisibility(View.VISIBLE);
					btnConfirm.setVisibility(View.GONE);
				}
			} else {
				// 家庭医生
				mineOperView.setVisibility(View.VISIBLE);
				btnAskDoctor.setVisibility(View.VISIBLE);
				// Uses curDayIndex from the last week drawing, together with the current hour, to
				// decide whether asking is allowed now.
				if (getIsOnline()) {
					// 在线状态
					btnAskDoctor.setEnabled(true);
				} else {
					btnAskDoctor.setEnabled(false);
				}
				if (doctor.type.equals("4")) {
					// 显示文字问诊的医生提示信息
					btnYuyue.setVisibility(View.VISIBLE);
				} else {
					btnYuyue.setVisibility(View.GONE);
				}
				btnBuy.setVisibility(View.GONE);
				btnConfirm.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 是否在线
	 *
	 * @return
	 */
	private boolean getIsOnline() {
		// Returns false when no doctor is loaded, when today's start or end is 100, or when the
		// hour is outside the range. Both ends are inclusive: with startTime3 = 9 and endTime3 =
		// 17, hour 17 counts as online and hour 18 does not.
		boolean isOnline = false;

		if (doctor != null) {
			Calendar cur = Calendar.getInstance();
			int hour;

			// Index 0 is checked against startTime7 and endTime7, and indexes 1 to 6 against
			// startTime1 to startTime6, the same mapping the hours note uses.
			switch (curDayIndex) {
				case 0:
					// 周日
					if (doctor.startTime7 != 100 && doctor.endTime7 != 100) {
						hour = cur.get(Calendar.HOUR_OF_DAY);
						if (doctor.startTime7 <= hour
								&& hour <= doctor.endTime7) {
							isOnline = true;
						}
					}
					break;
				case 1:
					// 周一
					if (doctor.startTime1 != 100 && doctor.endTime1 != 100) {
						hour = cur.get(Calendar.HOUR_OF_DAY);
						if (doctor.startTime1 <= hour
								&& hour <= doctor.endTime1) {
							isOnline = true;
						}
					}
					break;
				case 2:
					// 周二
					if (doctor.startTime2 != 100 && doctor.endTime2 != 100) {
						hour = cur.get(Calendar.HOUR_OF_DAY);
						if (doctor.startTime2 <= hour
								&& hour <= doctor.endTime2) {
							isOnline = true;
						}
					}
					break;
				case 3:
					// 周三
					if (doctor.startTime3 != 100 && doctor.endTime3 != 100) {
						hour = cur.get(Calendar.HOUR_OF_DAY);
						if (doctor.startTime3 <= hour
								&& hour <= doctor.endTime3) {
							isOnline = true;
						}
					}
					break;
				case 4:
					// 周四
					if (doctor.startTime4 != 100 && doctor.endTime4 != 100) {
						hour = cur.get(Calendar.HOUR_OF_DAY);
						if (doctor.startTime4 <= hour
								&& hour <= doctor.endTime4) {
							isOnline = true;
						}
					}
					break;
				case 5:
					// 周五
					if (doctor.startTime5 != 100 && doctor.endTime5 != 100) {
						hour = cur.get(Calendar.HOUR_OF_DAY);
						if (doctor.startTime5 <= hour
								&& hour <= doctor.endTime5) {
							isOnline = true;
						}
					}
					break;
				case 6:
					// 周六
					if (doctor.startTime6 != 100 && doctor.endTime6 != 100) {
						hour = cur.get(Calendar.HOUR_OF_DAY);
						if (doctor.startTime6 <= hour
								&& hour <= doctor.endTime6) {
							isOnline = true;
						}
					}
					break;
			}
		}

		return isOnline;
	}

	// -----------------------------------------------------
	// 获取数据

	/**
	 * 获取医生详情
	 *
	 * @param doctorId
	 */
	private void getDoctorDetail(final String doctorId) {
		// Shows the loading dialog and requests "getDoctorDetail" for the given id; on success it
		// builds a new DoctorInfo from the reply and redraws.
		ParamMap params = new ParamMap();
		params.put("doctorId", doctorId);
		dialog.show();
		new CommAsyncTask(thisActivity, "getDoctorDetail",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						if (dialog != null) {
							dialog.hide();
						}
						// A null reply only hides the dialog, so any doctor already shown stays on
						// screen.
						if (param != null) {
							// A fresh object replaces the shared field instead of being merged, so
							// values present only in a passed-in doctor are dropped.
							doctor = new DoctorInfo();
							doctor.loadFromServerData(param);

							updateView();
						}
					}

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
						// Shows the error text from the remote task as a short toast after hiding
						// the dialog.
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT)
								.show();
					}
				}).execute(params);
	}

	/**
	 * 获取我的医生
	 */
	private void getMyDoctor() {
		// Requests "getMyDoctor" with the userId from ToolsUtil.getUserInfo; the statistics
		// requests wait for this reply because they need the doctor's id.
		ParamMap params = new ParamMap();
		params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
		dialog.show();
		new CommAsyncTask(thisActivity, "getMyDoctor",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						if (dialog != null) {
							dialog.hide();
						}
						if (param != null) {
							doctor = new DoctorInfo();
							doctor.loadFromServerData(param);

							// Stores the id before the statistics calls and before the rating tab
							// clicks use it, since no id was passed in this path.
							doctorId = doctor.id;

							evaluationStatistics1(doctorId);
							evaluationStatistics2(doctorId, score);

							updateView();
						}
					}

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT)
								.show();
					}
				}).execute(params);
	}

	/**
	 * Requests the overall satisfaction split and writes it into the three progress labels; the
	 * reply is used only when its "status" is 1.
	 */
	private void evaluationStatistics1(String doctorId) {
		ParamMap params = new ParamMap();
		params.put("doctorId", doctorId);
		new CommAsyncTask(thisActivity, "evaluationStatistics",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						if (param != null) {
							int status = param.getInt("status", 0);
							if (status == 1) {
								String satisfied = param.getString("satisfied",
										"");
								String dissatisfied = param.getString(
										"dissatisfied", "");
								String pleased = param.getString("pleased", "");

								// Any "NaN" in a served value becomes "0", and a missing key
								// becomes an empty label.
								manyi1Tv.setText(satisfied.replace("NaN", "0"));
								manyi2Tv.setText(pleased.replace("NaN", "0"));
								manyi3Tv.setText(dissatisfied.replace("NaN", "0"));
							}
						}
					}

					@Override
					public boolean onPre() {
						return true;
					}

					// Errors are ignored, so the labels keep their layout values.
					@Override
					public void onError(String err) {

					}
				}).execute(params);
	}

	/**
	 * Requests per-tag counts for one rating; tmpScore is captured so the reply can be checked
	 * against the tab that is current when it arrives.
	 */
	private void evaluationStatistics2(final String doctorId,
									   final int tmpScore) {
		ParamMap params = new ParamMap();
		params.put("doctorId", doctorId);
		params.put("score", tmpScore);
		new CommAsyncTask(thisActivity, "evaluationStatistics",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						if (param != null) {
							int status = param.getInt("status", 0);
							// 只处理当前选中评分的结果
							if (status == 1 && tmpScore == score) {
								switch (tmpScore) {
									case 6:
										// “不满意” 加载评价
										count3Tv.setVisibility(View.VISIBLE);
										count6Tv.setVisibility(View.VISIBLE);
										count1Tv.setText("感觉不专业("
												+ param.getString("感觉不专业", "0") + ")");
										count2Tv.setText("不友好("
												+ param.getString("不友好", "0") + ")");
										count3Tv.setText("完全听不懂("
												+ param.getString("完全听不懂", "0") + ")");
										count4Tv.setText("没有帮助("
												+ param.getString("没有帮助", "0") + ")");
										count5Tv.setText("等好久没回复("
												+ param.getString("等好久没回复", "0") + ")");
										count6Tv.setText("不细致("
												+ param.getString("不细致", "0") + ")");
										break;
									case 8:
										// “一般” 加载期望值
										count3Tv.setVisibility(View.INVISIBLE);
										count6Tv.setVisibility(View.INVISIBLE);
										count1Tv.setText("希望更热情("
												+ param.getString("希望更热情", "0") + ")");
										count2Tv.setText("希望讲解更透彻("
												+ param.getString("希望讲解更透彻", "0") + ")");
										count4Tv.setText("希望回复更快("
												+ param.getString("希望回复更快", "0") + ")");
										count5Tv.setText("希望更细致("
												+ param.getString("希望更细致", "0") + ")");
										break;
									case 10:
										// “满意” 加载评价
										count3Tv.setVisibility(View.VISIBLE);
										count6Tv.setVisibility(View.VISIBLE);
										count1Tv.setText("非常专业("
												+ param.getString("非常专业", "0") + ")");
										count2Tv.setText("回复很及时("
												+ param.getString("回复很及时", "0") + ")");
										count3Tv.setText("态度非常好("
												+ param.getString("态度非常好", "0") + ")");
										count4Tv.setText("非常敬业("
												+ param.getString("非常敬业", "0") + ")");
										count5Tv.setText("意见很有帮助("
												+ param.getString("意见很有帮助", "0") + ")");
										count6Tv.setText("非常清楚("
												+ param.getString("非常清楚", "0") + ")");
										break;
								}
							}
						}
					}

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {

					}
				}).execute(params);
	}

	// -----------------------------------------------------

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it does not outlive the activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When hosted inside a parent activity, the back press is forwarded to the parent so the
		// parent handles navigation.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	// --------------------------------------

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sent back by pageTurn; the code here sets it only to 0.
	 */
	private int turnType = 0;

	// 页面跳转
	private void pageTurn() {
		// Finishes with RESULT_OK and the "turnType" extra so the caller can decide where to go
		// next.
		Intent intent = new Intent();
		intent.putExtra("turnType", turnType);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 确定选择医生
	 */
	private void pageSelectDoctorTurn() {
		// Returns the loaded doctor to the caller under the "doctor" extra; before loading it only
		// shows a toast and the screen stays open.
		if (doctor != null) {
			Intent intent = new Intent();
			intent.putExtra("doctor", doctor);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(thisActivity, "正在更新医生数据，稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Ask and buy need a signed-in user: when ToolsUtil.getUserInfo returns null, the login
		// screen opens and the tap goes no further.
		if ((v.getId() == R.id.btn_ask_now_doctor || v.getId() == R.id.btn_ask_buy_now_doctor)
				&& ToolsUtil.getUserInfo(thisActivity) == null) {
			startActivity(new Intent(thisActivity, LoginActivity.class));
			return;
		}
		switch (v.getId()) {
			// Each tab recolors the three labels, sets score first and then requests its counts,
			// so the reply guard in evaluationStatistics2 accepts only this request.
			case R.id.manyi_1_layout:
				manyi1NoteTv.setTextColor(Color.rgb(0xd4, 0x30, 0x49));
				manyi2NoteTv.setTextColor(res.getColor(R.color.font_gray));
				manyi3NoteTv.setTextColor(res.getColor(R.color.font_gray));

				score = 10;
				evaluationStatistics2(doctorId, score);
				break;
			case R.id.manyi_2_layout:
				manyi1NoteTv.setTextColor(res.getColor(R.color.font_gray));
				manyi2NoteTv.setTextColor(Color.rgb(0x7b, 0x57, 0xbb));
				manyi3NoteTv.setTextColor(res.getColor(R.color.font_gray));

				score = 8;
				evaluationStatistics2(doctorId, score);
				break;
			case R.id.manyi_3_layout:
				manyi1NoteTv.setTextColor(res.getColor(R.color.font_gray));
				manyi2NoteTv.setTextColor(res.getColor(R.color.font_gray));
				manyi3NoteTv.setTextColor(Color.rgb(0xb5, 0xc0, 0x50));

				score = 6;
				evaluationStatistics2(doctorId, score);
				break;
			// These three sections open their screens with no extras.
			case R.id.doctor_detail_wuxian_mengzheng_layout:
				// 无限问诊
				Intent intent = new Intent(thisActivity,
						WuXianWenZhengActivity.class);
				thisActivity.startActivity(intent);
				break;
			case R.id.doctor_detail_mine_clock_layout:
				// 专享钟点
				intent = new Intent(thisActivity,
						ExclusiveClockDetailActivity.class);
				thisActivity.startActivity(intent);
				break;
			case R.id.doctor_detail_wuxian_wenzheng_layout:
				// 无限加号
				intent = new Intent(thisActivity, WuXianJiaHaoActivity.class);
				thisActivity.startActivity(intent);
				break;
			case R.id.doctor_detail_tuijian_layout:
				// 推荐
				this.turnType = 0;
				this.pageTurn();
				break;
			case R.id.btn_ask_yuyue_doctor:
				// 文字问诊
				if (doctor != null) {
					intent = new Intent(thisActivity,
							DoctorDetailWenZhengActivity.class);
					intent.putExtra("doctor", doctor);
					thisActivity.startActivity(intent);
				} else {
					Toast.makeText(thisActivity, "医生信息丢失,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_ask_now_doctor:
				// Repeats the online check at tap time, so a button enabled earlier still refuses
				// once today's hours have passed.
				if (this.getIsOnline()) {
					intent = new Intent(thisActivity, AskDoctorChatActivity.class);
					startActivity(intent);

				} else {
					Toast.makeText(thisActivity, "您的家庭医生不在线，可咨询平台医生",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_ask_buy_now_doctor:
				// 立即购买
				intent = new Intent(thisActivity,
						DoctorDetailPayInfoActivity.class);
				// Passes the doctor field as it is, which holds null if the detail reply has not
				// arrived yet.
				intent.putExtra("doctor", doctor);

				thisActivity.startActivity(intent);
				break;
			case R.id.btn_ask_confirm_doctor:
				// 选择该医生
				pageSelectDoctorTurn();
				break;
			case R.id.btn_back:
				// Goes through onBackPressed so a parent activity, if any, handles it.
				this.onBackPressed();
				break;

			default:
				break;
		}
	}
}
