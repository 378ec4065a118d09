/*
 * Shows the user's exclusive-clock list, loaded from the server through pull-to-refresh. initView
 * wires the list and starts a pull, and the refresh listener calls getClock. getClock sends the
 * user id to the "getClock" remote method and, on a reply, rebuilds dataList from the returned
 * "list" array before calling updateView. dataList is the same ArrayList the adapter holds, so
 * items are replaced in place and the adapter is then told to redraw. Tapping a row opens
 * VaccineDetailActivity with that row's url.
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
import cn.meltavo.acerdoctor.vo.ExclusiveClockDetail;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 专属时钟
 * 
 */
public class ExclusiveClockActivity extends BaseActivity implements View.OnClickListener {

	private TextView topTitle;
	private Button btnReturn;
	private PullToRefreshListView listView;
	
	/**
	 * Shared with the adapter by reference. Only getClock changes its contents, and it clears the
	 * list before refilling it.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	private ExclusiveClockAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.exclusive_clock);

		initView();
	}

	/*
	 * 初始化控件并设置布局
	 */
	private void initView() {
		
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(Button.VISIBLE);
		btnReturn.setOnClickListener(this);
		
		topTitle.setText("专属时钟");
		listView = (PullToRefreshListView) findViewById(R.id.exclusive_clock_list);
		
		adapter = new ExclusiveClockAdapter(thisActivity, dataList);
		
		// Pulling is allowed only from the top, which means refresh; there is no load-more from
		// the bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getClock();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The first data row arrives as position 1 and is read from dataList index 0.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// 列表头部占一个位置
				ExclusiveClockDetail item = (ExclusiveClockDetail)dataList.get(position - 1);
				Intent intent = new Intent(thisActivity, VaccineDetailActivity.class);
				// The item's url travels under the extra key "vaccineName", so the receiving
				// screen must read that key to get it.
				intent.putExtra("vaccineName", item.url);
				thisActivity.startActivity(intent);
				
			}
		});
		
		// The list is filled only through the refresh listener, and this call starts the first
		// pull when the screen opens.
		listView.doPullRefreshing();
	}
	
	/**
	 * 更新界面
	 */
	private void updateView() {
		
		// The adapter already shares dataList, so this assignment keeps it pointed at the current
		// list before notifyDataSetChanged redraws the rows.
		adapter.mList = dataList;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {

		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Adapter over a list of Parcelable. getView casts every element to ExclusiveClockDetail, so
	 * only that type may be stored in the list.
	 */
	private class ExclusiveClockAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();

		public ExclusiveClockAdapter(Context context
				, ArrayList<Parcelable> list) {
			this.mContext = context;
			this.mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ExclusiveClockDetail item = (ExclusiveClockDetail) mList.get(position);

			// A row is inflated only when the ListView offers no recycled view. A recycled row
			// still shows the previous item until its fields are set below, so every field must be
			// set for each item.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.exclusive_clock_list_item, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.exclusive_clock_detail_icon);
			TextView descTv = (TextView) convertView.findViewById(R.id.exclusive_clock_detail_desc);
			descTv.setText(item.desc);
			return convertView;
		}
	}
	
	/**
	 * 获取专属时钟列表
	 */
	private void getClock() {
		ParamMap params = new ParamMap();
		params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);

		CommAsyncTask task = new CommAsyncTask(thisActivity, "getClock",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						
						// The refresh indicator is stopped first, so it ends even when param is
						// null or holds no list.
						listView.onRefreshComplete();
						
						if (param != null) {
							Object[] list = (Object[])param.get("list");
							Object[] epList = (Object[])param.get("eplist");
							int condition = param.getInt("condition", 0);
							
							// A missing "list" leaves the old items in place, while an empty array
							// clears them and shows an empty list.
							if (list != null) {
								dataList.clear();
								for (int i = 0; i < list.length; i++) {
	
									// Each element must be a ParamMap. loadFromServerData copies
									// its values into the new detail object.
									ParamMap pm = (ParamMap) list[i];
	
									ExclusiveClockDetail eItem = new ExclusiveClockDetail();
									eItem.loadFromServerData(pm);
									
									dataList.add(eItem);
								}
							}
							updateView();
						}
					}

					@Override
					public void onError(String err) {
						// On failure the previous items stay visible and the error text is shown
						// as a toast.
						listView.onRefreshComplete();
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean onPre() {
						return true;
					}
				});

		task.execute(params);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
