/*
 * Shows a searchable list of vaccine names and opens a detail screen for the tapped one. On
 * creation it shows the list cached for the current user, then fetches from the server through
 * getVaccineStore. That fetch sends the search box text as an optional vaccineName filter,
 * rebuilds dataList in place, writes it back to the cache and redraws through updateView. The
 * search box's listener shows the clear and search buttons only while the box holds text, and
 * emptying it reloads the unfiltered list. MyAdapter and the fragment share one dataList object,
 * so initData must run before the adapter is built.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.acerdoctor.vo.VaccineKu;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class VaccineImmuneKuFragment extends Fragment implements View.OnClickListener{

	private Button btnDel;
	private Button btnSearch;
	private PullToRefreshListView listView;
	private MyAdapter adapter;
	private UserInfo userInfo;
	private TextView keyTv;
	private String vaccineNameKey;
	private Activity thisActivity;
	
	/**
	 * Holds VaccineKu items. initData replaces it with the cached list, and each successful fetch
	 * clears and refills it in place.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	
	/**
	 * Prefix of the cache key. The current userId is appended and the result is hashed with
	 * CacheService.Crc64Long, so each user has a separate cached list.
	 */
	public static final String KEY_VACCINE_IMMUNE_KU_DATA_LIST = "KEY_VACCINE_IMMUNE_KU_DATA_LIST";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vaccine_immune_ku, container, false);
		thisActivity = getActivity();
		userInfo = ToolsUtil.getUserInfo(thisActivity);
		
		btnDel = (Button)view.findViewById(R.id.btn_vaccine_immune_ku_del);
		btnSearch = (Button)view.findViewById(R.id.btn_vaccine_immune_ku_search);
		
		keyTv = (TextView)view.findViewById(R.id.vaccine_immune_ku_content);
		keyTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box hides both buttons and refetches with no vaccineName, which brings
				// back the full list. This only runs on later edits, after listView has been
				// assigned below.
				if(s==null || s.length() == 0){
					btnDel.setVisibility(View.GONE);
					btnSearch.setVisibility(View.GONE);
					listView.doPullRefreshing();
				}else{
					btnDel.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text goes through onTextChanged above, which hides the buttons and
				// reloads the unfiltered list.
				keyTv.setText("");
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The refresh reads the current box text as the search key.
				listView.doPullRefreshing();
				ToolsUtil.hideInput(thisActivity);
			}
		});
		
		// Must run before the adapter is created, because initData replaces dataList and the
		// adapter keeps the list object it is given.
		initData();
		listView = (PullToRefreshListView)view.findViewById(R.id.vaccine_immune_list);
		adapter = new MyAdapter(thisActivity, this.dataList);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getVaccineStore();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				VaccineKu item = (VaccineKu)dataList.get(position-1);
				Intent intent = new Intent(thisActivity, VaccineDetailActivity.class);
				intent.putExtra("vaccineName", item.vaccineName);
				thisActivity.startActivity(intent);
			}
			
		});
		// With nothing cached, the list enters its pull-refresh state. With cached rows, those
		// rows show at once and getVaccineStore is called directly to update them.
		if(dataList == null || dataList.size() == 0){
			listView.doPullRefreshing();
		}else{
			 getVaccineStore();
		}

		
		return view;
	}

	 private void initData(){
	    	// loadCachedDataList can return null when nothing is stored for this key; that case
	    	// becomes an empty list.
	    	dataList = CacheService.loadCachedDataList(CacheService.Crc64Long(KEY_VACCINE_IMMUNE_KU_DATA_LIST+ userInfo.userId));
	    	if(dataList == null){
	    		dataList = new ArrayList<Parcelable>();
	    	}
	 }
	 
	 private void updateView(){
    	// The adapter usually already holds this same list object; reassigning keeps both pointing
    	// at one list before the redraw.
    	adapter.mList = dataList;
    	adapter.notifyDataSetChanged();
	 }
	 
	 private void getVaccineStore(){
		 // An empty search box sends no vaccineName parameter, so the request carries no filter.
		 vaccineNameKey = keyTv.getText().toString();
		 ParamMap params = new ParamMap();
		 if(vaccineNameKey != null && vaccineNameKey.length()!=0)
			 params.put("vaccineName", vaccineNameKey);

		 new CommAsyncTask(getActivity(), "vaccineStore", new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {
						// The pull-refresh indicator is stopped on both the success and the error
						// path.
						listView.onRefreshComplete();
						if(param != null){
							Object[] vaccineObjs = (Object[])param.get("vaccineStore");
							if(vaccineObjs != null){
								// Rows are replaced only when the reply carries a vaccineStore
								// array; without one, the old rows and the cache stay as they
								// were.
								dataList.clear();
								for(int i=0; i<vaccineObjs.length;i++){
									ParamMap vaccinePm = (ParamMap)vaccineObjs[i];
									VaccineKu item = new VaccineKu();
									item.loadFromServerData(vaccinePm);
									dataList.add(item);
								}
								// The cache is overwritten after every full rebuild, including
								// filtered searches, so the next launch shows the last results
								// fetched for this user.
								CacheService.saveDataList2Cache(CacheService.Crc64Long(KEY_VACCINE_IMMUNE_KU_DATA_LIST+ userInfo.userId), dataList);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Renders each VaccineKu as one row showing its vaccineName, reusing row views through
	 * convertView.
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VaccineKu item = (VaccineKu)mList.get(position);
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vaccine_immune_ku_list_item, null);
			}
			
			TextView nameTv = (TextView)convertView.findViewById(R.id.vaccine_name);
			
			nameTv.setText(item.vaccineName);
			
			return convertView;
		}
		
	}

}
