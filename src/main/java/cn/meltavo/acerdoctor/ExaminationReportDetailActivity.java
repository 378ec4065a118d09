/*
 * Shows one child health-examination report in read-only text fields. onCreate takes the report
 * passed as the "reportInfo" intent extra and the user record from ToolsUtil.getUserInfo, then
 * initView binds every field and fills it. Sex and birthday come from the user record and all
 * other lines come from the report. Nothing is fetched or edited here. The back button and the
 * system back key both go through onBackPressed, which hands the event to a parent activity when
 * one hosts this screen.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.ExaminationReport;
import cn.meltavo.acerdoctor.vo.UserInfo;

/**
 * 体检详情
 * 
 */
public class ExaminationReportDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView topTitle;
	private Button btnReturn;
	private TextView sexTv, heightTv, weightTv, birthdayTv ,
			feedingPatternTv,feedingTimesTv, feedingNumTv, complementaryTv, fecalTimesTv, colorTv,
			shapeTv, teethTv, sleepTv, perceptionTv, languageTv, sportsTv, communicationTv,
			performanceTv, abilityTv, actionTv, adviceTv;
	
	/**
	 * Report handed in by the caller. It stays null when the intent has no extras or no
	 * "reportInfo" entry, and then every field keeps whatever the layout shows.
	 */
	private ExaminationReport reportInfo;
	/**
	 * Locally stored user record, read once in onCreate. It supplies the sex and birthday lines
	 * rather than the report.
	 */
	private UserInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.examination_report_detail);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra is read with a plain cast, so the caller must put an ExaminationReport
			// under this key or the cast throws.
			reportInfo = (ExaminationReport)bundle.get("reportInfo");
		}
		// Loaded before initView because initView reads info.sex and info.birthday.
		info = ToolsUtil.getUserInfo(thisActivity);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(Button.VISIBLE);
		btnReturn.setOnClickListener(this);

		topTitle.setText("体检详情");
		sexTv = (TextView) findViewById(R.id.report_detail_sex);
		heightTv = (TextView) findViewById(R.id.report_detail_height);
		weightTv = (TextView) findViewById(R.id.report_detail_weight);
		birthdayTv = (TextView) findViewById(R.id.report_detail_birthday);
		feedingPatternTv = (TextView) findViewById(R.id.report_detail_feedingPattern);
		feedingTimesTv = (TextView) findViewById(R.id.report_detail_feedingTimes);
		feedingNumTv = (TextView) findViewById(R.id.report_detail_feedingNum);
		complementaryTv = (TextView) findViewById(R.id.report_detail_complementary);
		fecalTimesTv = (TextView) findViewById(R.id.report_detail_fecalTimes);
		colorTv = (TextView) findViewById(R.id.report_detail_color);
		shapeTv = (TextView) findViewById(R.id.report_detail_shape);
		teethTv = (TextView) findViewById(R.id.report_detail_teeth);
		sleepTv = (TextView) findViewById(R.id.report_detail_sleep);
		perceptionTv = (TextView) findViewById(R.id.report_detail_perception);
		languageTv = (TextView) findViewById(R.id.report_detail_language);
		sportsTv = (TextView) findViewById(R.id.report_detail_sports);
		communicationTv = (TextView) findViewById(R.id.report_detail_communication);
		performanceTv = (TextView) findViewById(R.id.report_detail_performance);
		abilityTv = (TextView) findViewById(R.id.report_detail_ability);
		actionTv = (TextView) findViewById(R.id.report_detail_action);
		adviceTv = (TextView) findViewById(R.id.report_detail_advice);
		
		// The whole fill is skipped when no report arrived, even though sex and birthday do not
		// depend on the report.
		if (reportInfo != null) {
			// Only the code 2 maps to female. For example, 1, 0 or any other value shows male.
			if (info.sex == 2) {
				sexTv.setText("女");
			} else {
				sexTv.setText("男");
			}
			// Each report field goes straight to setText with no unit or formatting added, so the
			// text appears exactly as the report object holds it.
			heightTv.setText(reportInfo.height);
			weightTv.setText(reportInfo.weight);
			birthdayTv.setText(info.birthday);
			feedingPatternTv.setText(reportInfo.feedingPattern);
			feedingTimesTv.setText(reportInfo.feedingTimes);
			feedingNumTv.setText(reportInfo.feedingNum);
			complementaryTv.setText(reportInfo.complementary);
			fecalTimesTv.setText(reportInfo.fecalTimes);
			colorTv.setText(reportInfo.color);
			shapeTv.setText(reportInfo.shape);
			teethTv.setText(reportInfo.teeth);
			sleepTv.setText(reportInfo.sleep);
			perceptionTv.setText(reportInfo.perception);
			languageTv.setText(reportInfo.language);
			sportsTv.setText(reportInfo.sports);
			communicationTv.setText(reportInfo.communication);
			performanceTv.setText(reportInfo.performance);
			abilityTv.setText(reportInfo.ability);
			actionTv.setText(reportInfo.action);
			adviceTv.setText(reportInfo.advice);
		}
	}

	private void updateView() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {

		// When this screen runs inside a parent activity, the parent handles back, so the
		// container decides what closes.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 *页面跳转
	 */
	private void pageTurn() {
		Intent intent = new Intent();

		// Finishes with RESULT_OK and an empty intent, so a caller that used
		// startActivityForResult sees success with no data.
		setResult(RESULT_OK, intent);

		this.finish();
	}

	@Override
	public void onClick(View v) {

		// Only the back button is registered with this listener, so every other id falls through
		// to the default branch.
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
