/*
 * Shows the signed-in user's profile header and a pull-to-refresh list of past checkups loaded by
 * a remote "getCheckupList" call. The response also sets the enabled state of the go button and
 * the last-result line, then rebuilds dataList in place for the adapter that shares it. The
 * profile header is read from locally stored user info in initView and again on every onResume.
 * Tapping a row opens its detail page, tapping the avatar opens the account page, and the go
 * button sets a shared flag and finishes with RESULT_OK.
 */
package cn.meltavo.acerdoctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.DateUtil;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.vo.ExaminationReport;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ExaminationReportActivity extends BaseActivity implements View.OnClickListener {
	private TextView topTitle;
	private Button btnReturn;
	private CircleImageView userLogoIv;
	private TextView nicknameTv, sexTv, ageTv, birthdayTv, reportResultTv;
	private Button btnDoExamination;
	private PullToRefreshListView listView;
	private ExclusiveReportAdapter adapter;

	/**
	 * Shared by reference with the adapter and refilled in place, so it holds only
	 * ExaminationReport items.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	
	/**
	 * Starts at 1 and is overwritten from the response field "i". Only 2 enables the go button.
	 */
	private int isDoctorOline = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examination_report);

		initView();
	}

	private void initView() {
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("体检报告");

		userLogoIv = (CircleImageView) findViewById(R.id.vip_service_user_logo);

		nicknameTv = (TextView) findViewById(R.id.vip_service_user_nickname);
		sexTv = (TextView) findViewById(R.id.vip_service_user_sex);
		ageTv = (TextView) findViewById(R.id.vip_service_user_age);
		birthdayTv = (TextView) findViewById(R.id.vip_service_user_babybirthday);
		reportResultTv = (TextView) findViewById(R.id.examination_report_result_tv);
		btnDoExamination = (Button) findViewById(R.id.btn_examination_report_go);
		btnDoExamination.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.examination_report_list);
		adapter = new ExclusiveReportAdapter(thisActivity, dataList);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getCheckupList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the pull-to-refresh header
				ExaminationReport item = (ExaminationReport)dataList.get(position-1);
				Intent intent = new Intent(thisActivity, ExaminationReportDetailActivity.class);
				intent.putExtra("reportInfo", item);
				thisActivity.startActivity(intent);
			}
		});

		listView.doPullRefreshing();

		userLogoIv.setOnClickListener(this);

		// onResume also calls this, so on first launch the header is filled twice.
		updateUserView();
	}

	private void updateView() {
		adapter.mList = dataList;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * This stays empty until the first response arrives. updateUserView rewrites the result text
	 * from it, so refreshing the profile does not wipe a loaded result.
	 */
	private String reportResultStr = "";
	/**
	 * Both come from the latest response; time defaults to 0 and lastResult to "无" when the key is
	 * absent.
	 */
	private int time;
	private String lastResult;
	
	private void getCheckupList() {
		ParamMap params = new ParamMap();
		params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);

		new CommAsyncTask(thisActivity, "getCheckupList", new RemoteAsyncTask.TaskFinishedListener() {

			@Override
			public boolean onPre() {
				return true;
			}

			@Override
			public void onFinished(ParamMap param) {
				listView.onRefreshComplete();
				if(param == null)
					return;

				// For example, "i" = 2 enables the button, while a missing key gives 1 and
				// disables it.
				isDoctorOline = param.getInt("i", 1);
				if(isDoctorOline == 2){
					btnDoExamination.setEnabled(true);
				} else {
					btnDoExamination.setEnabled(false);
				}
				
				time = param.getInt("time", 0);
				lastResult = param.getString("result", "无");
				
				// When "result" is absent, this reads "上次体检结果：无".
				reportResultStr = "上次体检结果：" + lastResult;
				reportResultTv.setText(reportResultStr);
				
                Object[] checkups = (Object[]) param.get("checkups");

                // If "checkups" is absent the old list is kept; an empty array clears it.
                if (checkups != null) {
                    dataList.clear();

                    for (int i = 0; i < checkups.length; i++) {
                        ParamMap pm = (ParamMap) checkups[i];

                        ExaminationReport item = new ExaminationReport();
                        item.loadFromServerData(pm);
                        
                        dataList.add(item);
                    }
                }
                
                updateView();
            }

			@Override
			public void onError(String err) {
				listView.onRefreshComplete();
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}
		}).execute(params);
	}

	private void updateUserView() {
		UserInfo info = ToolsUtil.getUserInfo(thisActivity);
		
		// The avatar loads only for a non-empty URL. It is decoded asynchronously and applied in
		// onSuccess, and failures and cancellations leave the current image.
		if(info.headimgurl != null && info.headimgurl.length() != 0){
			// The 120dp size is converted to pixels for decoding.
			int size = ToolsUtil.dip2px(thisActivity, 120);
	
			ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setSize(size, size).build();
			
			x.image().loadDrawable(info.headimgurl, imageOptions, new Callback.CommonCallback<Drawable>() {
				
				@Override
				public void onSuccess(Drawable arg0) {
					if(arg0 != null){
						userLogoIv.setImageDrawable(arg0);
					}
				}
				
				@Override
				public void onFinished() {
					
				}
				
				@Override
				public void onError(Throwable arg0, boolean arg1) {
					
				}
				
				@Override
				public void onCancelled(Callback.CancelledException arg0) {
					
				}
			});
		}
		
		nicknameTv.setText("昵称：" + info.nickname);
		
		// A sex value of 2 shows 女; any other value, including 0, shows 男.
		if(info.sex == 2){
			sexTv.setText("性别：女");
		} else {
			sexTv.setText("性别：男");
		}
		
		ageTv.setText("年龄：" + info.age);
		
		birthdayTv.setText("生日：" + info.birthday);
		
		// Shows the last result kept from the latest response, or nothing before one arrives.
		reportResultTv.setText(reportResultStr);
	}

	@Override
	public void onBackPressed() {
		if(getParent() != null){
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-reading the stored user info means changes show when returning here, for example from
		// the account page opened by the avatar.
		updateUserView();
	}

	private void pageTurn() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_service_user_logo:
			Intent intent = new Intent(thisActivity, AccountInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_examination_report_go:
			// Sets the same preference key that a successful consult sets in DoctorOnlineActivity,
			// then closes with RESULT_OK.
			ShareDataLocal.getInstance(thisActivity).setBooleanValue("KEY_ASK_DOCTOR_IS_SEND_PROBLEM", true);

			pageTurn();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Renders one checkup per row as a date line and a pass or fail line.
	 */
	private class ExclusiveReportAdapter extends BaseAdapter {

		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();

		private Context mContext;

		public ExclusiveReportAdapter(Context context, ArrayList<Parcelable> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every id is 0; the row click handler uses position into dataList instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExaminationReport item = (ExaminationReport) mList.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.examination_report_list_item, null);
			}
			
			TextView timeTv = (TextView) convertView.findViewById(R.id.examination_report_time);
			TextView resultTv = (TextView) convertView.findViewById(R.id.examination_report_result);

			// checkupTime is passed to the Date constructor, so it is read as milliseconds since
			// the epoch and shown as yyyy-MM-dd.
			timeTv.setText(DateUtil.getDateStr(new Date(item.checkupTime), "yyyy-MM-dd"));
			// Only result 1 shows 良好; any other value, including 0, shows 不合格.
			if(item.result == 1){
				resultTv.setText("提交结果：" + "良好");
			} else {
				resultTv.setText("提交结果：" + "不合格");
			}

			return convertView;
		}
	}
}
