/*
 * Lists a province's cities, passed as "province", in a pull-to-refresh list with refreshing
 * turned off; tapping a row opens that city's areas. Subclasses reuse the whole screen through
 * three hooks: itemsOf picks the rows from the extras and sets the title, nameOf gives each row's
 * text, and openItem builds the intent for a tapped row. The adapter and the click handler read
 * the same dataList.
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
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.vo.CityInfo;
import cn.meltavo.acerdoctor.vo.ProvinceInfo;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 接种点：省份下的城市. The site list (VaccineImmunePointSiteActivity) is the same screen over an
 * area's sites, through itemsOf, nameOf and openItem.
 */
public class VaccineImmunePointCityActivity extends BaseActivity implements View.OnClickListener{

	private PullToRefreshListView listView;
	private MyAdapter adapter;
	private Button btnReturn;
	/**
	 * Protected so that itemsOf overrides can set the title.
	 */
	protected TextView topTitle;
	/**
	 * Empty by default, so with no extras, or with a null owner or list, the screen shows no rows.
	 */
	private ArrayList<? extends Parcelable> dataList = new ArrayList<Parcelable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vaccine_immune_point_city);
		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// itemsOf is called after topTitle is found, because it writes the title.
		ArrayList<? extends Parcelable> items = bundle == null ? null : itemsOf(bundle);
		if(items != null){
			// The adapter and the taps share this one list, so a row position maps to the same
			// item in both.
			dataList = items;
		}
		listView = (PullToRefreshListView)findViewById(R.id.vaccine_immune_list);
		adapter = new MyAdapter(thisActivity, dataList);
		listView.setAdapter(adapter);
		// DISABLED turns pulling off; the list only scrolls.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				thisActivity.startActivity(openItem(dataList.get(position-1)));
			}
		});
	}

	/**
	 * The rows the extras hold, with the title set from their owner: the province's cities.
	 */
	protected ArrayList<? extends Parcelable> itemsOf(Bundle bundle) {
		// A missing "province" gives null; a value of another type throws ClassCastException.
		ProvinceInfo province = (ProvinceInfo)bundle.get("province");
		if(province == null){
			// onCreate then keeps the empty list and the layout's own title.
			return null;
		}
		topTitle.setText(province.province);
		// A null cityList also leaves onCreate on the empty default.
		return province.cityList;
	}

	protected String nameOf(Parcelable item) {
		// The cast needs CityInfo rows; overriding itemsOf to give other rows means overriding
		// this too.
		return ((CityInfo)item).city;
	}

	/** The next screen for a tapped row: the city's areas. */
	protected Intent openItem(Parcelable item) {
		return new Intent(thisActivity, VaccineImmunePointAreaActivity.class).putExtra("city", item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			this.onBackPressed();
			break;
		}
	}

	/**
	 * Row text comes from nameOf, so subclasses need no adapter of their own.
	 */
	private class MyAdapter extends BaseAdapter{

		private ArrayList<? extends Parcelable> mList;
		private Context mContext;

		public MyAdapter(Context context,ArrayList<? extends Parcelable> list){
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
			// Ids are all 0; the click handler goes by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Inflated without a parent. A recycled row is reused as it is, and only its text
				// is set again.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vaccine_immune_point_city_list_item, null);
			}
			TextView nameTv = (TextView)convertView.findViewById(R.id.vaccine_name);
			nameTv.setText(nameOf(mList.get(position)));
			return convertView;
		}

	}

}
