/*
 * Shows the provinces returned by the remote "vaccination" call in a pull-to-refresh list and
 * opens VaccineImmunePointCityActivity for the tapped province. onCreateView binds the adapter to
 * the shared dataList and calls doPullRefreshing, which fires the refresh listener and so runs
 * getVaccinePoint. Each later pull runs the same call again. The success callback rebuilds
 * dataList from the response, and updateView tells the adapter to redraw.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.vo.ProvinceInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class VaccineImmunePointFragment extends Fragment implements View.OnClickListener {
	private Activity thisActivity;
	private PullToRefreshListView listView;
	
	/**
	 * The adapter's mList points at this same list object, so clearing and refilling it here
	 * changes what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	private MyAdapter adapter;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vaccine_immune_point, container,
				false);
		thisActivity = getActivity();
		listView = (PullToRefreshListView)view.findViewById(R.id.vaccine_immune_list);
		adapter = new MyAdapter(thisActivity, dataList);
		listView.setAdapter(adapter);
		// Only a pull at the top of the list triggers a refresh; there is no load-more at the
		// bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//设置刷新时的操作
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getVaccinePoint();
			}
		});
		
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions arrive one higher than the data index, so the first province
				// comes in as position 1 and maps to dataList index 0.
				ProvinceInfo item = (ProvinceInfo)dataList.get(position - 1);
				Intent intent = new Intent(thisActivity, VaccineImmunePointCityActivity.class);
				intent.putExtra("province", item);
				thisActivity.startActivity(intent);
			}
		});
		// Starts a refresh in code, which fires the listener above, so the first load goes through
		// getVaccinePoint exactly like a manual pull.
		listView.doPullRefreshing();
		return view;
	}

	/**
	 * mList already refers to dataList, so the assignment keeps the two the same list;
	 * notifyDataSetChanged is what makes the ListView query getCount and getView again.
	 */
	private void updateView() {
		adapter.mList = dataList;
		adapter.notifyDataSetChanged();
	}
	/**
	 * Sends an empty ParamMap to the "vaccination" service, and each callback ends the refresh
	 * indicator first, whether the call succeeds or fails.
	 */
	private void getVaccinePoint() {
		ParamMap params = new ParamMap();

		new CommAsyncTask(getActivity(),
				"vaccination", new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						listView.onRefreshComplete();

						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinished(ParamMap param) {
						listView.onRefreshComplete();

						if (param != null) {
							// Expects "list" to hold an Object array of ParamMap, one per
							// province, and each entry becomes a ProvinceInfo through
							// loadFromServerData.
							Object[] provinces = (Object[])param.get("list");
							// dataList is cleared only when an array actually arrived, so a
							// missing "list" keeps the old rows and an empty array empties the
							// list; updateView runs in both cases.
							if (provinces != null) {
								dataList.clear();
								for (int i = 0; i < provinces.length; i++) {
									ParamMap provincePm = (ParamMap)provinces[i];
									ProvinceInfo item = new ProvinceInfo();
									item.loadFromServerData(provincePm);
									dataList.add(item);
								}
							}
							updateView();
						}
					}
				}).execute(params);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	/**
	 * Renders each ProvinceInfo as one row showing its province name; items are cast without a
	 * check, so dataList must hold only ProvinceInfo objects.
	 */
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
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so the id passed to onItemClick carries nothing useful and
			// the click handler relies on position instead.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProvinceInfo item = (ProvinceInfo)mList.get(position);
			// Reuses the recycled row when the ListView supplies one and inflates a new row
			// otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vaccine_immune_point_list_item, null);
			}
			TextView nameTv = (TextView)convertView.findViewById(R.id.vaccine_name);
			nameTv.setText(item.province);
			return convertView;
		}
	}
}
