/*
 * Shows the details of one vaccine, looked up on the server by the name passed in the extras.
 * onCreate reads vaccineName and creates the loading dialog, then initView binds the text views.
 * Because vaccineInfo is null on a fresh creation, initView calls getVaccineDetail. That method
 * shows the dialog and runs the remote "vaccineDetail" call. On a reply it builds a VaccineInfo
 * and updateView copies its fields into the views, while the dialog is hidden on both success and
 * error and dismissed in onDestroy.
 */
package cn.meltavo.acerdoctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.VaccineInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

public class VaccineDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Stays null without extras; with extras but no key, the two-argument getString yields "".
	 */
	private String vaccineName;
	/**
	 * Null until the server reply arrives; initView chooses between fetching and drawing by this
	 * field.
	 */
	private VaccineInfo vaccineInfo;
	
	// 控件句柄
	private Button btnReturn;
	private TextView topTitle;
	private TextView vaccineNameTv;
	private TextView typeTv;
	private TextView vaccineTorTv;
	private TextView vaccineDescTv;
	private TextView vaccineEffectTv;
	private TextView vaccineAdverseTv;
	private TextView vaccineNoteTv;
	private TextView contraindicationTv;
	private LoadingDialog dialog;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaccine_detail);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			vaccineName = bundle.getString("vaccineName", "");
		}
		// Created before initView, because getVaccineDetail shows it straight away.
		dialog = new LoadingDialog(this);
		
		initView();
	}

	private void initView() {
		topTitle=(TextView)findViewById(R.id.top_title);
		btnReturn=(Button)findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("疫苗详情");
		
		vaccineNameTv = (TextView) findViewById(R.id.vaccine_detail_name);
		typeTv = (TextView) findViewById(R.id.vaccine_detail_type);
		vaccineTorTv = (TextView) findViewById(R.id.vaccine_detail_vaccineTor);
		vaccineDescTv = (TextView) findViewById(R.id.vaccine_detail_desc);
		vaccineEffectTv = (TextView) findViewById(R.id.vaccine_detail_vaccineEffect);
		vaccineAdverseTv = (TextView) findViewById(R.id.vaccine_detail_vaccineAdverse);
		vaccineNoteTv = (TextView) findViewById(R.id.vaccine_detail_vaccineNote);
		contraindicationTv = (TextView) findViewById(R.id.vaccine_detail_contraindication);
		
		// vaccineInfo is a plain field, so it is null on each onCreate and the detail is fetched.
		if (null == vaccineInfo) {
			getVaccineDetail();
		}else{
			updateView();
		}
	}
	
	//更新显示数据
	private void updateView() {
		if (vaccineInfo != null) {
			//更新视图中的信息
			vaccineNameTv.setText(vaccineInfo.vaccineName);
			// The raw number is set first, and 0 and 1 then get their labels; any other value
			// stays as digits, for example isFree 2 shows "2".
			typeTv.setText(vaccineInfo.isFree + "");
			if (vaccineInfo.isFree == 0) {
				typeTv.setText("一类");
			} else
				if (vaccineInfo.isFree == 1) {
				typeTv.setText("二类");
			}
			vaccineTorTv.setText(vaccineInfo.vaccineTor);
			vaccineDescTv.setText(vaccineInfo.vaccineDesc);
			vaccineEffectTv.setText(vaccineInfo.vaccineEffect);
			vaccineAdverseTv.setText(vaccineInfo.vaccineAdverse);
			vaccineNoteTv.setText(vaccineInfo.vaccineNote);
			contraindicationTv.setText(vaccineInfo.contraindication);
		}
	}
	
	//查询疫苗详情
	private void getVaccineDetail() {
		ParamMap pm = new ParamMap();
		pm.put("vaccineName", vaccineName);
		dialog.show();
		new CommAsyncTask(thisActivity, "vaccineDetail",
				new RemoteAsyncTask.TaskFinishedListener() {
					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onFinished(ParamMap param) {
						// Only hidden here, so the dialog is reused by later calls; onDestroy
						// dismisses it.
						if (dialog != null) {
							dialog.hide();
						}
						// A null reply leaves the views as the layout defines them.
						if (param != null) {
							vaccineInfo = new VaccineInfo();
							vaccineInfo.loadFromServerData(param);
							updateView();
						}
					}

					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT)
								.show();
					}
				}).execute(pm);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the activity is destroyed so its window does not outlive the activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When embedded in a parent activity, back is forwarded to the parent instead of finishing
		// this one.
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

	@Override
	public void onClick(View v) {
	switch(v.getId()){
	case R.id.btn_back:
		onBackPressed();
		break;
	}
	}
}
