package cn.meltavo.acerdoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.vo.CityInfo;
import cn.meltavo.acerdoctor.vo.ProvinceInfo;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 接种点：省份下的城市
 */
public class VaccineImmunePointCityActivity extends BaseActivity implements View.OnClickListener{

	private PullToRefreshListView listView;
	private MyAdapter adapter;
	private Button btnReturn;
	private TextView topTitle;
	private ProvinceInfo province;
	private ArrayList<CityInfo> dataList = new ArrayList<CityInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vaccine_immune_point_city);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			province = (ProvinceInfo)bundle.get("province");
		}

		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		if(province != null){
			topTitle.setText(province.province);
			dataList = province.cityList;
		}
		listView = (PullToRefreshListView)findViewById(R.id.vaccine_immune_list);
		adapter = new MyAdapter(thisActivity, dataList);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				CityInfo item = dataList.get(position-1);
				Intent intent = new Intent(thisActivity, VaccineImmunePointAreaActivity.class);
				intent.putExtra("city", item);
				thisActivity.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			this.onBackPressed();
			break;
		}
	}

	private class MyAdapter extends BaseAdapter{

		private ArrayList<CityInfo> mList;
		private Context mContext;

		public MyAdapter(Context context,ArrayList<CityInfo> list){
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
			CityInfo item = mList.get(position);
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vaccine_immune_point_city_list_item, null);
			}
			TextView nameTv = (TextView)convertView.findViewById(R.id.vaccine_name);
			nameTv.setText(item.city);
			return convertView;
		}

	}

}
