/*
 * Lists the districts of one city and opens the site list for the tapped district. The city
 * arrives as a CityInfo in the launching intent. Its name titles the screen and is sent as the
 * city parameter of the area request, whose list array becomes AreaInfo rows in dataList. A
 * pull-refresh starts as soon as the screen is built, and the top bar's back button closes the
 * screen.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.vo.AreaInfo;
import cn.meltavo.acerdoctor.vo.CityInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class VaccineImmunePointAreaActivity extends BaseActivity implements View.OnClickListener{
	 
	private PullToRefreshListView listView;
	private MyAdapter adapter;
	private Button btnReturn;
	private TextView topTitle;
	/**
	 * Set from the city extra. It must be present, because onCreate reads its name right after.
	 */
	private CityInfo city;
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vaccine_immune_point_city);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			city = (CityInfo)bundle.get("city");
		}
		
		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText(city.city);
		listView = (PullToRefreshListView)findViewById(R.id.vaccine_immune_list);
		// The adapter and the activity share dataList, which each fetch clears and refills in
		// place.
		adapter = new MyAdapter(thisActivity, this.dataList);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getVaccinePointArea();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				AreaInfo item = (AreaInfo)dataList.get(position-1);
				Intent intent = new Intent(thisActivity, VaccineImmunePointSiteActivity.class);
				// The whole AreaInfo is passed under the area extra; it is Parcelable, as it is
				// stored in the Parcelable list.
				intent.putExtra("area", item);
				thisActivity.startActivity(intent);
			}
			
		});
		// Starts loading immediately, so the districts appear without a manual pull.
		listView.doPullRefreshing();
		
	}
	
	 private void updateView(){
    	adapter.mList = dataList;
    	adapter.notifyDataSetChanged();
	 }
	 
	 private void getVaccinePointArea(){
		 ParamMap params = new ParamMap();
		 // Only the city name is sent; the reply's list array becomes the rows.
		 params.put("city", city.city);
		 new CommAsyncTask(thisActivity, "area", new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						listView.onRefreshComplete();
						if(param != null){
							Object[] objs = (Object[])param.get("list");
							// A reply without a list keeps the previous rows. A null reply changes
							// nothing except stopping the refresh indicator.
							if(objs != null){
								dataList.clear();
								for(int i=0; i<objs.length;i++){
									ParamMap pm = (ParamMap)objs[i];
									AreaInfo item = new AreaInfo();
									item.loadFromServerData(pm);
									dataList.add(item);
								}
							}
							updateView();
						} 
					} 

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onError(String err) {
						listView.onRefreshComplete();
						Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
					}
				}).execute(params); 
	 }
	 
	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it acts like the system back key.
		switch(v.getId()){
		case R.id.btn_back:
			this.onBackPressed();
			break;
		}
	}
	
	/**
	 * Shows each AreaInfo's area name in one reusable row view; getItemId is 0 for every row.
	 */
	private class MyAdapter extends BaseAdapter{

		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
		
		private Context mContext;
		public MyAdapter(Context context,ArrayList<Parcelable> list){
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaInfo item = (AreaInfo)mList.get(position);
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vaccine_immune_point_city_list_item, null);
			}
			
			TextView nameTv = (TextView)convertView.findViewById(R.id.vaccine_name);
			
			nameTv.setText(item.area);
			
			return convertView;
		}
		
	}

}
