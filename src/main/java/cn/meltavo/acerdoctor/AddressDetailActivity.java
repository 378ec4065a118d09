/*
 * Screen for adding a delivery address, or editing one when the launching intent carries an
 * "address" extra. The province, city and area fields are shared state: the wheel picker's
 * listeners write them, and both submit paths read them. Adding posts "setDeliveryAddress", then
 * posts the returned record to "setDefaultAddress", caches it under the default-address key and
 * finishes with RESULT_OK. Editing finishes as soon as its one "setDeliveryAddress" call succeeds.
 */
package cn.meltavo.acerdoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ConstantData;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.AddressInfo;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.renvotec.view.wheelcity.AddressData;
import com.renvotec.view.wheelcity.OnWheelChangedListener;
import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelcity.adapters.AbstractWheelTextAdapter;
import com.renvotec.view.wheelcity.adapters.ArrayWheelAdapter;
import com.renvotec.view.widget.MyAlertDialog;

public class AddressDetailActivity extends BaseActivity implements View.OnClickListener{
	private EditText nameEt,phoneEt,detailEt,youbianEt;
	private Button areaEt;
	private Button btnReturn,btnSubmit;
	private LoadingDialog dialog;
	private TextView topTitle;
	
	/**
	 * The three region parts stay null until a picker wheel changes; modifyAddress treats a null
	 * province as "keep the region already stored".
	 */
	private String provinceStr;	//省
	private String cityStr;//市
	private String areaStr;//区
	/**
	 * Non-null switches the screen into edit mode; after a successful add it is replaced by the
	 * record the server returned.
	 */
	private AddressInfo address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_detail);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// Stays null when the extra is absent, which keeps the screen in add mode.
			address = (AddressInfo)bundle.get("address");
		}
		initView();
	}
	
	private void initView(){
		dialog = new LoadingDialog(this);
		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);
		nameEt = (EditText)findViewById(R.id.address_name_tv);
		phoneEt = (EditText)findViewById(R.id.address_phone_tv);
		areaEt = (Button)findViewById(R.id.address_area_tv);
		detailEt = (EditText)findViewById(R.id.address_detail_tv);
		youbianEt = (EditText)findViewById(R.id.address_youbian_tv);
		
		findViewById(R.id.btn_submit).setOnClickListener(this);
		areaEt.setOnClickListener(this);
		
		if(address!=null){
			topTitle.setText("修改收货地址");
			nameEt.setText(address.name);
			// The three parts are joined with no separator, the same way the picker's save button
			// writes the text.
			areaEt.setText(address.province+address.city+address.area);
			phoneEt.setText(address.phone);
			detailEt.setText(address.desc);
			youbianEt.setText(address.youbian);
		}else{
			topTitle.setText("新增收货地址");
		}
	}
	
	@Override
	public void onBackPressed(){
		// The keyboard is hidden first; when the screen is hosted inside a parent activity, back
		// handling is handed to that parent.
		ToolsUtil.hideInput(thisActivity);
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Checks for a region by looking at the button text, but the values sent to the server are the
	 * picker fields, not that text.
	 */
	private void addAddress(){
		//判断是不是全部填写完整
		final String nameStr = nameEt.getText().toString();
		// Only the length is checked, so a name of spaces passes.
		if(nameStr==null || nameStr.length()==0){
			Toast.makeText(thisActivity, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String phoneStr = phoneEt.getText().toString();
		if(phoneStr==null || phoneStr.length()==0){
			Toast.makeText(thisActivity, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String addressStr = areaEt.getText().toString();
		if(addressStr==null || addressStr.length()==0){
			Toast.makeText(thisActivity, "所在区域不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String descStr = detailEt.getText().toString();
		if(descStr==null || descStr.length()==0){
			Toast.makeText(thisActivity, "详细地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The zip code is optional and is sent as an empty string when left blank.
		String youbianStr = youbianEt.getText().toString();
		if(youbianStr==null){
			youbianStr = "";
		}
		
		// The spinner is shown only after every check passes, so a rejected form leaves nothing to
		// hide; both callbacks hide it.
		dialog.show();
		
		ParamMap params = new ParamMap();
		params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
		params.put("name", nameStr);
		params.put("mobile", phoneStr);
		params.put("province", provinceStr);
		params.put("city", cityStr);
		params.put("area", areaStr);
		params.put("detail", descStr);
		params.put("zip", youbianStr);
		
		new CommAsyncTask(thisActivity, "setDeliveryAddress", new RemoteAsyncTask.TaskFinishedListener(){
			public void onFinished(ParamMap param){
				// A missing status reads as 0, so it takes the failure branch and shows the
				// server's "info" text.
				int status = param.getInt("status", 0);
				if(dialog!=null){
					dialog.hide();
				}
				if (status == 1) {
					// The returned record supplies the id that the following default-address call
					// sends as subId.
					ParamMap data = (ParamMap)param.get("data");
					address = new AddressInfo();
					address.loadFromServerData(data);
					Toast.makeText(thisActivity, "提交成功", Toast.LENGTH_SHORT).show();
					
					// The screen is not finished here; setDefaultAddress finishes it from its own
					// callbacks.
					setDefaultAddress(address);
				} else {
					Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
				}
			}
			public void onError(String err) {
				if(dialog!=null){
					dialog.hide();
				}
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}
			
			public boolean onPre(){
				return true;
			}
		}).execute(params);
	}
	
	/**
	 * Checks for a region on the stored address, not on the button text, and writes the form
	 * values into that same object before the request is sent. A failed request therefore leaves
	 * the local object already changed.
	 */
	private void modifyAddress(){
		//判断是不是全部填写完整
		final String nameStr = nameEt.getText().toString();
		if(nameStr==null || nameStr.length()==0){
			Toast.makeText(thisActivity, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String phoneStr = phoneEt.getText().toString();
		if(phoneStr==null || phoneStr.length()==0){
			Toast.makeText(thisActivity, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(address==null || address.province==null || address.city==null || address.area==null){
			Toast.makeText(thisActivity, "所在区域不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String descStr = detailEt.getText().toString();
		if(descStr==null || descStr.length()==0){
			Toast.makeText(thisActivity, "详细地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String youbianStr = youbianEt.getText().toString();
		if(youbianStr==null){
			youbianStr = "";
		}
		
		dialog.show();
		
		address.name = nameStr;
		address.phone = phoneStr;
		// 未重新选择区域时保留原有区域
		if(provinceStr!=null){
			address.province = provinceStr;
			address.city = cityStr;
			address.area = areaStr;
		}
		address.desc = descStr;
		address.youbian = youbianStr;
		
		ParamMap params = new ParamMap();
		params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
		// subId names the record to overwrite; without it the request matches the one addAddress
		// sends.
		params.put("subId", address.id);
		params.put("name", address.name);
		params.put("mobile", address.phone);
		params.put("province", address.province);
		params.put("city", address.city);
		params.put("area", address.area);
		params.put("detail", descStr);
		params.put("zip", address.youbian);
		
		new CommAsyncTask(thisActivity, "setDeliveryAddress", new RemoteAsyncTask.TaskFinishedListener(){
			public void onFinished(ParamMap param){
				int status = param.getInt("status", 0);
				if(dialog!=null){
					dialog.hide();
				}
				if (status == 1) {
					Toast.makeText(thisActivity, "修改成功", Toast.LENGTH_SHORT).show();
					pageTurn();
				} else {
					Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
				}
			}
			public void onError(String err) {
				if(dialog!=null){
					dialog.hide();
				}
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}
			
			public boolean onPre(){
				return true;
			}
		}).execute(params);
	}
	
	/**
	 * The response status is never read: success and error both cache the activity's address field
	 * and close the screen. From addAddress the parameter and that field are the same object.
	 */
	private void setDefaultAddress(AddressInfo mAddress){
		ParamMap params = new ParamMap();
		params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
		params.put("subId", mAddress.id);
		
		new CommAsyncTask(thisActivity, "setDefaultAddress", new RemoteAsyncTask.TaskFinishedListener(){
			public void onFinished(ParamMap param){
				// The string key is hashed with Crc64Long into the long id the cache stores under.
				CacheService.saveParcelableData2Cache(CacheService.Crc64Long(ConstantData.KEY_DEFAULT_ADDRESS), address);
				pageTurn();
			}
			public void onError(String err) {
				if(dialog!=null){
					dialog.hide();
				}
				CacheService.saveParcelableData2Cache(CacheService.Crc64Long(ConstantData.KEY_DEFAULT_ADDRESS), address);
				pageTurn();
			}
			
			public boolean onPre(){
				return true;
			}
		}).execute(params);
	}
	
	/**
	 * The result intent is empty, so the caller gets only the RESULT_OK signal and no data.
	 */
	private void pageTurn(){
		ToolsUtil.hideInput(thisActivity);
		
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onDestroy(){
		// Dismissed here so a spinner still open when the screen is destroyed mid-request does not
		// outlive it.
		if(dialog!=null){
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			// The mode comes only from whether an address came in with the intent or was set by an
			// earlier add.
			if(address!=null){
				modifyAddress();
			}else{
				addAddress();
			}
			break;
		case R.id.address_area_tv:
			//显示地区选择弹窗
			final String[] chosen = { provinceStr, cityStr, areaStr };
			// The snapshot on the line above must come first, because opening the picker rewrites
			// the three region fields, as the cancel handler notes.
			View view = showSetArea();
			MyAlertDialog builder = new MyAlertDialog(thisActivity).builder()
					.setTitle("所在区域")
					.setView(view)
					.setNegativeButton("取消", new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// 打开弹窗时滚轮已改写区域，取消时还原
							provinceStr = chosen[0];
							cityStr = chosen[1];
							areaStr = chosen[2];
						}
					});
			builder.setPositiveButton("保存", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (provinceStr.equals("未设定")) {// 去掉默认值
						provinceStr = "";
					}
					if (cityStr.equals("未设定")) {
						cityStr = "";
					}
					if (areaStr.equals("未设定")) {
						areaStr = "";
					}
					// If all three parts were the placeholder, the text becomes empty and
					// addAddress then refuses the form.
					areaEt.setText(provinceStr + cityStr + areaStr);
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}
	
	// ==============================选择区域=============================
	private View showSetArea() {
		LayoutInflater localLayoutInflater = LayoutInflater.from(this);// 获取窗口填充器
		// The province, city and county wheels are chained by index: province i and city j show
		// CITIES[i] and COUNTIES[i][j].
		View view = localLayoutInflater.inflate(R.layout.diy_wheelcity_cities_layout, null);

		// 为id为wheelcity_country的控件设置适配器
		// 可见项目设置为3个
		final WheelView country = (WheelView) view.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		// 获取控件wheelcity_city和wheelcity_ccity，即城市和城区
		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) view.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);

		final WheelView ccity = (WheelView) view.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);

		// 为省份控件添加changingListener内容改变监听器
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 根据改变时的值更新城市
				updateCities(city, cities, newValue);
				// Each listener recomputes all three strings from the current indexes; for
				// example, province 2, city 0 and county 0 give PROVINCES[2], CITIES[2][0] and
				// COUNTIES[2][0][0].
				provinceStr = AddressData.PROVINCES[country.getCurrentItem()];
				cityStr = AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
				areaStr = AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		// 为城市控件添加changingListener内容改变监听器
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The county wheel is reloaded for the new province and city pair before the
				// strings are read.
				updatecCities(ccity, ccities, country.getCurrentItem(), newValue);
				provinceStr = AddressData.PROVINCES[country.getCurrentItem()];
				cityStr = AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
				areaStr = AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		// 为城区控件添加changingListener内容改变监听器
		ccity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				provinceStr = AddressData.PROVINCES[country.getCurrentItem()];
				cityStr = AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
				areaStr = AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		// 设置默认选中项
		country.setCurrentItem(1);
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);
		return view;
	}

	// 根据主页面地址的选择，更新城市的数据
	private void updateCities(WheelView city, String cities[][], int index) {
		// 使用arraywheeladapter，来设置适配器
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
		// 设置文字大小
		adapter.setTextSize(18);
		// 设置适配器
		city.setViewAdapter(adapter);
		// 设置选择某个默认值
		city.setCurrentItem(0);
	}

	/**
	 * Same as updateCities, but picks the county list by province index and city index.
	 */
	private void updatecCities(WheelView city, String ccities[][][], int pIndex, int index) {
		// 使用arraywheeladapter，来设置适配器
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, ccities[pIndex][index]);
		// 设置文字大小
		adapter.setTextSize(18);
		// 设置适配器
		city.setViewAdapter(adapter);
		// 设置选择某个默认值
		city.setCurrentItem(0);
	}

	// 为省份控件创建的CountryAdapter  继承AbstractWheelTextAdapter
	private class CountryAdapter extends AbstractWheelTextAdapter{
		/**
		 * The item count and text come straight from the provinces table; the row layout supplies
		 * the TextView they are drawn in.
		 */
		private String countries[] = AddressData.PROVINCES;

		protected CountryAdapter(Context context) {
			super(context, R.layout.diy_wheelcity_country_layout, 0);
			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Only passes the call to the base adapter.
			return super.getItem(index, convertView, parent);
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}
}
