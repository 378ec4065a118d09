/*
 * Lists the current user's past consultations, fetched from the server with the getMsgTypeByTimes
 * call, one row per MessageTimesInfo, and opens the chat screen for a tapped row with that row's
 * times value. dataList is the same list object the adapter holds, so the server callback clears
 * and refills it and then only notifies the adapter. Pulling is turned off, so the list loads only
 * when the activity is created.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.DateUtil;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.MessageTimesInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class MessageListActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView topTitle;
	private PullToRefreshListView listView;
	private MyAdapter adapter;
	/**
	 * Shared with MyAdapter, which keeps a reference to this same list.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	private LoadingDialog dialog;
	private Button btnReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		initView();
	}

	private void initView() {
		dialog = new LoadingDialog(this);
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(Button.VISIBLE);
		topTitle.setText("消息记录");

		listView = (PullToRefreshListView) findViewById(R.id.message_list);
		adapter = new MyAdapter(thisActivity, dataList);
		listView.setAdapter(adapter);
		// Mode.DISABLED turns off pull-to-refresh, so getMsgList runs only from initView.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 条目点击事件

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list header takes position 0
				MessageTimesInfo item = (MessageTimesInfo) dataList.get(position - 1);
				Intent intent = new Intent(thisActivity, AskDoctorChatActivity.class);
				intent.putExtra("times", item.times);
				startActivity(intent);
			}
		});
		getMsgList();
	}

	private void getMsgList() {
		ParamMap params = new ParamMap();
		// With no stored user nothing is sent, and the list stays empty.
		UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);
		if(userInfo==null){
			return;
		}
		params.put("userId", userInfo.userId);
		// The dialog is hidden again in both onFinished and onError.
		dialog.show();
		new CommAsyncTask(thisActivity, "getMsgTypeByTimes",
				new RemoteAsyncTask.TaskFinishedListener() {
					@Override
					public void onFinished(ParamMap param) {
						// A missing status reads as 0 and counts as a failure, which toasts the
						// server's info text.
						int status = param.getInt("status", 0);
						if (dialog != null) {
							dialog.hide();
						}
						if (status == 1) {
							// Old rows are cleared only on success; a null data array leaves the
							// list empty, and each element must be a ParamMap.
							dataList.clear();
							Object[] data = (Object[]) param.get("data");
							if (data != null) {
								for (int i = 0; i < data.length; i++) {
									ParamMap itemPm = (ParamMap) data[i];
									MessageTimesInfo item = new MessageTimesInfo();
									item.loadFromServerData(itemPm);
									dataList.add(item);
								}
							}
							updateView();
						} else {
							Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
						}
					};

					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean onPre() {
						return true;
					}
				}).execute(params);
	}

	/**
	 * Reassigns the list the adapter already holds; the notify call is what redraws the rows.
	 */
	private void updateView() {
		adapter.mList = dataList;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Inside an activity group the back press goes to the parent, so the parent's own back
		// handling applies; standing alone, the default finish runs.
		ToolsUtil.hideInput(thisActivity);
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private class MyAdapter extends BaseAdapter {

		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
		private Context mContext;

		public MyAdapter(Context context, ArrayList<Parcelable> list) {
			this.mContext = context;
			this.mList = list;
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MessageTimesInfo item = (MessageTimesInfo) mList.get(position);
			// A recycled row is reused, but its child views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.msg_times_list_item, null);
			}
			TextView createTimeTv = (TextView) convertView
					.findViewById(R.id.message_createtime_tv);
			TextView scoreTv = (TextView) convertView
					.findViewById(R.id.message_score_tv);
			TextView contentTv = (TextView) convertView.findViewById(R.id.message_content_tv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.message_doctor_name_tv);
			TextView departmentTv = (TextView) convertView
					.findViewById(R.id.message_doctor_department_tv);
			// The Date(long) constructor takes createTime as milliseconds since the epoch; only
			// the date part is shown.
			createTimeTv.setText(DateUtil.getDateStr(
					new Date(item.createTime), "yyyy-MM-dd"));
			// A null score shows as the bullet followed by null and gets the green color; only the
			// exact text 未评价 turns gold.
			scoreTv.setText("•" + item.score);
			if(item.score != null && item.score.equals("未评价")){
				scoreTv.setTextColor(res.getColor(R.color.font_gold));
			}else{
				scoreTv.setTextColor(res.getColor(R.color.font_green));
			}
			contentTv.setText(item.content);
			nameTv.setText(item.doctorName);
			departmentTv.setText(item.department);
			return convertView;
		}
	}

	private void pageTurn() {
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		// Returns RESULT_OK with an empty intent to the caller and closes the screen.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog's window does not outlive the activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// Routes the back button through onBackPressed so input hiding and parent forwarding
			// apply.
			onBackPressed();
			break;
		}		
	}
}
