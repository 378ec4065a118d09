/*
 * Shows a pull-to-refresh list of doctors and a header for the doctor currently online, both
 * filled from one remote "getFamousDoctor" response. A refresh rebuilds dataList in place, since
 * the adapter holds that same list, and then updateView redraws the list and header. The ask
 * button sends a "consult" request for the online doctor, and every outcome ends in pageTurn,
 * which finishes with RESULT_OK. Back presses go to the parent activity when there is one.
 */
package cn.meltavo.acerdoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.DoctorInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DoctorOnlineActivity extends BaseActivity implements View.OnClickListener {
	private TextView topTitle;
	private Button btnReturn, btnAskDoctor;
	private TextView nameTv, keshiTv, timeTv;
	private PullToRefreshListView listView;
	private DoctorOnlineAdapter adapter;

	/**
	 * The same ArrayList instance is handed to the adapter, so it is cleared and refilled rather
	 * than replaced. It holds only DoctorInfo objects, which the adapter and the click handler
	 * cast back.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();

	/**
	 * Holds the online doctor from the latest response's "doctor" entry. It is null until a
	 * response carries one and is kept when a later response omits it.
	 */
	private DoctorInfo doctor;
	/**
	 * Read from the launch extras and false when there are no extras or no such key. When true,
	 * the ask button is always disabled.
	 */
	private boolean isCardIn = false;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_online);

		// Created once here and shown only while a consult request is running.
		dialog = new LoadingDialog(thisActivity);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isCardIn = bundle.getBoolean("isCardIn", false);
		}

		initView();
	}

	private void initView() {
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("名医在线");

		nameTv = (TextView) findViewById(R.id.doctor_online_nickname);
		keshiTv = (TextView) findViewById(R.id.doctor_online_keshi);
		timeTv = (TextView) findViewById(R.id.doctor_online_time);

		btnAskDoctor = (Button) findViewById(R.id.btn_doctor_online_ask);
		btnAskDoctor.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.doctor_online_list);
		adapter = new DoctorOnlineAdapter(thisActivity, dataList);
		listView.setAdapter(adapter);
		// Only pulling at the top refreshes, and there is no paging, so each refresh replaces the
		// whole list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getFamousDoctor();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the pull-to-refresh header
				DoctorInfo doctor = (DoctorInfo) dataList.get(position - 1);
				Intent intent = new Intent(thisActivity, DoctorDetailActivity.class);
				intent.putExtra("doctor", doctor);
				startActivity(intent);
			}
		});

		// Triggers the refresh listener, so the first load takes the same getFamousDoctor path as
		// a user pull.
		listView.doPullRefreshing();
	}

	private void updateView() {
		// This reassigns the list the adapter already holds; notifyDataSetChanged is what makes
		// the rows redraw.
		adapter.mList = dataList;
		adapter.notifyDataSetChanged();

		// Until a response has supplied a doctor, the header texts and the button state are left
		// as the layout set them.
		if (doctor != null) {
			nameTv.setText("在线医生：" + doctor.name);
			keshiTv.setText("在线科室：" + doctor.department);
			timeTv.setText("在线时间：" + doctor.startTime + "-" + doctor.endTime);

			// isCardIn overrides the server value: the ask button stays disabled whatever
			// doctor.onlineStatus holds.
			if (isCardIn) {
				btnAskDoctor.setEnabled(false);
			} else {
				// Only onlineStatus 2 enables the button; for example 1, 0 or any other value
				// disables it.
				if (doctor.onlineStatus == 2) {
					btnAskDoctor.setEnabled(true);
				} else {
					btnAskDoctor.setEnabled(false);
				}
			}
		}
	}

	private void getFamousDoctor() {
		ParamMap params = new ParamMap();

		new CommAsyncTask(thisActivity, "getFamousDoctor", new RemoteAsyncTask.TaskFinishedListener() {

			@Override
			public boolean onPre() {
				return true;
			}

			@Override
			public void onFinished(ParamMap param) {
				// Stopping the refresh indicator comes before the null check, so the spinner also
				// ends when the response is null.
				listView.onRefreshComplete();
				if (param == null)
					return;

                Object[] doctors = (Object[]) param.get("doctors");

                // If "doctors" is absent the old list is kept. If it is an empty array the list is
                // cleared to nothing. Each element must be a ParamMap.
                if (doctors != null) {
                    dataList.clear();

                    for (int i = 0; i < doctors.length; i++) {
                        ParamMap pm = (ParamMap) doctors[i];

                        DoctorInfo item = new DoctorInfo();
                        item.loadFromServerData(pm);
                        dataList.add(item);
                    }
                }

                // The header doctor is replaced only when the response has a "doctor" map.
                ParamMap docPm = (ParamMap)param.get("doctor");
                if(docPm != null){
                	doctor = new DoctorInfo();
                	doctor.loadFromServerData(docPm);

				}

                // This runs even when neither key was present, which simply redraws the old data.
                updateView();
			}

			@Override
			public void onError(String err) {
				listView.onRefreshComplete();
				// On failure the list and header keep their previous contents and only a toast
				// shows the error.
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}
		}).execute(params);
	}

	@Override
	public void onBackPressed() {
		// When this activity is hosted inside a parent activity, the parent handles back instead.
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
	 * Finishes with RESULT_OK and an empty intent. It is reached from the ask button with no
	 * doctor loaded and from both consult outcomes.
	 */
	private void pageTurn() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	private void consult(String doctorId) {
		// The consult request takes its userId from the locally stored user info.
		UserInfo info = ToolsUtil.getUserInfo(thisActivity);

		ParamMap params = new ParamMap();
		params.put("userId", info.userId);
		params.put("doctorId", doctorId);
		
		if(dialog != null){
			dialog.show();
		}

		new CommAsyncTask(thisActivity, "consult", new RemoteAsyncTask.TaskFinishedListener() {

			@Override
			public boolean onPre() {
				return true;
			}

			@Override
			public void onFinished(ParamMap param) {
				if(dialog != null){
					dialog.dismiss();
				}
				
				// The shared flag is set only on success. The error path still closes the page
				// with RESULT_OK but leaves the flag alone.
				ShareDataLocal.getInstance(thisActivity).setBooleanValue("KEY_ASK_DOCTOR_IS_SEND_PROBLEM", true);
				pageTurn();
			}

			@Override
			public void onError(String err) {
				if(dialog != null){
					dialog.dismiss();
				}
				
				pageTurn();
			}
		}).execute(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_doctor_online_ask:
			// With no doctor loaded yet, a click closes the page without sending a request.
			if(doctor != null){
				consult(this.doctor.id);
			} else {
				pageTurn();
			}
			
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Renders one doctor per row, alternating between a left and a right card layout in the same
	 * item view.
	 */
	private class DoctorOnlineAdapter extends BaseAdapter {

		/**
		 * The initial empty list is replaced by the shared dataList in the constructor.
		 */
		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();

		private Context mContext;

		public DoctorOnlineAdapter(Context context, ArrayList<Parcelable> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the item click handler indexes dataList by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorInfo item = (DoctorInfo) mList.get(position);

			if (convertView == null) {
				// Recycled views are reused without re-inflating, which is why each branch below
				// sets the visibility of both cards.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.doctor_online_list_item, null);
			}

			View leftView = convertView.findViewById(R.id.doctor_online_info_layout1);
			ImageView logo1 = (ImageView) convertView.findViewById(R.id.doctor_online_logo1);
			TextView title1Tv = (TextView) convertView.findViewById(R.id.doctor_online_title1);
			TextView name1Tv = (TextView) convertView.findViewById(R.id.doctor_online_name_1);

			View rightView = convertView.findViewById(R.id.doctor_online_info_layout2);
			ImageView logo2 = (ImageView) convertView.findViewById(R.id.doctor_online_logo2);
			TextView title2Tv = (TextView) convertView.findViewById(R.id.doctor_online_title2);
			TextView name2Tv = (TextView) convertView.findViewById(R.id.doctor_online_name_2);

			TextView nameShowTv = (TextView) convertView.findViewById(R.id.doctor_online_name_show);
			TextView descTv = (TextView) convertView.findViewById(R.id.doctor_online_desc);

			nameShowTv.setText(item.name + "医生介绍");
			descTv.setText(item.desc.trim());

			// even rows show the left card, odd rows the right one
			if (position % 2 == 0) {
				title1Tv.setText(item.title);
				name1Tv.setText(item.name);

				leftView.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.GONE);

				// The image loads only when the URI is non-empty; otherwise the logo view is not
				// touched.
				if (item.headImgUri != null && item.headImgUri.length() != 0) {
					// The 90dp target is converted to pixels so the image is decoded at display
					// size.
					int size = ToolsUtil.dip2px(mContext, 90);
					ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setSize(size, size).build();
					x.image().bind(logo1, item.headImgUri, imageOptions);
				}
			} else {
				leftView.setVisibility(View.GONE);
				rightView.setVisibility(View.VISIBLE);

				title2Tv.setText(item.title);
				name2Tv.setText(item.name);

				if (item.headImgUri != null && item.headImgUri.length() != 0) {
					int size = ToolsUtil.dip2px(mContext, 90);
					ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setSize(size, size).build();
					x.image().bind(logo2, item.headImgUri, imageOptions);
				}
			}

			return convertView;
		}
	}
}
