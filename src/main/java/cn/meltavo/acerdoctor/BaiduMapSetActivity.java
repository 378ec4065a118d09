/*
 * Lets the user pick a place on a Baidu map and returns its coordinates and address to the calling
 * activity as a RESULT_OK intent. initView chooses the starting point from the intent extras:
 * given coordinates, an address keyword to search near the last stored fix, or neither, in which
 * case a LocationClient runs and its first fix centres the map. Whenever the user finishes moving
 * the map, the pin animates and the new screen centre is reverse-geocoded; POI searches fill the
 * same selection from a list of hits. The selection lives in tempPoint and tempName, while a
 * visible lodingProgress marks a pending lookup and makes the OK button refuse to return a result.
 */
package cn.meltavo.acerdoctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.util.ToolsUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;

/**
 * Registers itself as the listener for geocoder results, POI search results and the search, OK and
 * cancel button clicks.
 */
public class BaiduMapSetActivity extends BaseActivity implements OnGetGeoCoderResultListener,View.OnClickListener,OnGetPoiSearchResultListener{

	// 定位相关
	LocationClient mLocClient;
	MapView mMapView;
	BaiduMap mBaiduMap;
	//记录点中心位置
	private LatLng tempPoint;
	/**
	 * Shows tempName, and is hidden while lodingProgress is shown; each lookup path swaps the two
	 * views back when it finishes.
	 */
	private TextView centerAddressTv;
	// UI相关
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;

	/**
	 * Receives fixes only when initView starts mLocClient, which happens when the intent carries
	 * neither coordinates nor an address.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	GeoCoder mSearch = null; // 搜索模块
	boolean isFirstLoc = true; // 是否首次定位
	//屏幕中显示的点
	BitmapDescriptor bDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.poi_1);
	/**
	 * Address paired with tempPoint; it is returned as the "address" extra and is overwritten by
	 * reverse-geocode and POI results.
	 */
	private String tempName="";
	private AlertDialog searchDialog;
	private ProgressBar lodingProgress;
	/**
	 * Province, city and district are read only from the incoming extras and are passed back
	 * unchanged in the result intent.
	 */
	private String province="";
	private String city="";
	private String district="";
	/**
	 * Every path in initView sets this to true, which registers the map status listener that
	 * re-geocodes the centre after each pan.
	 */
	private boolean isSelectModel=true;
	private boolean isNeedCurrentLocation=true;
	/**
	 * Set just before every nearby search in the shown code; while true the next POI result opens
	 * a choice dialog, and when false the first hit is taken without asking.
	 */
	private boolean isSearch=false;
	private AlertDialog getPoiResultDialog;
	private PoiSearch mPoiSearch =null;
	/**
	 * Kept across dialogs so a later search opens with the text typed before.
	 */
	private EditText searchKeyword = null;
	private AlertDialog strSearchDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The content view must be set before findViewById, and the search objects must exist
		// before initView, because initView can start a nearby search at once.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map_set);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		 mPoiSearch = PoiSearch.newInstance();
	     mPoiSearch.setOnGetPoiSearchResultListener(this);  
	     initView();
	    
	}
	
	

	private void initView() {
		lodingProgress = (ProgressBar) findViewById(R.id.loding_location_progress);
		centerAddressTv = (TextView) findViewById(R.id.center_point_address);
		searchKeyword=new EditText(this);
		//添加搜索框
		findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.baidu_map_cancel).setOnClickListener(this);
		findViewById(R.id.baidu_map_ok).setOnClickListener(this);
		
		// Extras decide the mode: both coordinates present, only "address" present, or nothing,
		// which falls back to live location.
		Bundle b=this.getIntent().getExtras();
		if(b!=null&&b.containsKey("Latitude")&&b.containsKey("Longitude"))
		{
			if(b.containsKey("provinceStr"))
				province=b.getString("provinceStr");
			if(b.containsKey("cityStr"))
				city=b.getString("cityStr");
			if(b.containsKey("areaStr"))
				district=b.getString("areaStr");
			
			isSelectModel=true;
			isNeedCurrentLocation=false;
			((TextView)findViewById(R.id.txt_title)).setText("选择地点");
			findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_search).setOnClickListener(this);
			
			// The 0 defaults are not reached in practice, because the enclosing check requires
			// both keys.
			double latitude=b.getDouble("Latitude", 0);
			double longitude=b.getDouble("Longitude", 0);
			String locationStr=b.getString("address");
			tempPoint = new LatLng(latitude, longitude);
			tempName=locationStr;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(tempPoint));
			mBaiduMap.setTrafficEnabled(true);
		
			//匹配附近点
			if(b.containsKey("isNeedSearch"))
			{
			
				isSearch=true;
				// The progress bar stays visible until onGetPoiResult hides it, so OK cannot
				// return the start point while the search is pending.
				lodingProgress.setVisibility(View.VISIBLE);
				centerAddressTv.setVisibility(View.GONE);
				//地址搜索
				if(locationStr!=null&&locationStr.length()>0){
					// The view is not laid out yet, so the search centres on the point just set
					// rather than on a screen position.
					PoiNearbySearchOption poiNsOp = new PoiNearbySearchOption();  
					poiNsOp.keyword(locationStr);
					poiNsOp.location(tempPoint);
					mPoiSearch.searchNearby(poiNsOp); 
				}else{
					lodingProgress.setVisibility(View.GONE);
					centerAddressTv.setVisibility(View.VISIBLE);
				}
				
					
			}else{
				if(locationStr!=null&&locationStr.length()==0){
					
					
				}
					
				// Without a search, the passed-in address is shown as is and can be returned
				// straight away.
				lodingProgress.setVisibility(View.GONE);
				centerAddressTv.setVisibility(View.VISIBLE);
				centerAddressTv.setText(tempName);
				
			}
			
		}else
		{
			isSelectModel=true;
			isNeedCurrentLocation=false;
			((TextView)findViewById(R.id.txt_title)).setText("选择地点");
			findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_search).setOnClickListener(this);
			if(b!=null&&b.containsKey("address"))
			{
				//地址搜索
				String keyword =b.getString("address");
				// Reads the point that onReceiveLocation stores on every fix, so this mode
				// searches near the user's last known position.
				LatLng gp=ToolsUtil.getLastLatLng(thisActivity);
				if(gp==null)
					gp=new LatLng(39.915266, 116.4719);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(gp));
				isSearch=true;
				lodingProgress.setVisibility(View.VISIBLE);
				centerAddressTv.setVisibility(View.GONE);
				if(keyword!=null&&keyword.length()>0){
					PoiNearbySearchOption poiNsOp = new PoiNearbySearchOption();  
					poiNsOp.keyword(keyword);
					poiNsOp.location(gp);
					mPoiSearch.searchNearby(poiNsOp); 
				}else{
					lodingProgress.setVisibility(View.GONE);
					centerAddressTv.setVisibility(View.VISIBLE);
				}
				
			}else
			{
				mLocClient = new LocationClient(this);
				mLocClient.registerLocationListener(myListener);
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				option.setCoorType("bd09ll"); // 设置坐标类型
				// Scan span is in milliseconds, so 1000*10 asks for a new fix every ten seconds.
				option.setScanSpan(1000*10);
				mLocClient.setLocOption(option);
				// Fixes arrive asynchronously in myListener; tempPoint stays null until the first
				// one, so OK is rejected until then.
				mLocClient.start();

			}
		}
		if(isSelectModel)
			mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Only reports a failure; a successful forward geocode does not change the selection.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
		{
			Toast.makeText(thisActivity, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result){
		// Ends the lookup started by startPopAnimate or the first location fix, whatever the
		// outcome, which lets OK through again.
		lodingProgress.setVisibility(View.GONE);
		centerAddressTv.setVisibility(View.VISIBLE);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
		{
			Toast.makeText(thisActivity, "没有搜索结果",Toast.LENGTH_SHORT).show();
		}else
		{
			// On failure tempName keeps its previous text while tempPoint already holds the new
			// centre.
			tempName=result.getAddress();
			centerAddressTv.setText(tempName);	
		}
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Every fix refreshes the blue location dot, with its accuracy circle taken from the
			// fix radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			// Only the first fix moves the map and starts a reverse geocode, so later fixes never
			// override a place the user has panned to.
			if (isFirstLoc) {
				tempPoint = ll;
				isFirstLoc = false;
				// 移动地图到当前位置
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ll));
			}
			// Stores each fix for later openings of this screen that search by address.
			ToolsUtil.setLastLatLng(thisActivity, ll);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	
	//地图状态监听事件
	BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener=new BaiduMap.OnMapStatusChangeListener()
	{

		@Override
		public void onMapStatusChange(MapStatus mapStatus)
		{
			//do nothing.
			
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus)
		{	
			// Fires after every pan or zoom finishes, so each move ends by re-reading the map
			// centre.
			startPopAnimate();
		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus)
		{
			
			//do nothing.
			
		}
		
	};
	
	@Override
	protected void onPause()
	{
		
		// MapView must receive the activity lifecycle calls, or its rendering keeps running in the
		// background.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// 仅在定位模式下创建了定位客户端
		if (mLocClient != null)
			mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Clearing the field makes any location callback that arrives after destruction return
		// early in onReceiveLocation.
		mMapView = null;
		mPoiSearch.destroy();
		super.onDestroy();

	}
	
	@Override
	public void onClick(View v)
	{

		Intent intent=new Intent();
		switch(v.getId())
		{
		case R.id.btn_search:
			searchSubmit();
			break;
		case R.id.baidu_map_ok:
			// Checks run in order: no point selected yet, then a lookup still pending; only when
			// both pass are the extras filled and the activity finished.
			if(tempPoint==null)
			{
				Toast.makeText(BaiduMapSetActivity.this, "还没有选择位置，请在地图上点击选择", Toast.LENGTH_LONG).show();
				return;
			}else if(lodingProgress.getVisibility()==View.VISIBLE)
			{
				Toast.makeText(BaiduMapSetActivity.this, "正在定位，请稍侯...", Toast.LENGTH_LONG).show();
				return;
				
			}else
			{
				
				intent.putExtra("Latitude", tempPoint.latitude);
				intent.putExtra("Longitude", tempPoint.longitude);
				intent.putExtra("address", tempName);
				
				intent.putExtra("province",province);
				intent.putExtra("city",city);
				intent.putExtra("district", district);
			}
			setResult(RESULT_OK,intent);
			finish();
			
			break;
		case R.id.baidu_map_cancel:
			finish();
			break;
		default:break;
		
		}
	}
	
	/**
	 * Builds the keyword dialog once and reuses it; an empty keyword just closes the dialog
	 * without searching.
	 */
	private void searchSubmit() {
		if(searchKeyword==null)
		{
			searchKeyword=new EditText(this);
		}
		if(searchDialog==null)
		{
			 AlertDialog.Builder  builder=new AlertDialog.Builder(thisActivity);
			 builder.setTitle("搜索屏幕中心附近").setView(searchKeyword);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
								String keyword = searchKeyword.getText().toString();
								if (keyword != null && keyword.length() > 0) {
									isSearch = true;
									lodingProgress.setVisibility(View.VISIBLE);
									centerAddressTv.setVisibility(View.GONE);
									// The map centre is found by projecting the middle pixel of
									// the MapView; for a 1080x1920 view that is Point(540, 960).
									LatLng center = mBaiduMap.getProjection().fromScreenLocation(new Point(mMapView.getWidth() / 2,mMapView.getHeight() / 2));
									PoiNearbySearchOption poiNsOp = new PoiNearbySearchOption();
									poiNsOp.keyword(keyword);
									poiNsOp.location(center);
									poiNsOp.pageNum(0);
									// Unlike the searches in initView, this one sets page 0 and a
									// 20000 radius explicitly.
									poiNsOp.radius(20000);
									mPoiSearch.searchNearby(poiNsOp);
								}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							
						}
					});
			searchDialog=builder.create();
		}
		if(!searchDialog.isShowing())
			searchDialog.show();
	}



	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Only shows a toast; the selected point is not changed.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
	           Toast.makeText(thisActivity, "抱歉，未找到结果", Toast.LENGTH_SHORT)
	                    .show();
	        } else {
	            Toast.makeText(thisActivity, result.getName() + ": "
	                    + result.getAddress(), Toast.LENGTH_SHORT).show();
	        }
	}



	@Override
	public void onGetPoiResult(PoiResult result) {
		
		// A null result ends the pending lookup with a toast and keeps the previous selection.
		if (result == null)
        { 
            lodingProgress.setVisibility(View.GONE);
    		centerAddressTv.setVisibility(View.VISIBLE);
			
            Toast.makeText(thisActivity, "没有搜索结果",Toast.LENGTH_SHORT).show();
        } else
        {
           final  ArrayList<PoiInfo> list=(ArrayList<PoiInfo>)result.getAllPoi();
           if(list!=null&&list.size()>0)
           {
           		if(isSearch)
           		{
           			isSearch=false;
           			// Addresses are copied in list order, so the index the dialog passes to
           			// onClick is also the index into list.
           			String[] addr=new String[list.size()];
           			int i=0;
           			for(PoiInfo pi:list)
           			{
           				addr[i++]=pi.address;
           			}
           			
           			//有多条数据进行选择
           			if(getPoiResultDialog!=null&&getPoiResultDialog.isShowing())
           				getPoiResultDialog.dismiss();
           			AlertDialog.Builder builder=new AlertDialog.Builder(thisActivity);
           			builder.setTitle("周边地点").setItems(addr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
										// Picking an item sets both tempPoint and tempName and
										// then clears the progress bar; until a pick is made, OK
										// stays blocked.
										PoiInfo pi = list.get(which);
										tempPoint = pi.location;
										tempName = pi.address;
										centerAddressTv.setText(tempName);
										mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(tempPoint));
										lodingProgress.setVisibility(View.GONE);
										centerAddressTv.setVisibility(View.VISIBLE);
										dialog.dismiss();
								}
							});
           			
           			getPoiResultDialog=builder.create();
           			getPoiResultDialog.show();
           			
           		}else
           		{
               			// Takes the first hit as the selection without asking the user.
               			tempPoint=list.get(0).location;
               			tempName=list.get(0).address;
               			lodingProgress.setVisibility(View.GONE);
               			centerAddressTv.setVisibility(View.VISIBLE);
               			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(tempPoint));
               			centerAddressTv.setText(tempName);
           		}
             
           }else{
        	   // An empty hit list also ends the pending lookup and keeps the previous selection.
        	   lodingProgress.setVisibility(View.GONE);
       		   centerAddressTv.setVisibility(View.VISIBLE);
       	       Toast.makeText(thisActivity, "搜索结果为空",Toast.LENGTH_SHORT).show();
           }
           
        }
	}
	
    //开始POP动画，获取地址
	private ImageView iconPoi;

	/**
	 * Called for every finished map move. It shows progress at once so OK is refused until the
	 * reverse geocode started at the animation's end returns.
	 */
	private void startPopAnimate()
	{

		// Looked up lazily once and cached in the field.
		if(iconPoi==null)
			iconPoi=(ImageView)findViewById(R.id.icon_poi);
		lodingProgress.setVisibility(View.VISIBLE);
		centerAddressTv.setVisibility(View.GONE);
		
		
		Animation animation=AnimationUtils.loadAnimation(thisActivity, R.anim.anim_top_bottom);
		iconPoi.setAnimation(animation);
		iconPoi.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The centre is read only when the animation ends, so the pin is settled before
				// the new tempPoint is taken and geocoded.
				tempPoint=mBaiduMap.getProjection().fromScreenLocation(new Point(mMapView.getWidth()/2,mMapView.getHeight()/2));
				centerAddressTv.setText(tempName);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(tempPoint));
			}
		});
		
		
	}
	
	
	
	
}
