package cn.meltavo.acerdoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.adapter.CalendarViewAdapter;
import cn.meltavo.acerdoctor.ble.BleUtil;
import cn.meltavo.acerdoctor.ble.xic.BleDataEventBus;
import cn.meltavo.acerdoctor.ble.xic.Bluetooth;
import cn.meltavo.acerdoctor.ble.xic.BluetoothEnvironment;
import cn.meltavo.acerdoctor.ble.xic.DeviceEntityEventBus;
import cn.meltavo.acerdoctor.ble.xic.IBleDataHandlerCallback;
import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.AlarmManager;
import cn.meltavo.acerdoctor.util.DateUtil;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.view.PowerImageView;
import cn.meltavo.acerdoctor.view.Spline24Chart04View;
import cn.meltavo.acerdoctor.view.SplineChart04View;
import cn.meltavo.acerdoctor.vo.MyBluetoothDevice;
import cn.meltavo.acerdoctor.vo.ThemograhoInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.acerdoctor.vo.VersionBle;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask.TaskFinishedListener;

import com.renvotec.view.wheelview.ScreenInfo;
import com.renvotec.view.wheelview.WheelMain;
import com.renvotec.view.widget.MyAlertDialog;
import com.ypy.eventbus.EventBus;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Receives callbacks from the Bluetooth singleton through IBleDataHandlerCallback (scan results,
 * data presence, adapter on/off) once initBroadcastBle registers it, and routes the clicks of
 * every view it is set on through onClick's id switch.
 */
@SuppressLint("NewApi")
public class ThermograhoActivity extends BaseActivity implements OnClickListener, IBleDataHandlerCallback {
	/**
	 * Request code for ThermograhoBleDetailActivity; on RESULT_OK onActivityResult either
	 * disconnects after a firmware update or restarts scanning.
	 */
	private static final int REQUEST_BLE_DETAIL = 0;
	/**
	 * Request code for the system Bluetooth-enable prompt started by enableBluetooth; on RESULT_OK
	 * the device list is cleared and scanning begins.
	 */
	private static final int REQUEST_ENABLE_BT = 10001;
	/**
	 * Live-chart segments rebuilt by initChartList from curTemperatureList; each inner list is one
	 * run of points in a single band with no gap over ten minutes.
	 */
	private ArrayList<ArrayList<Parcelable>> chartList = new ArrayList<ArrayList<Parcelable>>();
	/**
	 * 24-hour chart segments rebuilt by initChart24List from temperatureList under the same
	 * cutting rules.
	 */
	private ArrayList<ArrayList<Parcelable>> chart24List = new ArrayList<ArrayList<Parcelable>>();
	private LinearLayout chartNewLayout,chart24Layout;
	/**
	 * Records of the selected day from getThemograhoList plus today's successful reports,
	 * interleaved with the threshold points deal24CurTempList inserts; handed whole to the chart
	 * detail screen.
	 */
	private ArrayList<Parcelable> temperatureList = new ArrayList<Parcelable>();
	/**
	 * Rounded live readings for this activity's lifetime with their threshold points; onDisConnect
	 * resets the interpolation base but leaves this list intact, so the live chart keeps earlier
	 * sessions.
	 */
	private ArrayList<Parcelable> curTemperatureList = new ArrayList<Parcelable>();
	private MyAlertDialog disConnectDialog;
	private View headerView;//标题栏
	private TextView topTitle; //标题
	private MyAlertDialog normalConnectDialog;
	private Button btnReturn,btnBle;//返回按钮     
    private TextView btnRightOper;//右侧其他按钮
    private View homeView,deviceView,oneWeekView,twoWeekView,threeWeekView;
    private final double operValue=0.1;
    /**
     * Band edges are lower-inclusive in onThermometerUpdate: below 36.0 warming up, 36.0 to under
     * 37.0 normal, 37.0 to under 37.5 low fever, 37.5 to under 39.0 fever, 39.0 and up high.
     */
    private final double readyTempValue=36.0,lowTempValue1=37.0,lowTempValue2=37.5,highTempValue=39.0;//体温分档阈值
    private ListView listView;
    private View scanView;
    private MyAdapter adapter;
    private TextView scanDeviceInfoTv;//扫描设备数量
    private DecimalFormat df = new DecimalFormat("0.0");
    /**
     * Device the user picked from the scan list; its bleVer drives the firmware check and it is
     * passed to the detail screen.
     */
    private MyBluetoothDevice curDevice;
    private TextView curValueTv,unitTv,curNoteTv;//体温，单位，提示语
    private ImageView curHornTv;//提示语前小喇叭
    private Button bleOperBtn;//打开关闭按钮
    /**
     * Scan results, shared by reference with MyAdapter, so devices added here appear once
     * updateDeviceView invalidates the list.
     */
    private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	/**
	 * Set once a day load finishes or fails; until then report responses are ignored, so a report
	 * cannot be charted before the day's list is in place.
	 */
	private boolean isLoadDataList = false;
	private LoadingDialog loadingDialog;
	private TextView connectStatusTv,powerStatusTv;
	private AlarmManager alarm;
	/**
	 * True while the device detail screen is open; it stops onDataState from raising the
	 * disconnect alert, and onResume and onActivityResult clear it.
	 */
	private boolean isGo2BleDetail = false;
	private MyAlertDialog bleOtaDialog;
	/**
	 * Cached by IsDeviceSupported so that OnState reacts to the adapter turning off only on
	 * supported devices.
	 */
	private boolean IsBleSupported = false;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private UserInfo info;
	/**
	 * Today's date in the query format, used for the first history load from initView.
	 */
	private String curDateStr = DateUtil.getDateStr(new Date(), "yyyy-MM-dd") ;
	private PowerImageView tgGifPvNormal, tgGifPvLow,tgGifPvMiddle,tgGifPvHigh;
	/**页面list */
	private ArrayList<String> pageList = new ArrayList<String>();
	private ArrayList<View> pageViewList = null;
	private ViewPager mViewPager = null;
	private ViewGroup mImageCircleView = null;//小圆点布局
	private ImageView[] mImageCircleViews = null;//小圆点
	/**
	 * Day the history page shows, as yyyy-MM-dd; a successful report is appended to the 24-hour
	 * list only while this equals today's date.
	 */
	private String timeStr = DateUtil.getDateStr(new Date(), "yyyy-MM-dd");//图表页选择日期
	private WheelMain wheelMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermograph_new);
		loadingDialog = new LoadingDialog(thisActivity);
		loadingDialog.setMessage("正在连接设备...");
		loadingDialog.setMode(LoadingDialog.MODE_WHITE);
		alarm = new AlarmManager(thisActivity);
		info = ToolsUtil.getUserInfo(thisActivity);
		// pageList has to be filled first because initView sizes the pages and dots from it;
		// initView in turn must run before the calls below, which write to views it looks up.
		initPageList() ;
		initView() ;
		initBleAdapter();
        initBroadcastBle() ;
        // Reads the fever threshold that onThermometerUpdate compares rounded readings against.
        updateAlertValue();
        updateCurTgValue();
        updateNoteView(0);//开始时还没有测量
	}
	
	/**
	 * Both chart views are rebuilt from scratch by updateChartView and updateChart24View on every
	 * redraw.
	 */
	private SplineChart04View splineChart04 = null;
	private Spline24Chart04View spline24Chart04 = null;//24h体温图
	
	/**
	 * The list only sets how many pages and dots initView builds: index 0 becomes the live home
	 * page and index 1 the history page.
	 */
	private void initPageList() {
		pageList.clear();
		pageList.add("home") ;//首页
		pageList.add("device") ;//设备页
	}
	
	/**
	 * Bluetooth init and EventBus registration happen only on supported devices; elsewhere no
	 * readings or callbacks reach this activity.
	 */
	private void initBroadcastBle() {
		if(IsDeviceSupported())
        {
			Bluetooth.GetInstance().InitBluetooth(this,this);
			EventBus.getDefault().register(this);
        }
	}
	
    /**
     * EventBus picks handlers by this method name and delivers them on the main thread. Raw data
     * events are not used.
     */
    public void onEventMainThread(BleDataEventBus event)
	{
	}
    

	/**
	 * 更新提示字 按照所选体温类型更新
	 */
	private void updateNoteView(int tempType) {
        // Sets the status text, colours and animation for one band. tempType 0 is not measured, 1
        // is warming up (below 36.0), 2 normal, 3 low fever, 4 fever and 5 high; any other value
        // leaves the views unchanged. Types 2 to 5 pick the wording by info.sex: 1 and 2 get their
        // own phrasing and anything else, or no stored user, the neutral one.
        // Those types leave curValueTv to the caller.
        UserInfo info = ToolsUtil.getUserInfo(thisActivity);
        if (info == null) info = new UserInfo();
		switch (tempType) {
		// Types 0 and 1 also reset the value text to 00.0 and blank the battery text, which the
		// measured bands keep.
		case 0:
			curValueTv.setText("00.0");
			powerStatusTv.setText("");
			curHornTv.setBackgroundResource(R.drawable.icon_thermograph_yellow_horn);
        	curNoteTv.setText("您还没有测量体温");
			unitTv.setTextColor(res.getColor(R.color.font_tg_normal));
			curValueTv.setTextColor(res.getColor(R.color.font_tg_normal));
			tgGifPvNormal.setVisibility(View.VISIBLE);
			tgGifPvLow.setVisibility(View.GONE);
			tgGifPvMiddle.setVisibility(View.GONE);
			tgGifPvHigh.setVisibility(View.GONE);
			break;
		case 1:
			curValueTv.setText("00.0");
			powerStatusTv.setText("");
			curHornTv.setBackgroundResource(R.drawable.icon_thermograph_yellow_horn);
        	curNoteTv.setText("体温计正在预热中，请稍候");
			unitTv.setTextColor(res.getColor(R.color.font_tg_normal));
			curValueTv.setTextColor(res.getColor(R.color.font_tg_normal));
			tgGifPvNormal.setVisibility(View.VISIBLE);
			tgGifPvLow.setVisibility(View.GONE);
			tgGifPvMiddle.setVisibility(View.GONE);
			tgGifPvHigh.setVisibility(View.GONE);
			break;
		case 2:
        	curHornTv.setBackgroundResource(R.drawable.icon_thermograph_yellow_horn);
			if (info.sex == 1) {
				curNoteTv.setText("您的小王子体温正常，请继续观察");
			}else if (info.sex == 2) {
				curNoteTv.setText("您的小公主体温正常，请继续观察");
			}else{
				curNoteTv.setText("您的宝宝体温正常，请继续观察");
			}
			unitTv.setTextColor(res.getColor(R.color.font_tg_normal));
			curValueTv.setTextColor(res.getColor(R.color.font_tg_normal));
			tgGifPvNormal.setVisibility(View.VISIBLE);
			tgGifPvLow.setVisibility(View.GONE);
			tgGifPvMiddle.setVisibility(View.GONE);
			tgGifPvHigh.setVisibility(View.GONE);
			break;
		case 3:
			curHornTv.setBackgroundResource(R.drawable.icon_thermograph_yellow_horn);
			if (info.sex == 1) {
				curNoteTv.setText("您的小王子有点低烧，请注意物理降温");
			}else if (info.sex == 2) {
				curNoteTv.setText("您的小公主有点低烧，请注意物理降温");
			}else{
				curNoteTv.setText("您的宝宝有点低烧，请注意物理降温");
			}
			unitTv.setTextColor(res.getColor(R.color.font_tg_low));
			curValueTv.setTextColor(res.getColor(R.color.font_tg_low));
			tgGifPvNormal.setVisibility(View.GONE);
			tgGifPvLow.setVisibility(View.VISIBLE);
			tgGifPvMiddle.setVisibility(View.GONE);
			tgGifPvHigh.setVisibility(View.GONE);
			break;
		case 4:
			curHornTv.setBackgroundResource(R.drawable.icon_thermograph_yellow_horn);
			if (info.sex == 1) {
				curNoteTv.setText("您的小王子有点发烧，请注意物理降温，咨询元宝医生");
			}else if (info.sex == 2) {
				curNoteTv.setText("您的小公主有点发烧，请注意物理降温，咨询元宝医生");
			}else{
				curNoteTv.setText("您的宝宝有点发烧，请注意物理降温，咨询元宝医生");
			}
			unitTv.setTextColor(res.getColor(R.color.font_tg_middle));
			curValueTv.setTextColor(res.getColor(R.color.font_tg_middle));
			tgGifPvNormal.setVisibility(View.GONE);
			tgGifPvLow.setVisibility(View.GONE);
			tgGifPvMiddle.setVisibility(View.VISIBLE);
			tgGifPvHigh.setVisibility(View.GONE);
			break;
		case 5:
			// Only the highest band switches the horn icon to red.
			curHornTv.setBackgroundResource(R.drawable.icon_thermograph_red_horn);
			if (info.sex == 1) {
				curNoteTv.setText("您的小王子体温非常高，请马上咨询元宝医生");
			}else if (info.sex == 2) {
				curNoteTv.setText("您的小公主体温非常高，请马上咨询元宝医生");
			}else{
				curNoteTv.setText("您的宝宝体温非常高，请马上咨询元宝医生");
			}
			unitTv.setTextColor(res.getColor(R.color.font_tg_high));
			curValueTv.setTextColor(res.getColor(R.color.font_tg_high));
			tgGifPvNormal.setVisibility(View.GONE);
			tgGifPvLow.setVisibility(View.GONE);
			tgGifPvMiddle.setVisibility(View.GONE);
			tgGifPvHigh.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Each device event carries one temperature string and one battery level; both reach the
	 * screen through RefreshDeviceItem.
	 */
	public void onEventMainThread(DeviceEntityEventBus event)
	{
	RefreshDeviceItem(event);
	}
	
	/**
	 * The temperature goes through Float.parseFloat, so a non-numeric or null string throws here
	 * before the battery level is applied; both updates are then posted to the UI thread in that
	 * order.
	 */
	private void RefreshDeviceItem(DeviceEntityEventBus event)
	{
		int power = event.GetPower();
		String srcTemperature = event.getSrcTemperature();
		onThermometerUpdate(Float.parseFloat(srcTemperature));
		onBatteryLevelUpdate(power);
	}

    /**
     * Also records the answer in IsBleSupported for OnState.
     */
    private boolean IsDeviceSupported()
    {
        boolean isSupported = BluetoothEnvironment.IsDeviceSupported(this);
        if(isSupported)
        {
            IsBleSupported = true;
        }else {
            IsBleSupported = false;
        }
        return isSupported;
    }

    private void StartMonitorBroadcast()
    {
        Bluetooth.GetInstance().StartMonitorBroadcast();
    }

	@Override
	public void OnDataHandlerCallback(byte[] bytes) {
		System.out.println("onEvent --------------------get bytes = ");
	}

	@Override
	public void onBleScanCallback(MyBluetoothDevice bluetoothDevice) {
		String name = bluetoothDevice.device.getName();
		String address = bluetoothDevice.device.getAddress();
		System.out.println("ble address = " + address +" ,  name = " +name);
		if ( !isHasBluetoothDevice(address) && !isConnectedDevice ){
			dataList.add(bluetoothDevice);
			updateDeviceView();
		}
		
	}

	@Override
	public void onDataState(boolean hasData) {
		//监测数据为空时，给出连接断开的提示
		if(this.thisActivity.isFinishing()){
			return;
		}
		// The UI work is posted with runOnUiThread, so the finishing check is repeated inside for
		// the data case.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(hasData){
					if(!thisActivity.isFinishing()){
						// Only the first data after a disconnected state clears the disconnect
						// dialog and the beep; later data just refreshes the icons.
						if(!isConnectedDevice){
							ToolsUtil.dismissNormalDialog();
							stopPlayer();
						}
						isConnectedDevice = true;
						connectStatusTv.setBackgroundResource(R.drawable.icon_thermograph_ble_connect);
						bleOperBtn.setBackgroundResource(R.drawable.icon_thermograph_ble_open);
					}
				}else{
					connectStatusTv.setBackgroundResource(R.drawable.icon_thermograph_ble_unconnect);
					bleOperBtn.setBackgroundResource(R.drawable.icon_thermograph_ble_close);
					// The disconnect alert and beep fire once per connection loss:
					// isConnectedDevice is cleared right after, so repeated no-data calls do not
					// repeat them. They are skipped while an alarm is already playing or the
					// detail screen is open. Either button only silences the beep.
					if(isConnectedDevice && !alarm.isPlaying() && !isGo2BleDetail){
						ToolsUtil.showNormalDialog(thisActivity, "提示", "温度计连接已经断开，请检查连接！", "确定", "取消", dialogSure, dialogSure, onCancelListener);
						alarm.playBeepSound();
					}
					isConnectedDevice = false;
				}
			}
		});
	}

	@Override
	public void OnState(boolean isOpened) {
		// An adapter switched off acts like a user disconnect: scanning stops, and onDisConnect
		// resets the live chart base and offers to reconnect.
		if(IsBleSupported && !isOpened)
        {
            stopScan();
            onDisConnect();
        }
	}
	
	/**
	 * Asks the server action getReportList for one user's records of a day given as yyyy-MM-dd and
	 * rebuilds the 24-hour chart from them; with no stored user nothing is sent.
	 */
	private void getThemograhoList(String time) {
		info = ToolsUtil.getUserInfo(thisActivity);
		if (info!=null) {
			ParamMap params = new ParamMap();
			params.put("userId", info.userId);
			params.put("queryTime", time);
			
			CommAsyncTask task = new CommAsyncTask( thisActivity,"getReportList",
					new TaskFinishedListener(){

						@Override
						public boolean onPre() {
							return true;
						}
    					
				        @Override
				        public void onFinished(ParamMap param) {
				        	if(loadingDialog != null){
				        		loadingDialog.hide();
				        	}
				        	isLoadDataList = true;
				        	System.out.println("getThemograhoList   success ");
				        	// The response's data entry is read as an array of ParamMap records; a
				        	// missing or empty array leaves the day empty and the chart is redrawn
				        	// blank.
				        	Object[] objs = (Object[]) param.get("data");
				        	temperatureList.clear();
				        	// The day's interpolation starts afresh, not from an earlier load.
				        	m24LastTemp = null;
				        	m24LastColor = 0;
				        	if(objs != null && objs.length!=0){
				        		// The interpolation is seeded with a 35.0 point stamped at the first
				        		// server item's time, so that item is compared against band 0.
				        		m24LastTemp = new ThemograhoInfo();
				        		m24LastTemp.temperature = 35.0f;
				        		// With the seed at the same time as the first record, any
				        		// threshold points for that record get a zero time gap and share
				        		// its timestamp.
				        		m24LastTemp.createTime = ((ParamMap) objs[0]).getLong("createTime", 0);
					        	for(int i = 0; i < objs.length ; i++)
					        	{	
					        		ParamMap data = (ParamMap) objs[i];
					        		ThemograhoInfo item = new ThemograhoInfo();
									item.loadFromServerData(data);
									// Threshold points must be added before the record itself,
									// since they are stamped between the previous record and this
									// one and the list has to stay in time order for the chart
									// cutting.
									deal24CurTempList(item);
									temperatureList.add(item);
					        	}
				        	}
				        	updateChart24View();
				        }

				        @Override
				        public void onError(String err) {

				        	if(loadingDialog != null){
				        		loadingDialog.hide();
				        	}
				        	// A failed load still unblocks charting of later report responses.
				        	isLoadDataList = true;
				        	Toast.makeText(thisActivity, "获取温度记录失败", Toast.LENGTH_SHORT).show();
				        }
				    });
			
			task.execute(params);
		}
	}
	/**
	 * Previous item and its band for the 24-hour interpolation; reset by each day load.
	 */
	private ThemograhoInfo m24LastTemp = null;
	/**
	 * Bands used by both interpolations: 0 up to 37.0, 1 up to 37.5, 2 up to 39.0, 3 up to 42.0, 4
	 * above; m24TempColor is the current record's band and becomes m24LastColor at the end of each
	 * call.
	 */
	private int m24LastColor = 0,m24TempColor = 0;
	/**
	 * Keeps the chart's colour runs cut exactly at thresholds: when a record's band differs from
	 * the previous record's, one point pair per crossed threshold is appended, evenly spaced in
	 * time between the two records. Each pair shares a timestamp and holds the threshold and the
	 * value 0.0001 above it, so on splitting the higher value lands in the upper band's run and
	 * the lower one in the lower band's run. m24LastTemp must be non-null whenever the band can
	 * differ from m24LastColor.
	 */
	private void deal24CurTempList(ThemograhoInfo item) {
		//先处理边界
		if (item.temperature <=35.0f) {
			ThemograhoInfo tmp = new ThemograhoInfo();
			tmp.temperature = 35.0f;
			tmp.createTime  = item.createTime;
			temperatureList.add(tmp);
			m24TempColor = 0;
		}else if (35.0f<item.temperature && item.temperature<=37.0f) {
			m24TempColor = 0;
		}else if (37.0f<item.temperature && item.temperature<=37.5) {
			m24TempColor = 1;
		}else if (37.5<item.temperature && item.temperature<=39.0f) {
			m24TempColor = 2;
		}else if (39.0f<item.temperature && item.temperature<=42.0f) {
			m24TempColor = 3;
		}else{
			m24TempColor = 4;
		}
		// A jump of four bands, from 37.0 or below to above 42.0 or back, matches none of the
		// branches and adds no points; an unchanged band adds none either.
		int durn = Math.abs(m24LastColor-m24TempColor);
		int yibanTime;
		// Falling temperature: pairs run from the highest crossed threshold down, the point above
		// the threshold first. Example: previous 38.2 (band 2) at 0 ms, record 36.6 (band 0) at
		// 1,800,000 ms; durn is 2 and a third of the gap is 600,000, so 37.5001 and 37.5 go at
		// 600,000 and 37.0001 and 37.0 at 1,200,000.
		if (m24LastColor-m24TempColor >0) {
			if (durn == 1) {
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				//添加一个临界值
				if (35.0f<item.temperature && item.temperature<=37.0f) {//color 0
					tmp1.temperature = 37.0001f;
					tmp2.temperature = 37.0f;
				}else if (37.0f<item.temperature && item.temperature<=37.5) {//color 1
					tmp1.temperature = 37.5001f;
					tmp2.temperature = 37.5f;
				}else if (37.5<item.temperature && item.temperature<=39.0f) {//color 2
					tmp1.temperature = 39.0001f;
					tmp2.temperature = 39.0f;
				}else if (39.0f<item.temperature && item.temperature<=42.0f) {//color 3
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0f;
				}else{
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
				}
				// Half the gap, truncated to whole milliseconds by the int cast; records 90,001 ms
				// apart give 45,000.
				yibanTime = (int) ((item.createTime - m24LastTemp.createTime)/2);
				tmp1.createTime = m24LastTemp.createTime+yibanTime;
				tmp2.createTime = m24LastTemp.createTime+yibanTime;
				temperatureList.add(tmp1);
				temperatureList.add(tmp2);
			}else if (durn == 2){
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				ThemograhoInfo tmp3 = new ThemograhoInfo() ;
				ThemograhoInfo tmp4 = new ThemograhoInfo() ;
				//添加临界值 分开来看
				if (35.0f<item.temperature && item.temperature<=37.0f) {//color 0
					tmp1.temperature = 37.5001f;
					tmp2.temperature = 37.5f;
					tmp3.temperature = 37.0001f;
					tmp4.temperature = 37.0f;
				}else if (37.0f<item.temperature && item.temperature<=37.5) {//color 1
					tmp1.temperature = 39.0001f;
					tmp2.temperature = 39.0f;
					tmp3.temperature = 37.5001f;
					tmp4.temperature = 37.5f;
				}else if (37.5<item.temperature && item.temperature<=39.0f) {//color 2
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0f;
					tmp3.temperature = 39.0001f;
					tmp4.temperature = 39.0f;
				}else if (39.0f<item.temperature && item.temperature<=42.0f) {//color 3
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42.0f;
				}else{
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42.0001f;
				}
				int san1Time = (int) ((item.createTime - m24LastTemp.createTime)/3);
				tmp1.createTime = m24LastTemp.createTime+san1Time;
				tmp2.createTime = m24LastTemp.createTime+san1Time;
				tmp3.createTime = m24LastTemp.createTime+san1Time*2;
				tmp4.createTime = m24LastTemp.createTime+san1Time*2;
				temperatureList.add(tmp1);
				temperatureList.add(tmp2);
				temperatureList.add(tmp3);
				temperatureList.add(tmp4);
			}else if(durn == 3){
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				ThemograhoInfo tmp3 = new ThemograhoInfo() ;
				ThemograhoInfo tmp4 = new ThemograhoInfo() ;
				ThemograhoInfo tmp5 = new ThemograhoInfo() ;
				ThemograhoInfo tmp6 = new ThemograhoInfo() ;
				if (35.0f<item.temperature && item.temperature <=37.0f) {//color 0
					tmp1.temperature = 39.0001f;
					tmp2.temperature = 39;
					tmp3.temperature = 37.5001f;
					tmp4.temperature = 37.5f;
					tmp5.temperature = 37.0001f;
					tmp6.temperature = 37.0f;
				}else if (37.0f<item.temperature && item.temperature <=37.5){//color 1
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42;
					tmp3.temperature = 39.0001f;
					tmp4.temperature = 39.0f;
					tmp5.temperature = 37.5001f;
					tmp6.temperature = 37.5f;
				}else if (37.5<item.temperature && item.temperature <=39.0f){//color 2
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42;
					tmp5.temperature = 39.0001f;
					tmp6.temperature = 39.0f;
				}else if (39.0f<item.temperature && item.temperature <=42.0f){//color 3
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42.0001f;
					tmp5.temperature = 42.0001f;
					tmp6.temperature = 42.0001f;
				}else{
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42.0001f;
					tmp5.temperature = 42.0001f;
					tmp6.temperature = 42.0001f;
				}
				int si1Time = (int) ((item.createTime - m24LastTemp.createTime)/4);
				tmp1.createTime = m24LastTemp.createTime+si1Time;
				tmp2.createTime = m24LastTemp.createTime+si1Time;
				tmp3.createTime = m24LastTemp.createTime+si1Time*2;
				tmp4.createTime = m24LastTemp.createTime+si1Time*2;
				tmp5.createTime = m24LastTemp.createTime+si1Time*3;
				tmp6.createTime = m24LastTemp.createTime+si1Time*3;
				temperatureList.add(tmp1);
				temperatureList.add(tmp2);
				temperatureList.add(tmp3);
				temperatureList.add(tmp4);
				temperatureList.add(tmp5);
				temperatureList.add(tmp6);
			}
		}else{
			if (durn == 1) {
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				//添加一个临界值
				if (35.0f<item.temperature && item.temperature<=37.0f) {//color 0
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
				}else if (37.0f<item.temperature && item.temperature<=37.5) {//color 1
					tmp1.temperature = 37.0f;
					tmp2.temperature = 37.0001f;
				}else if (37.5<item.temperature && item.temperature<=39.0f) {//color 2
					tmp1.temperature = 37.5f;
					tmp2.temperature = 37.5001f;
				}else if (39.0f<item.temperature && item.temperature<=42.0f) {//color 3
					tmp1.temperature = 39.0f;
					tmp2.temperature = 39.0001f;
				}else{
					tmp1.temperature = 42.0f;
					tmp2.temperature = 42.0001f;
				}
				yibanTime = (int) ((item.createTime - m24LastTemp.createTime)/2);
				tmp1.createTime = m24LastTemp.createTime+yibanTime;
				tmp2.createTime = m24LastTemp.createTime+yibanTime;
				temperatureList.add(tmp1);
				temperatureList.add(tmp2);
			}else if (durn == 2){
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				ThemograhoInfo tmp3 = new ThemograhoInfo() ;
				ThemograhoInfo tmp4 = new ThemograhoInfo() ;
				//添加临界值 分开来看
				if (35.0f<item.temperature && item.temperature<=37.0f) {//color 0
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 35.0f;
					tmp4.temperature = 35.0001f;
				}else if (37.0f<item.temperature && item.temperature<=37.5) {//color 1
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 37.0f;
					tmp4.temperature = 37.0001f;
				}else if (37.5<item.temperature && item.temperature<=39.0f) {//color 2
					tmp1.temperature = 37.0f;
					tmp2.temperature = 37.0001f;
					tmp3.temperature = 37.5f;
					tmp4.temperature = 37.5001f;
				}else if (39.0f<item.temperature && item.temperature<=42.0f) {//color 3
					tmp1.temperature = 37.5f;
					tmp2.temperature = 37.5001f;
					tmp3.temperature = 39.0f;
					tmp4.temperature = 39.0001f;
				}else{
					tmp1.temperature = 39.0f;
					tmp2.temperature = 39.0001f;
					tmp3.temperature = 42.0f;
					tmp4.temperature = 42.0001f;
				}
				int san1Time = (int) ((item.createTime - m24LastTemp.createTime)/3);
				tmp1.createTime = m24LastTemp.createTime+san1Time;
				tmp2.createTime = m24LastTemp.createTime+san1Time;
				tmp3.createTime = m24LastTemp.createTime+san1Time*2;
				tmp4.createTime = m24LastTemp.createTime+san1Time*2;
				temperatureList.add(tmp1);
				temperatureList.add(tmp2);
				temperatureList.add(tmp3);
				temperatureList.add(tmp4);
			}else if(durn == 3){
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				ThemograhoInfo tmp3 = new ThemograhoInfo() ;
				ThemograhoInfo tmp4 = new ThemograhoInfo() ;
				ThemograhoInfo tmp5 = new ThemograhoInfo() ;
				ThemograhoInfo tmp6 = new ThemograhoInfo() ;
				if (35.0f<item.temperature && item.temperature <=37.0f) {//color 0
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 35.0f;
					tmp4.temperature = 35.0001f;
					tmp5.temperature = 35.0f;
					tmp6.temperature = 35.0001f;
				}else if (37.0f<item.temperature && item.temperature <=37.5){//color 1
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 35.0f;
					tmp4.temperature = 35.0001f;
					tmp5.temperature = 37.0f;
					tmp6.temperature = 37.0001f;
				}else if (37.5<item.temperature && item.temperature <=39.0f){//color 2
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 37.0f;
					tmp4.temperature = 37.0001f;
					tmp5.temperature = 37.5f;
					tmp6.temperature = 37.5001f;
				}else if (39.0f<item.temperature && item.temperature <=42.0f){//color 3
					tmp1.temperature = 37.0f;
					tmp2.temperature = 37.0001f;
					tmp3.temperature = 37.5f;
					tmp4.temperature = 37.5001f;
					tmp5.temperature = 39.0f;
					tmp6.temperature = 39.0001f;
				}else{
					tmp1.temperature = 37.5f;
					tmp2.temperature = 37.5001f;
					tmp3.temperature = 39.0f;
					tmp4.temperature = 39.0001f;
					tmp5.temperature = 42.0f;
					tmp6.temperature = 42.0001f;
				}
				int si1Time = (int) ((item.createTime - m24LastTemp.createTime)/4);
				tmp1.createTime = m24LastTemp.createTime+si1Time;
				tmp2.createTime = m24LastTemp.createTime+si1Time;
				tmp3.createTime = m24LastTemp.createTime+si1Time*2;
				tmp4.createTime = m24LastTemp.createTime+si1Time*2;
				tmp5.createTime = m24LastTemp.createTime+si1Time*3;
				tmp6.createTime = m24LastTemp.createTime+si1Time*3;
				temperatureList.add(tmp1);
				temperatureList.add(tmp2);
				temperatureList.add(tmp3);
				temperatureList.add(tmp4);
				temperatureList.add(tmp5);
				temperatureList.add(tmp6);
			}
		}
		// The record, not an inserted point, becomes the base for the next comparison.
		m24LastTemp = item;
		m24LastColor = m24TempColor;
	}
	
	/**
	 * 按照时间间隔和颜色区间将数据分段
	 */
	private void initChartList(){
		chartList.clear();
		int curChartLine=0;
		int tempChartLine = 0;
		long lastItemTime = 0;
		int curColor = 0 ;
		int lastColor = 0;
		ArrayList<Parcelable> itemList = new ArrayList<Parcelable>() ;
		for ( int i=0 ; i<curTemperatureList.size() ; i++) {
			ThemograhoInfo item = (ThemograhoInfo) curTemperatureList.get(i);
			if (item.createTime-lastItemTime>10*60*1000) {
				tempChartLine++;
			}
			if (item.temperature <=37.0f) {
				curColor = 0;
			}else if (37.0f<item.temperature && item.temperature<=37.5) {
				curColor = 1;
			}else if (37.5<item.temperature && item.temperature<=39.0f) {
				curColor = 2;
			}else{
				curColor = 3;
			}
			lastItemTime = item.createTime;
			// Crossing a time gap advances curChartLine; a band change alone needs no counter, as
			// lastColor tracks it.
			if (tempChartLine != curChartLine || lastColor != curColor) {
				//不是同一张图   切换
				if (itemList != null && itemList.size() != 0) {
					chartList.add(itemList);
				}
				itemList = new ArrayList<Parcelable>();
				curChartLine = tempChartLine;
			}
			itemList.add(item);
			if (i == curTemperatureList.size()-1) {
				//最后一个记录添加进去
				chartList.add(itemList);
			}
			lastColor = curColor;
		}
	}
	
	/**
	 * Same cutting as initChartList, but static over the lists passed in so it touches no activity
	 * state; chart24List is cleared first and an empty input leaves it empty.
	 */
	static void initChart24List(ArrayList<Parcelable> temperatureList, ArrayList<ArrayList<Parcelable>> chart24List){
		chart24List.clear();
		int curChartLine = 0;
		int tempChartLine = 0;
		long lastItemTime = 0;
		int curColor = 0 ;
		int lastColor = 0;
		ArrayList<Parcelable> itemList = new ArrayList<Parcelable>() ;
		for ( int i=0 ; i<temperatureList.size() ; i++) {
			ThemograhoInfo item = (ThemograhoInfo) temperatureList.get(i);
			if (item.createTime-lastItemTime>10*60*1000) {
				tempChartLine++;
			}
			if (item.temperature <=37.0f) {
				curColor = 0;
			}else if (37.0f<item.temperature && item.temperature<=37.5) {
				curColor = 1;
			}else if (37.5<item.temperature && item.temperature<=39.0f) {
				curColor = 2;
			}else{
				curColor = 3;
			}
			lastItemTime = item.createTime;
			if (tempChartLine != curChartLine || lastColor != curColor) {
				//不是同一张图   切换
				if (itemList != null && itemList.size() != 0) {
					chart24List.add(itemList);
				}
				itemList = new ArrayList<Parcelable>();
				curChartLine = tempChartLine;
			}
			itemList.add(item);
			if (i == temperatureList.size()-1) {
				//最后一个记录添加进去
				chart24List.add(itemList);
			}
			lastColor = curColor;
		}
	}
	
	/**
	 * Replaces the home chart with a new SplineChart04View over freshly cut segments; removing the
	 * old views first keeps a single chart in the container.
	 */
	private void updateChartView() {
		chartNewLayout.removeAllViews();
		initChartList();
		splineChart04 = new SplineChart04View(this,chartList);
		FrameLayout frameLayout = new FrameLayout(this);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout abLayout = new RelativeLayout(this);
		abLayout.addView(splineChart04, params);
		chartNewLayout.addView(abLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	private void updateChart24View() {
		chart24Layout.removeAllViews();
		initChart24List(temperatureList, chart24List);
		spline24Chart04 = new Spline24Chart04View(this,chart24List);
		FrameLayout frameLayout = new FrameLayout(this);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The 24-hour chart is laid out three screen widths wide, e.g. 3,240 px on a 1,080 px
		// screen.
		int w = dm.widthPixels*3;
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout abLayout = new RelativeLayout(this);
		abLayout.addView(spline24Chart04, params);
		chart24Layout.addView(abLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	//----重复定时器和报警回调
	private final Handler mHandler = new Handler();
	/**
	 * 15 minutes, 900,000 ms: the snooze before showHighAlertDialog runs again.
	 */
	private final int delayAlertTime = 15*60*1000;
	/**
	 * Shows the fever alert with a stop-reminding button (dialogSure) and a remind-in-15-minutes
	 * button (dialogCancel), then restarts the beep, stopping any beep already playing first.
	 */
	private void showHighAlertDialog(){
		ToolsUtil.showNormalDialog(thisActivity, "警报", "您的宝宝正在发烧！", "不再提醒", "15分钟后提醒",
				dialogSure,dialogCancel,onCancelListener);
		if (alarm.isPlaying()) {
			alarm.stopPlayer();
		}
		alarm.playBeepSound();
	}

	Runnable alertRunnable = new Runnable() {
		
		@Override
		public void run() {
			showHighAlertDialog();
		}
	};
    
    /**
     * Second button of the fever alert: silences the beep and schedules showHighAlertDialog
     * again after delayAlertTime.
     */
    View.OnClickListener dialogCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        	stopPlayer();
        	fifteenMinutesLaterAlert();
		}
	};
	
    /**
     * First button of the shared alert dialogs, and the disconnect alert's second: only silences
     * the beep.
     */
    View.OnClickListener dialogSure = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopPlayer();
		}
	};
    
    /**
     * Cancelling any of the shared dialogs dismisses it and silences the beep, unless the activity
     * is finishing.
     */
    OnCancelListener onCancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if(!thisActivity.isFinishing()){
				dialog.dismiss();
				stopPlayer();
			}
		}
	};
    
    /**
     * Null-checked because alarm is only created in onCreate.
     */
    private void stopPlayer(){
    	if(alarm != null){
    		alarm.stopPlayer();
    	}
    }
    
    /**
     * Removing first keeps at most one snoozed alert pending, however often the snooze button is
     * pressed.
     */
    private void fifteenMinutesLaterAlert(){
    	mHandler.removeCallbacks(alertRunnable);
    	mHandler.postDelayed(alertRunnable, delayAlertTime);
    }
	
	/**
	 * Goes on to initBluetooth only when the device reports the BLE feature and BleUtil.canUseBLE
	 * agrees.
	 */
	private void initBleAdapter(){
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return;
		}
		boolean isCanUseBLE = BleUtil.canUseBLE();
		if(isCanUseBLE){
			initBluetooth();
		}
	}
	
	private void initBluetooth() {

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return;
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	}
	
	/**
	 * Main connection flag: set true by the delayed step of a list pick or by incoming data, false
	 * by a no-data state or onDisConnect. While false, readings and battery levels are dropped;
	 * while true, new scan results are not listed.
	 */
	private boolean isConnectedDevice = false;
	private void initView() {
		
		// 标题栏
		headerView = findViewById(R.id.header);
		topTitle = (TextView) findViewById(R.id.top_title);	
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.GONE);
		btnBle = (Button) findViewById(R.id.btn_ble_detail);
		btnBle.setOnClickListener(this);
		btnBle.setVisibility(View.VISIBLE);
		btnRightOper = (TextView) findViewById(R.id.btn_right_oper);
		btnRightOper.setText("日期");
		btnRightOper.setVisibility(View.GONE);
		btnRightOper.setOnClickListener(this);
		topTitle.setText("体温计");
		
		pageViewList = new ArrayList<View>();
		
		if(mViewPager != null){
			mViewPager = null;
		}
		mViewPager = (ViewPager) findViewById(R.id.thermograph_page);
		
		
		int length = pageList.size();
		if(mImageCircleViews != null){
			mImageCircleViews = null;
		}
		// One dot per page, so the dot count follows pageList.
		mImageCircleViews = new ImageView[length];
		
		if(mImageCircleView != null){
			mImageCircleView = null;
		}
		mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
		
		mImageCircleView.removeAllViews();
		
		// Views used across the activity are looked up inside the inflated page layouts, so they
		// exist only after this loop.
		for (int i = 0; i < length; i++)
		{
			if ( i == 0) {
				homeView = LayoutInflater.from(thisActivity).inflate(R.layout.thermograph_new_home, null) ;
				chartNewLayout = (LinearLayout) homeView.findViewById(R.id.temperature_new_chart_graphic);
				pageViewList.add(homeView) ;
				bleOperBtn = (Button) homeView.findViewById(R.id.thermograph_ble_close_open_btn);
				connectStatusTv = (TextView) homeView.findViewById(R.id.thermograph_ble_connect_status);
				powerStatusTv = (TextView) homeView.findViewById(R.id.thermograph_ble_power_status);
				tgGifPvNormal = (PowerImageView) homeView.findViewById(R.id.thermograph_status_gif_normal);
				tgGifPvLow = (PowerImageView) homeView.findViewById(R.id.thermograph_status_gif_low);
				tgGifPvMiddle = (PowerImageView) homeView.findViewById(R.id.thermograph_status_gif_middle);
				tgGifPvHigh = (PowerImageView) homeView.findViewById(R.id.thermograph_status_gif_high);
				unitTv = (TextView) homeView.findViewById(R.id.tmep_unit);
				curValueTv = (TextView) homeView.findViewById(R.id.thermograph_cur_value_tv);
				curHornTv = (ImageView) homeView.findViewById(R.id.thermograph_cur_horn_iv);
				curNoteTv = (TextView) homeView.findViewById(R.id.thermograph_cur_status_note_tv);
				bleOperBtn.setOnClickListener(this);
				homeView.findViewById(R.id.tg_cur_goto_detail_chart).setOnClickListener(this);
			}else if( i == 1 ){
				deviceView = LayoutInflater.from(thisActivity).inflate(R.layout.thermograph_new_chart_detail, null) ;
				chart24Layout = (LinearLayout) deviceView.findViewById(R.id.temperature_chart_24_hour_layout);
				mViewWeekPager = (ViewPager) deviceView.findViewById(R.id.calander_week_page);
				selectDayTv = (TextView) deviceView.findViewById(R.id.year_month_select_date_tv);
				pageViewList.add(deviceView) ;
				// initWeekView needs mViewWeekPager and selectDayTv, assigned just above.
				initWeekView();
			}
			mImageCircleViews[i] = getCircleImageLayout(i);
			mImageCircleView.addView(getLinearLayout(mImageCircleViews[i],10,10));
		}
		
		//只有一页时隐藏小圆点
		if (length <= 1) {
			mImageCircleView.setVisibility(View.GONE);
		}else{
			mImageCircleView.setVisibility(View.VISIBLE);
		}
		
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		// Draws the live chart once, empty, so the home page has a chart before any reading.
		updateChartView();
		scanView = findViewById(R.id.tg_scan_ble_dialog_layout);
		scanView.setVisibility(View.GONE);
		scanDeviceInfoTv = (TextView) findViewById(R.id.tg_bluetooth_count_info_tv);
		findViewById(R.id.btn_tg_del_scan_device).setOnClickListener(this);
		listView=(ListView) findViewById(R.id.tg_list_view);
		// The adapter gets dataList itself, not a copy.
		adapter = new MyAdapter(thisActivity, dataList );
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Picking a device hands its address to the Bluetooth singleton, closes the scan
				// panel, shows a non-cancelable connecting dialog and stores the pick time in
				// local storage.
				MyBluetoothDevice device = (MyBluetoothDevice) dataList.get(position);
				Bluetooth.GetInstance().setCurBleDeviceAddress(device.device.getAddress());
				scanView.setVisibility(View.GONE);
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				loadingDialog = new LoadingDialog(thisActivity);
				loadingDialog.setMessage("正在连接设备...");
				loadingDialog.setMode(LoadingDialog.MODE_WHITE);
				loadingDialog.show();
				loadingDialog.setCancelable(false);
				bleOperBtn.setBackgroundResource(R.drawable.icon_thermograph_ble_open);
				info = ToolsUtil.getUserInfo(thisActivity); 
				sdl.setLongValue("last_scan_xic_ble_time", System.currentTimeMillis());
				curDevice = device;
				// After 2,000 ms the device counts as connected and the next reading is marked
				// first, which makes onThermometerUpdate send the connect notice and check
				// firmware; onConnectDevice then closes the dialogs.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						isConnectedDevice = true;
						isFirstReceiveTp = true;
						onConnectDevice();
					}
				}, 2000);
			}
		});
		
		// Loads today's records; the 24-hour chart is drawn right away from whatever
		// temperatureList holds and again when a load returns.
		getThemograhoList(curDateStr);
		updateChart24View();
	}
	
	private TextView selectDayTv;
	private ViewPager mViewWeekPager;
	/**
	 * Starting at 499 leaves room to page both ways; 499 % 3 = 1, so the second week view is
	 * current at start.
	 */
	private int mCurrentIndex = 499;//初始页位于中间值
	/**
	 * curWeekDay is today, fixed at init, and marks the blue cell; selectDay is the day picked on
	 * the calendar or in the date dialog.
	 */
	private Calendar curWeekDay,selectDay;
	/**
	 * Monday of the week on the current page; moved one step per swipe by updateCalendarView.
	 */
	private Calendar curFirstWeekDay;//当前viewpager第一天
	enum SildeDirection{   
        RIGHT, LEFT, NO_SILDE;   
    }
	/**
	 * Set by measureDirection and reset to NO_SILDE after each page update, so one swipe moves the
	 * week once.
	 */
	private SildeDirection mDirection = SildeDirection.NO_SILDE;   // 当前滑动的方向 
	private CalendarViewAdapter<View> weekAdapter;
	private ArrayList<String> weekPageList = new ArrayList<String>();  
	private View[] pageWeekViewArrs = null ;
	/**
	 * @Description 初始化第二页的周视图viewpager，3个页面循环使用
	 */
	private void initWeekView()
	{
		// Inflates three identical week views, starts on this week's Monday and fills all three
		// before wrapping them in CalendarViewAdapter, so no page is attached empty.
		weekPageList.clear() ;
		weekPageList.add("上周") ;//上周
		weekPageList.add("当前周") ;//当前周
		weekPageList.add("下周") ;//下周
		int length = weekPageList.size();
		pageWeekViewArrs = new View[length] ;
		for ( int i=0 ; i<length ; i++) {
			if ( i == 0) {
				oneWeekView = LayoutInflater.from(thisActivity).inflate(R.layout.thermograph_new_chart_detail_week, null) ;
				pageWeekViewArrs[i] = oneWeekView;
			}else if( i == 1 ){
				twoWeekView = LayoutInflater.from(thisActivity).inflate(R.layout.thermograph_new_chart_detail_week, null) ;
				pageWeekViewArrs[i] = twoWeekView;
			}else if( i == 2){
				threeWeekView = LayoutInflater.from(thisActivity).inflate(R.layout.thermograph_new_chart_detail_week, null) ;
				pageWeekViewArrs[i] = threeWeekView;
			}
		}
		curWeekDay = Calendar.getInstance();
		selectDay = Calendar.getInstance();
		updateWeekSelectView();
		curFirstWeekDay = DateUtil.setToMonday(Calendar.getInstance());
		printCurViewFirstWeekDay(0);
		updateWeekView();
		weekAdapter = new CalendarViewAdapter<View>(pageWeekViewArrs);
		setWeekViewPager();
	}
	
	/**
	 * @Description 设置weekViewpager 并设置适配器
	 */
	private void setWeekViewPager()
	{
		// The listener is attached after setCurrentItem, so the initial jump to page 499 is not
		// taken as a swipe.
		mViewWeekPager.setAdapter(weekAdapter);
		mViewWeekPager.setCurrentItem(mCurrentIndex);
		mViewWeekPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				measureDirection(position);
				updateCalendarView(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
	}
	
	/**
	 * @Description 计算viewpager 页面滑动方向
	 */
	private void measureDirection(int position) {
		// A selection equal to mCurrentIndex keeps the direction, which updateCalendarView has
		// reset to NO_SILDE, so the week does not move.
		if (position > mCurrentIndex) {      //向右滑动
			mDirection = SildeDirection.RIGHT;
		} else if(position < mCurrentIndex) {  //向左滑动
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = position;
	}

	/**
	 * @Description 更新当前的第一周的星期一  在更新viewpager之前先更新第一周星期一的数据
	 */
	private void updateCalendarView(int position) {
		// DateUtil.operCalendar is called with 1 for a right swipe and 0 for a left one, matching
		// the following and previous weeks that updateWeekView places around the current page.
		if (mDirection == SildeDirection.RIGHT) {//向右滑动  当前第一个页面+1
			curFirstWeekDay = DateUtil.operCalendar(curFirstWeekDay, 1);
		} else if(mDirection == SildeDirection.LEFT) {//向左滑动  当前第一个页面-1
			curFirstWeekDay = DateUtil.operCalendar(curFirstWeekDay, 0);
		}
		printCurViewFirstWeekDay(1);
		updateWeekView();
		mDirection = SildeDirection.NO_SILDE ;
	}
	
	/**@Description 输出当前view 第一周的星期一值
	 * 0：初始化时
	 * 1：翻页后
	 */
	private void printCurViewFirstWeekDay(int flag){
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		System.out.println("----------------------curFirstWeekDay " +flag +" = "+ df.format(curFirstWeekDay.getTime()) );
	}
	
	/**
	 * @Description 界面更新 当前日期圈定为蓝色
	 */
	private void updateWeekView(){
		// The page shown is mCurrentIndex % 3; that view gets curFirstWeekDay's week, the
		// cyclically previous view the week from operCalendar flag 0 and the next view flag 1, so
		// a swipe either way lands on a filled week. Example: mCurrentIndex 500 gives 2, so
		// threeWeekView is current, twoWeekView before it and oneWeekView after it.
		int curViewIndex = mCurrentIndex%(pageWeekViewArrs.length);
		if ( curViewIndex == 0) {
			updateWeekView2(threeWeekView,DateUtil.getWeekDaysBySetDay(DateUtil.operCalendar(curFirstWeekDay, 0)));
			updateWeekView2(oneWeekView, DateUtil.getWeekDaysBySetDay(curFirstWeekDay));
			updateWeekView2(twoWeekView, DateUtil.getWeekDaysBySetDay(DateUtil.operCalendar(curFirstWeekDay, 1)));
		}else if( curViewIndex == 1 ){
			updateWeekView2(oneWeekView, DateUtil.getWeekDaysBySetDay(DateUtil.operCalendar(curFirstWeekDay, 0)));
			updateWeekView2(twoWeekView, DateUtil.getWeekDaysBySetDay(curFirstWeekDay));
			updateWeekView2(threeWeekView, DateUtil.getWeekDaysBySetDay(DateUtil.operCalendar(curFirstWeekDay, 1)));
		}else if( curViewIndex == 2){
			updateWeekView2(twoWeekView, DateUtil.getWeekDaysBySetDay(DateUtil.operCalendar(curFirstWeekDay, 0)));
			updateWeekView2(threeWeekView, DateUtil.getWeekDaysBySetDay(curFirstWeekDay));
			updateWeekView2(oneWeekView, DateUtil.getWeekDaysBySetDay(DateUtil.operCalendar(curFirstWeekDay, 1)));
		}
	}
	
	
	/**通过当前选择 来更新选择天
	 */
	private void updateWeekSelectView() {
		if (selectDay != null) {
			selectDayTv.setText(DateUtil.getDateStr(selectDay.getTime(), "yyyy年MM月dd日"));
		}
	}
	
	/**
	 * Fills one week view from a Calendar array whose index 0 goes to the Sunday cell and 1 to 6
	 * to Monday through Saturday; indexes past 6 are ignored. Cell colours: today and selected
	 * gray, today only blue, selected only green, others plain. Each cell shows its day of month,
	 * carries its Calendar as tag and loads that day when tapped.
	 */
	private void updateWeekView2(View view,Calendar[] weekValue){
		TextView day1, day2, day3, day4, day5, day6, day7 ;
		day7 = (TextView) view.findViewById(R.id.week_zhouri_tv);//周日
		day1 = (TextView) view.findViewById(R.id.week_zhouyi_tv);//周一
		day2 = (TextView) view.findViewById(R.id.week_zhouer_tv);//周二
		day3 = (TextView) view.findViewById(R.id.week_zhousan_tv);//周三
		day4 = (TextView) view.findViewById(R.id.week_zhousi_tv);//周四
		day5 = (TextView) view.findViewById(R.id.week_zhouwu_tv);//周五
		day6 = (TextView) view.findViewById(R.id.week_zhouliu_tv);//周六
		for ( int i = 0; i < weekValue.length ; i++) {
			switch (i) {
			case 0:
				if( isSameDate(curWeekDay,weekValue[i]) ){
					//蓝色
					if (isSameDate(curWeekDay, selectDay)) {
						day7.setBackgroundResource(R.drawable.circle_gray_textview);
						day7.setTextColor(res.getColor(R.color.wihte));
					}else{
						day7.setBackgroundResource(R.drawable.circle_blue_textview);
						day7.setTextColor(res.getColor(R.color.wihte));
					}
				}else if (isSameDate(selectDay,weekValue[i])) {
					//绿色
					day7.setBackgroundResource(R.drawable.circle_green_textview);
					day7.setTextColor(res.getColor(R.color.wihte));
				}else{
					day7.setBackgroundResource(R.color.no_color);
					day7.setTextColor(res.getColor(R.color.font_gray));
				}
				day7.setText(String.valueOf(weekValue[i].get(Calendar.DAY_OF_MONTH)));
				day7.setTag(weekValue[i]) ;
				day7.setOnClickListener(weekItemOnClick);
				break;
			case 1:
				if( isSameDate(curWeekDay,weekValue[i]) ){
					//蓝色
					if (isSameDate(curWeekDay, selectDay)) {
						day1.setBackgroundResource(R.drawable.circle_gray_textview);
						day1.setTextColor(res.getColor(R.color.wihte));
					}else{
						day1.setBackgroundResource(R.drawable.circle_blue_textview);
						day1.setTextColor(res.getColor(R.color.wihte));
					}
				}else if (isSameDate(selectDay,weekValue[i])) {
					//绿色
					day1.setBackgroundResource(R.drawable.circle_green_textview);
					day1.setTextColor(res.getColor(R.color.wihte));
				}else{
					day1.setBackgroundResource(R.color.no_color);
					day1.setTextColor(res.getColor(R.color.font_gray));
				}
				day1.setText(String.valueOf(weekValue[i].get(Calendar.DAY_OF_MONTH)));
				day1.setTag(weekValue[i]) ;
				day1.setOnClickListener(weekItemOnClick);
				break;
			case 2:
				if( isSameDate(curWeekDay,weekValue[i]) ){
					//蓝色
					if (isSameDate(curWeekDay, selectDay)) {
						day2.setBackgroundResource(R.drawable.circle_gray_textview);
						day2.setTextColor(res.getColor(R.color.wihte));
					}else{
						day2.setBackgroundResource(R.drawable.circle_blue_textview);
						day2.setTextColor(res.getColor(R.color.wihte));
					}
				}else if (isSameDate(selectDay,weekValue[i])) {
					//绿色
					day2.setBackgroundResource(R.drawable.circle_green_textview);
					day2.setTextColor(res.getColor(R.color.wihte));
				}else{
					day2.setBackgroundResource(R.color.no_color);
					day2.setTextColor(res.getColor(R.color.font_gray));
				}
				day2.setText(String.valueOf(weekValue[i].get(Calendar.DAY_OF_MONTH)));
				day2.setTag(weekValue[i]) ;
				day2.setOnClickListener(weekItemOnClick);
				break;
			case 3:
				if( isSameDate(curWeekDay,weekValue[i]) ){
					//蓝色
					if (isSameDate(curWeekDay, selectDay)) {
						day3.setBackgroundResource(R.drawable.circle_gray_textview);
						day3.setTextColor(res.getColor(R.color.wihte));
					}else{
						day3.setBackgroundResource(R.drawable.circle_blue_textview);
						day3.setTextColor(res.getColor(R.color.wihte));
					}
				}else if (isSameDate(selectDay,weekValue[i])) {
					//绿色
					day3.setBackgroundResource(R.drawable.circle_green_textview);
					day3.setTextColor(res.getColor(R.color.wihte));
				}else{
					day3.setBackgroundResource(R.color.no_color);
					day3.setTextColor(res.getColor(R.color.font_gray));
				}
				day3.setText(String.valueOf(weekValue[i].get(Calendar.DAY_OF_MONTH)));
				day3.setTag(weekValue[i]) ;
				day3.setOnClickListener(weekItemOnClick);
				break;
			case 4:
				if( isSameDate(curWeekDay,weekValue[i]) ){
					//蓝色
					if (isSameDate(curWeekDay, selectDay)) {
						day4.setBackgroundResource(R.drawable.circle_gray_textview);
						day4.setTextColor(res.getColor(R.color.wihte));
					}else{
						day4.setBackgroundResource(R.drawable.circle_blue_textview);
						day4.setTextColor(res.getColor(R.color.wihte));
					}
				}else if (isSameDate(selectDay,weekValue[i])) {
					//绿色
					day4.setBackgroundResource(R.drawable.circle_green_textview);
					day4.setTextColor(res.getColor(R.color.wihte));
				}else{
					day4.setBackgroundResource(R.color.no_color);
					day4.setTextColor(res.getColor(R.color.font_gray));
				}
				day4.setText(String.valueOf(weekValue[i].get(Calendar.DAY_OF_MONTH)));
				day4.setTag(weekValue[i]) ;
				day4.setOnClickListener(weekItemOnClick);
				break;
			case 5:
				if( isSameDate(curWeekDay,weekValue[i]) ){
					//蓝色
					if (isSameDate(curWeekDay, selectDay)) {
						day5.setBackgroundResource(R.drawable.circle_gray_textview);
						day5.setTextColor(res.getColor(R.color.wihte));
					}else{
						day5.setBackgroundResource(R.drawable.circle_blue_textview);
						day5.setTextColor(res.getColor(R.color.wihte));
					}
				}else if (isSameDate(selectDay,weekValue[i])) {
					//绿色
					day5.setBackgroundResource(R.drawable.circle_green_textview);
					day5.setTextColor(res.getColor(R.color.wihte));
				}else{
					day5.setBackgroundResource(R.color.no_color);
					day5.setTextColor(res.getColor(R.color.font_gray));
				}
				day5.setText(String.valueOf(weekValue[i].get(Calendar.DAY_OF_MONTH)));
				day5.setTag(weekValue[i]) ;
				day5.setOnClickListener(weekItemOnClick);
				break;
			case 6:
				if( isSameDate(curWeekDay,weekValue[i]) ){
					//蓝色
					if (isSameDate(curWeekDay, selectDay)) {
						day6.setBackgroundResource(R.drawable.circle_gray_textview);
						day6.setTextColor(res.getColor(R.color.wihte));
					}else{
						day6.setBackgroundResource(R.drawable.circle_blue_textview);
						day6.setTextColor(res.getColor(R.color.wihte));
					}
				}else if (isSameDate(selectDay,weekValue[i])) {
					//绿色
					day6.setBackgroundResource(R.drawable.circle_green_textview);
					day6.setTextColor(res.getColor(R.color.wihte));
				}else{
					day6.setBackgroundResource(R.color.no_color);
					day6.setTextColor(res.getColor(R.color.font_gray));
				}
				day6.setText(String.valueOf(weekValue[i].get(Calendar.DAY_OF_MONTH)));
				day6.setTag(weekValue[i]) ;
				day6.setOnClickListener(weekItemOnClick);
				break;
			}
		}
	}
	
	/**
	 * Compares year, month and day of month only, so times of day are ignored; both arguments must
	 * be non-null.
	 */
	private boolean isSameDate(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                        .get(Calendar.DAY_OF_MONTH);
	}
	
	OnClickListener weekItemOnClick = new OnClickListener() {//点击某日 加载当日体温记录
		public void onClick(View v) {
			// The tapped cell's Calendar object itself becomes selectDay; the calendar redraws at
			// once, but the day loads only when a user is stored, with any previous loading dialog
			// replaced by a new one.
			Calendar cal = (Calendar) v.getTag();
			selectDay = cal;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			timeStr = dateFormat.format(cal.getTime());
			
			updateWeekView();
			updateWeekSelectView();
			
			info = ToolsUtil.getUserInfo(thisActivity);
			if (info != null) {
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				loadingDialog = new LoadingDialog(thisActivity);
				loadingDialog.setMessage("加载中...");
				loadingDialog.setMode(LoadingDialog.MODE_WHITE);
				loadingDialog.show();
				getThemograhoList(timeStr);
			}
			
		}
	};
	
	//---------------------------------------
	
	
	 public ImageView getCircleImageLayout(int index){
		// A 10 by 10 px dot; index 0 starts selected to match the ViewPager's first page.
		ImageView mImageView = new ImageView(thisActivity) ;
		mImageView.setLayoutParams(new LayoutParams(10, 10));//设置大小 
        mImageView.setScaleType(ScaleType.FIT_XY) ;
    	if ( index == 0) {
    		mImageView.setBackgroundResource(R.drawable.icon_thermograph_select);
    	}else{
    		mImageView.setBackgroundResource(R.drawable.icon_thermograph_unselect);
    	}
        return mImageView;
    }
	
	public View getLinearLayout(View view ,int width , int height){
		// Wraps a dot with 10 px padding left and right and weight 1 so the dots share the row.
		LinearLayout linerLayout = new LinearLayout(thisActivity) ;
		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(width,height,1);
		linerLayout.setPadding(10, 0, 10, 0) ;
		linerLayout.addView(view,linerLayoutParames);
		return linerLayout ;
	}
	
	
	private class ImagePageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int index) {
			// Marks the chosen dot selected and every other unselected; then page 0 shows the
			// device button and page 1 the date button in the header.
			for (int i = 0; i < mImageCircleViews.length; i++) {  
		        mImageCircleViews[index].setBackgroundResource(R.drawable.icon_thermograph_select);  
		        if (index != i) {  
		            mImageCircleViews[i].setBackgroundResource(R.drawable.icon_thermograph_unselect);  
		        }  
		    }
			
			switch (index) {
			case 0:
				topTitle.setText("温度计");	
				btnBle.setVisibility(View.VISIBLE);
				btnRightOper.setVisibility(View.GONE);
				break;
			case 1:
				topTitle.setText("24小时体温");
				btnBle.setVisibility(View.GONE);
				btnRightOper.setVisibility(View.VISIBLE);
				break;
			}
			
		}
	}
	
	/**
	 * Serves the two fixed page views: instantiateItem adds the stored view and returns it as its
	 * key, isViewFromObject compares by identity, and destroyItem removes the same view so it can
	 * be added again later.
	 */
	class MyPagerAdapter extends PagerAdapter {

	    /**  
	     * 管理页卡内存  
	     */ 
		@Override
		public void destroyItem(View container, int position, Object object) {  
	        ((ViewPager)container).removeView(pageViewList.get(position));  
	    }  

		@Override  
	    public int getCount() {  
	        return pageViewList.size();  
	    }  

	    // 当前的view是否可以用相应的对象来表示,这个对象就是你装入到instantiateItem()方法中的对象  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view == object;
	    }

	    @Override  
	    public Object instantiateItem(View container, int position) {  
	        // 这个方法用来实例化页卡  
	        ((ViewPager) container).addView(pageViewList.get(position));  
	        return pageViewList.get(position);  
	    }

	}
	
	private void updateDeviceView() {
		// Posted to the UI thread: the adapter's list is pointed at dataList again, the list
		// invalidated and the number of found devices shown.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.mList = dataList;
				adapter.notifyDataSetInvalidated();
				scanDeviceInfoTv.setText("正在搜索，发现"+dataList.size()+"个蓝牙设备...");
			}
		});
	}
	
	private void updateCurTgValue(){
		// Shows the last stored value, 00.0 when none is stored.
		String curValue = sdl.getStringValue("KEY_TG_LAST_VALUE", "00.0");
		curValueTv.setText(curValue);
	}
	
	private double highAlertValue;
	private void updateAlertValue() {
		// Default 37.5 when unset; Double.parseDouble throws on a malformed stored string. Re-read
		// in onResume so a changed setting applies on return.
		String highStr = sdl.getStringValue("KEY_TG_HIGH_ALERT_VALUE", "37.5");
		highAlertValue = Double.parseDouble(highStr);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a declined enable prompt starts no scan.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == REQUEST_ENABLE_BT){	
            	dataList.clear();
            	scanView.setVisibility(View.VISIBLE);
            	startScan();
			}else if(requestCode == REQUEST_BLE_DETAIL){
				// A finished firmware update disconnects instead of rescanning.
				if(data.hasExtra("isOtaUpdateOk")){
					boolean isOtaUpdateOk = data.getBooleanExtra("isOtaUpdateOk", false);
					if(isOtaUpdateOk){
						isGo2BleDetail = false;
						stopScan();
			            onDisConnect();
			            return;
					}
				}
				isGo2BleDetail = false;
				startScan();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateAlertValue();
		// Any return to this screen clears the flag, whatever the detail screen returned.
		isGo2BleDetail = false;
	}
	
	/**
	 * On leaving, scanning stops, a snoozed fever alert is dropped and the Bluetooth singleton is
	 * disabled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(alertRunnable);
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		if(disConnectDialog != null){
			disConnectDialog.dismiss();
		}
		if(normalConnectDialog != null){
			normalConnectDialog.dismiss();
		}
		stopScan();
		Bluetooth.GetInstance().disable();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// When hosted inside a parent activity, Back is passed to the parent.
		if(getParent() != null){
			getParent().onBackPressed();
		}else{
			super.onBackPressed();
		}
	}
	
	private void showNormalConnectDialog(){
		// Reuses an existing hidden dialog; otherwise builds one whose connect button checks for
		// BLE support and starts the scan flow and whose other button only closes it.
		if(thisActivity == null || thisActivity.isFinishing()){
			return;
		}
		if(normalConnectDialog != null && !normalConnectDialog.isShowing()){
			normalConnectDialog.show();
		}else{
			normalConnectDialog = new MyAlertDialog(thisActivity).builder();
			normalConnectDialog.setTitle("提示");
			normalConnectDialog.setMsg( "您的蓝牙已经断开");
			normalConnectDialog.setNegativeButton("我要连接", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						ToolsUtil.showNormalDialog(thisActivity, "提示", "设备不支持蓝牙BLE功能", "确定", "取消", null, null, null);
					}else{
						scanDeviceInfoTv.setText("正在搜索...");
						openBleAndScan();
					}
				}
			});
			normalConnectDialog.setPositiveButton("放弃连接", null);
			normalConnectDialog.show();
		}
	}
	
	private void showDisConnectingDialog(){
		// Asks before stopping: confirming stops scanning and runs onDisConnect, cancelling leaves
		// the connection as it is.
		if(disConnectDialog != null && !disConnectDialog.isShowing()){
			disConnectDialog.show();
		}else{
			disConnectDialog = new MyAlertDialog(thisActivity).builder();
			disConnectDialog.setTitle("提示");
			disConnectDialog.setMsg( "是否停止检测？");
			disConnectDialog.setNegativeButton("取消", null);
			disConnectDialog.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopScan();
					onDisConnect();
				}
			});
			disConnectDialog.show();
		}
	}
	
    private void openBleAndScan(){
    	boolean canUseBLE = BleUtil.canUseBLE();
    	Log.i("openBleAndScan", "canUseBLE : " + canUseBLE);
    	// With a device connected only the scan panel is hidden; otherwise BLE support decides
    	// between enabling Bluetooth and scanning, or a not-supported notice.
    	if(isConnectedDevice){
    		scanView.setVisibility(View.GONE);
    	}else{
    		if(canUseBLE){
    				enableBluetooth();
    				scanBleDevice();
    		}else{
    			ToolsUtil.showNormalDialog(thisActivity, "提示", 
    					"您的手机不支持蓝牙4.0", "确定", "取消", null, null, null);
    			scanView.setVisibility(View.GONE);
    		}
    	}
    }
    
    //----------------------------------
    private boolean isReporting = false;
    
    public void startScan(){
    	StartMonitorBroadcast();
    }
    
    public void stopScan(){
        Bluetooth.GetInstance().StopMonitorBroadcast();
    }
    
	private void scanBleDevice() {
		// Scanning starts here only when Bluetooth is already on; when it is off, the enable
		// prompt's result restarts it through onActivityResult.
		if (BluetoothEnvironment.IsBluetoothIsEnabled()) {
			scanLeDevice(true);
		}
	}
	
	/**
	 * Value and time of the report in flight; the report callback reads them, and they cannot
	 * change meanwhile because isReporting blocks new reports.
	 */
	private float currentTemperature = 0.0f;
	private long currentTimeMillis = 0;
	/**
	 * Set when a device is picked; the first reading after that sends the connect notice and runs
	 * the firmware check.
	 */
	private boolean isFirstReceiveTp = false;
	/**
	 * Decides from the stored last report whether this raw reading goes to the server action
	 * report, sent with userId and the current time in ms as serialNo.
	 */
	private void doSyncThermometer(float temperature) {
		// At most one report is in flight; readings that arrive meanwhile are not reported. Nothing
		// is reported without a user.
		if(!isReporting && info != null){
			currentTemperature = temperature;
			currentTimeMillis = System.currentTimeMillis();
			String lastReportValueStr = sdl.getStringValue("KEY_LAST_REPORT_THERMOGRAHO_VALUE", "0.0");
			float lastReportValue = Float.parseFloat(lastReportValueStr);
			long lastReportTime = sdl.getLongValue("KEY_LAST_REPORT_THERMOGRAHO_TIME", 0);
			float diffValue = Math.abs(currentTemperature - lastReportValue);
			int diffSecond = (int) ((currentTimeMillis - lastReportTime) / 1000);
			boolean isNeedReport = false;
			// The bigger the change, the sooner a report: 0.15 to 0.25 after 180 s, over 0.25 to
			// 0.35 after 120 s, over 0.35 after more than 60 s, and any change after 300 s.
			// Example: last report 36.8 made 150 s ago, reading 37.2: change 0.4 and 150 > 60, so
			// it reports. With nothing stored the defaults give a huge gap, so the first reading
			// reports at once.
			if(diffValue >= 0.15 && diffValue <= 0.25 && diffSecond >= 3 * 60 ){
				isNeedReport = true;
			}else if(diffValue > 0.25 && diffValue <= 0.35 && diffSecond >= 2 * 60 ){
				isNeedReport = true;
			}else if(diffValue > 0.35 && diffSecond > 1 * 60 ){
				isNeedReport = true;
			}else if(diffValue > 0.06 && diffSecond >= 5 * 60){
				isNeedReport = true;
			}else if(diffSecond >= 5 * 60){
				isNeedReport = true;
			}
			
			if(isNeedReport){
				isReporting = true;
				ParamMap params = new ParamMap();
				params.put("userId", info.userId);
				params.put("temperature", new Double(currentTemperature));
				params.put("serialNo", currentTimeMillis+"");
				
				CommAsyncTask task = new CommAsyncTask( thisActivity,"report",
						new TaskFinishedListener(){

							@Override
							public boolean onPre() {
								return true;
							}

							@Override
							public void onFinished(ParamMap param) {
								// Cleared first so the next reading can report whatever happens
								// below.
								isReporting = false;
								// Before the day's list has loaded, the response is dropped whole,
								// so the last-report keys stay as they were and the next reading
								// is judged against the older report.
								if(isLoadDataList){
									int status = param.getInt("status", 0);
									if(status == 1){
										System.out.println("report success serialNo = " + currentTimeMillis);
										// The last-report keys change only on status 1, so a
										// failed report is retried under the same rules.
										sdl.setStringValue("KEY_LAST_REPORT_THERMOGRAHO_VALUE", currentTemperature+"");
										sdl.setLongValue("KEY_LAST_REPORT_THERMOGRAHO_TIME", currentTimeMillis);
										ParamMap data = (ParamMap) param.get("data");
										ThemograhoInfo item = new ThemograhoInfo();
										item.loadFromServerData(data);
										// Only today's chart takes the reading, after its boundary points; a
										// first reading is its own band-0 base.
										if(timeStr.equals(DateUtil.getDateStr(new Date(), "yyyy-MM-dd"))){
											if(m24LastTemp == null){
												m24LastTemp = item;
											}
											deal24CurTempList(item);
											temperatureList.add(item);
										}
									} else {
										String info = param.getString("info", "");
										System.out.println("report error = " + info);
									}
									// The chart is redrawn whether or not the report succeeded.
									updateChart24View();
								} 

							}

							@Override
							public void onError(String err) {
								isReporting = false;
								System.out.println("report error = " + err);
							}

						});
				task.execute(params);
			}
		}
	}

	/**
	 * Posts a text message for the user to the server action sendMsgToAppServer, with invisible
	 * set to yes when asked; on status 1 it sets a local flag, raises the ask notification and, if
	 * requested, follows up with autoMessage.
	 */
	private void sendMsgToAppServer(final String content , boolean isInvisible ,final boolean isNeedAutoMessage ){
		info = ToolsUtil.getUserInfo(thisActivity); 
		if ( info!=null ) {
			ParamMap params = new ParamMap();
			params.put("userId", info.userId);
			params.put("type", "text");
			if (isInvisible) {
				params.put("invisible", "yes");
			}
			params.put("content", content);
			CommAsyncTask task = new CommAsyncTask( thisActivity,"sendMsgToAppServer",new TaskFinishedListener(){
				@Override
				public void onFinished(ParamMap param) {
					int status = param.getInt("status", 0) ;
					if (status == 1) {
						//更新咨询新消息
						ShareDataLocal.getInstance(thisActivity).setBooleanValue("KEY_ASK_DOCTOR_IS_SEND_PROBLEM", true);
						ToolsUtil.notifyAskMsg(thisActivity);
						if (isNeedAutoMessage) {
							autoMessage();
						}
					}
				}
				@Override
				public void onError(String err) {
					Log.i("sendMsgToAppServer", "------------------err = "+err);
				}
				@Override
        			public boolean onPre() {
        				return true;
        			}  	    
	        });
			task.execute(params);
		}
	}
	
	/**
	 * Asks the server action autoMessage to act for the user; the result is only logged.
	 */
	private void autoMessage(){
		info = ToolsUtil.getUserInfo(thisActivity);
		if ( info!=null ) {
			ParamMap params = new ParamMap();
			params.put("userId", info.userId);
			CommAsyncTask task = new CommAsyncTask( thisActivity,"autoMessage",new TaskFinishedListener(){
				@Override
				public void onFinished(ParamMap param) {
					Log.i("autoMessage", "------------------success");
				}
				@Override
				public void onError(String err) {
					Log.i("autoMessage", "------------------err = "+err);
				}
				@Override
        			public boolean onPre() {
        				return true;
        			}  	    
	        });
			task.execute(params);
		}
	}
	
	/**
	 * Linear search of the scan list by address.
	 */
	private boolean isHasBluetoothDevice(String address){
		for (int i = 0; i < dataList.size(); i++) {
			MyBluetoothDevice item = (MyBluetoothDevice) dataList.get(i);
			String tmpAdr = item.device.getAddress();
			if (tmpAdr.equals(address)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fetches the newest firmware description; an update is offered when it is forced and its
	 * version differs from the picked device's bleVer in either direction, or when it is newer.
	 * Nothing happens before a device is picked. Example: bleVer 3 with server 5 not forced is
	 * offered, server 2 forced is offered, server 2 not forced is not.
	 */
	private void getNewestFirmwareInfo(){
    	ParamMap params = new ParamMap();
		
		CommAsyncTask task = new CommAsyncTask( thisActivity,"getNewestFirmwareInfo",new TaskFinishedListener(){

			@Override
			public boolean onPre() {
				return true;
			}

			@Override
			public void onFinished(ParamMap param) {
				int status = param.getInt("status", 0);
				if(status == 1){
					final VersionBle verBle = new VersionBle();
					ParamMap versionPm = (ParamMap) param.get("version");
					if(versionPm != null){
						verBle.loadFromServerData(versionPm);
						if(curDevice != null){
							if(verBle.versionCode != curDevice.bleVer && verBle.isforce == 1){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showUpdateBleOtaDialog(verBle);
									}
								});
							}
							else if(verBle.versionCode > curDevice.bleVer){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showUpdateBleOtaDialog(verBle);
									}
								});
							}
						}
					}
				}
			}

			@Override
			public void onError(String err) {
				Log.e("getNewestFirmwareInfo", err);
			}
		});
		task.execute(params);
    }
	
	/**
	 * Reuses a hidden dialog or builds one whose confirm button opens the detail screen with this
	 * version.
	 */
	private void showUpdateBleOtaDialog(final VersionBle verBle){
		if(bleOtaDialog != null && !bleOtaDialog.isShowing()){
			bleOtaDialog.show();
		}else{
			bleOtaDialog = new MyAlertDialog(thisActivity).builder();
			bleOtaDialog.setTitle("提示");
			bleOtaDialog.setMsg("蓝牙固件有版本可以升级，是否要更新？");
			bleOtaDialog.setNegativeButton("取消", null);
			bleOtaDialog.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					go2ThermograhoBleDetail(verBle);
				}
			});
			bleOtaDialog.show();
		}
	}
	
	/**
	 * Main reading path, run on the UI thread. Negative values are device error codes shown as a
	 * dialog at most once per 15 minutes; other values are reported, rounded, banded, checked for
	 * fever and appended to the live chart.
	 */
	private void onThermometerUpdate(float srcTemperature) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(thisActivity.isFinishing()){
					return;
				}
				if(!isConnectedDevice){
					// Readings while not connected are dropped with no report or display.
					return;
				}
				if(isFirstReceiveTp){
					// Cleared before the calls so the connect notice and firmware check go out
					// once per pick.
					isFirstReceiveTp = false;
					sendMsgToAppServer("温馨提示，用户已建立连接，请及时关注", true ,true );
					getNewestFirmwareInfo();
				}
				
				if(srcTemperature <0.0f){
					// Codes are the value times 100 truncated to int, e.g. -0.5 becomes -50 and
					// gives the lower-range message; unmatched codes keep the generic failure
					// text.
					int tmp = (int) (srcTemperature * 100);
					String error = "获取温度数据失败";
					if(tmp == -1 || tmp == -2 || tmp == -3){
						//硬件错误
						error = "硬件错误";
					}else if(tmp == -50){
						//超出测量范围的下界
						error = "超出测量范围的下界";
					}else if(tmp == -51){
						//超出测量范围的上界
						error = "超出测量范围的上界";
					}else if(tmp == -4){
						//蓝牙读写数据出错
						error = "蓝牙读写数据出错";
					}
        	    	long curTime = System.currentTimeMillis();
    				// The same stored time throttles the fever dialog, so error and fever dialogs
    				// also hold each other off for 15 minutes.
    				long lastShowTime = sdl.getLongValue("KEY_THERMOGRAHPO_ERROR_LAST_SHOW_TIME", 0);
    				if(curTime - lastShowTime >= 1000 * 60 * 15){
    					//15分钟弹个提示框
    					sdl.setLongValue("KEY_THERMOGRAHPO_ERROR_LAST_SHOW_TIME", System.currentTimeMillis());
    					ToolsUtil.showNormalDialog(thisActivity, "提示", 
    							error, "确定", "取消", null, null, null);
    				}
    	    		return;
				}
            	// The server gets the raw value; the screen and chart use the rounded one.
            	doSyncThermometer(srcTemperature);
            	float thermometer = srcTemperature;
            	// Rounds half up to one decimal from the float's exact binary value: 37.25f gives
            	// 37.3, but 37.05f is stored as 37.0499992 and gives 37.0.
            	thermometer = new BigDecimal(thermometer).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
            	
            	int lastAlertType = sdl.getIntValue("KEY_TG_LAST_ALER_TYPE", 0);
            	// Example: 37.6 is at least 37.5 and under 39.0, so band 4.
            	if(readyTempValue > thermometer){
            		updateNoteView(1);
            	}else if(readyTempValue<=thermometer && thermometer<lowTempValue1){
            		updateNoteView(2);
            	}else if(lowTempValue1<=thermometer && thermometer<lowTempValue2){
            		updateNoteView(3);
            	}else if(lowTempValue2<=thermometer && thermometer<highTempValue){
            		updateNoteView(4);
            	}else{
            		updateNoteView(5);
            	}
        		
        		// Fires on the first reading at or above the threshold after one below it: stored
        		// type 2 suppresses repeats and any lower reading stores 0 again. Example with
        		// 37.5: 37.6 alerts, 37.8 does not, 37.2 re-arms. The server message is sent even
        		// when the 15-minute window holds back the dialog.
        		if(thermometer >= highAlertValue){
        			if(lastAlertType == 0 || lastAlertType == 1){
        				long curTime = System.currentTimeMillis();
        				long lastShowTime = sdl.getLongValue("KEY_THERMOGRAHPO_ERROR_LAST_SHOW_TIME", 0);
        				if(curTime - lastShowTime >= 1000 * 60 * 15){
        					//15分钟弹个提示框
        					sdl.setLongValue("KEY_THERMOGRAHPO_ERROR_LAST_SHOW_TIME", System.currentTimeMillis());
        					showHighAlertDialog();
        				}
        				String content = "温馨提示，您的会员体温已超过"+highAlertValue+"度,请注意";
            			sendMsgToAppServer(content, true, false);
        			}
        			sdl.setIntValue("KEY_TG_LAST_ALER_TYPE", 2);
        		}else{
        			sdl.setIntValue("KEY_TG_LAST_ALER_TYPE", 0);
        		}
        		
            	// After connect or onDisConnect the live base is a 35.0 point stamped now, so the
            	// first reading is compared with band 0.
            	if (mLastTemp == null) {
    				//起始点用模拟数据
        			mLastTemp = new ThemograhoInfo();
    				mLastTemp.temperature = 35.0f;
    				mLastTemp.createTime = System.currentTimeMillis();
    			}
            	curValueTv.setText(thermometer+"");
        		// The chart point is stamped with the local time of display, not the report time.
        		ThemograhoInfo item = new ThemograhoInfo();
        		item.temperature = thermometer;
            	item.createTime = System.currentTimeMillis();
            	dealCurTempList(item);
            	curTemperatureList.add(item);
				updateChartView();
			}
		});
	}
	
	/**
	 * Base of the live interpolation; onDisConnect nulls it and zeroes both colours.
	 */
	private ThemograhoInfo mLastTemp = null;
	private int mLastColor = 0,mTempColor = 0;
	/**
	 * 处理温度显示当前单个集合 如果过跨周期  有一个插值的过程
	 */
	private void dealCurTempList(ThemograhoInfo item) {
		//先处理边界
		if (item.temperature <=35.0f) {
			ThemograhoInfo tmp = new ThemograhoInfo();
			tmp.temperature = 35.0f;
			tmp.createTime  = item.createTime;
			curTemperatureList.add(tmp);
			mTempColor = 0;
		}else if (35.0f<item.temperature && item.temperature<=37.0f) {
			mTempColor = 0;
		}else if (37.0f<item.temperature && item.temperature<=37.5) {
			mTempColor = 1;
		}else if (37.5<item.temperature && item.temperature<=39.0f) {
			mTempColor = 2;
		}else if (39.0f<item.temperature && item.temperature<=42.0f) {
			mTempColor = 3;
		}else{
			mTempColor = 4;
		}
		// Same interpolation as deal24CurTempList, written into curTemperatureList with mLastTemp
		// as the base. mLastTemp must be non-null; onThermometerUpdate seeds it before calling.
		int durn = Math.abs(mLastColor-mTempColor);
		int yibanTime;
		// Example: previous 40.0 (band 3), reading 37.2 (band 1), 9,000 ms apart: durn 2 and
		// san1Time 3,000, so 39.0001 and 39.0 go at 3,000 ms and 37.5001 and 37.5 at 6,000 ms.
		if (mLastColor-mTempColor >0) {
			if (durn == 1) {
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				//添加一个临界值
				if (35.0f<item.temperature && item.temperature<=37.0f) {//color 0
					tmp1.temperature = 37.0001f;
					tmp2.temperature = 37.0f;
				}else if (37.0f<item.temperature && item.temperature<=37.5) {//color 1
					tmp1.temperature = 37.5001f;
					tmp2.temperature = 37.5f;
				}else if (37.5<item.temperature && item.temperature<=39.0f) {//color 2
					tmp1.temperature = 39.0001f;
					tmp2.temperature = 39.0f;
				}else if (39.0f<item.temperature && item.temperature<=42.0f) {//color 3
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0f;
				}else{
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
				}
				yibanTime = (int) ((item.createTime - mLastTemp.createTime)/2);
				tmp1.createTime = mLastTemp.createTime+yibanTime;
				tmp2.createTime = mLastTemp.createTime+yibanTime;
				curTemperatureList.add(tmp1);
				curTemperatureList.add(tmp2);
			}else if (durn == 2){
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				ThemograhoInfo tmp3 = new ThemograhoInfo() ;
				ThemograhoInfo tmp4 = new ThemograhoInfo() ;
				//添加临界值 分开来看
				if (35.0f<item.temperature && item.temperature<=37.0f) {//color 0
					tmp1.temperature = 37.5001f;
					tmp2.temperature = 37.5f;
					tmp3.temperature = 37.0001f;
					tmp4.temperature = 37.0f;
				}else if (37.0f<item.temperature && item.temperature<=37.5) {//color 1
					tmp1.temperature = 39.0001f;
					tmp2.temperature = 39.0f;
					tmp3.temperature = 37.5001f;
					tmp4.temperature = 37.5f;
				}else if (37.5<item.temperature && item.temperature<=39.0f) {//color 2
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0f;
					tmp3.temperature = 39.0001f;
					tmp4.temperature = 39.0f;
				}else if (39.0f<item.temperature && item.temperature<=42.0f) {//color 3
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42.0f;
				}else{
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42.0001f;
				}
				int san1Time = (int) ((item.createTime - mLastTemp.createTime)/3);
				tmp1.createTime = mLastTemp.createTime+san1Time;
				tmp2.createTime = mLastTemp.createTime+san1Time;
				tmp3.createTime = mLastTemp.createTime+san1Time*2;
				tmp4.createTime = mLastTemp.createTime+san1Time*2;
				curTemperatureList.add(tmp1);
				curTemperatureList.add(tmp2);
				curTemperatureList.add(tmp3);
				curTemperatureList.add(tmp4);
			}else if(durn == 3){
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				ThemograhoInfo tmp3 = new ThemograhoInfo() ;
				ThemograhoInfo tmp4 = new ThemograhoInfo() ;
				ThemograhoInfo tmp5 = new ThemograhoInfo() ;
				ThemograhoInfo tmp6 = new ThemograhoInfo() ;
				if (35.0f<item.temperature && item.temperature <=37.0f) {//color 0
					tmp1.temperature = 39.0001f;
					tmp2.temperature = 39;
					tmp3.temperature = 37.5001f;
					tmp4.temperature = 37.5f;
					tmp5.temperature = 37.0001f;
					tmp6.temperature = 37.0f;
				}else if (37.0f<item.temperature && item.temperature <=37.5){//color 1
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42;
					tmp3.temperature = 39.0001f;
					tmp4.temperature = 39.0f;
					tmp5.temperature = 37.5001f;
					tmp6.temperature = 37.5f;
				}else if (37.5<item.temperature && item.temperature <=39.0f){//color 2
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42;
					tmp5.temperature = 39.0001f;
					tmp6.temperature = 39.0f;
				}else if (39.0f<item.temperature && item.temperature <=42.0f){//color 3
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42.0001f;
					tmp5.temperature = 42.0001f;
					tmp6.temperature = 42.0001f;
				}else{
					tmp1.temperature = 42.0001f;
					tmp2.temperature = 42.0001f;
					tmp3.temperature = 42.0001f;
					tmp4.temperature = 42.0001f;
					tmp5.temperature = 42.0001f;
					tmp6.temperature = 42.0001f;
				}
				int si1Time = (int) ((item.createTime - mLastTemp.createTime)/4);
				tmp1.createTime = mLastTemp.createTime+si1Time;
				tmp2.createTime = mLastTemp.createTime+si1Time;
				tmp3.createTime = mLastTemp.createTime+si1Time*2;
				tmp4.createTime = mLastTemp.createTime+si1Time*2;
				tmp5.createTime = mLastTemp.createTime+si1Time*3;
				tmp6.createTime = mLastTemp.createTime+si1Time*3;
				curTemperatureList.add(tmp1);
				curTemperatureList.add(tmp2);
				curTemperatureList.add(tmp3);
				curTemperatureList.add(tmp4);
				curTemperatureList.add(tmp5);
				curTemperatureList.add(tmp6);
			}
		}else{
			// Example: previous 36.5 (band 0), reading 37.3 (band 1), 10,000 ms apart: 37.0 then
			// 37.0001 at 5,000 ms.
			if (durn == 1) {
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				//添加一个临界值
				if (35.0f<item.temperature && item.temperature<=37.0f) {//color 0
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
				}else if (37.0f<item.temperature && item.temperature<=37.5) {//color 1
					tmp1.temperature = 37.0f;
					tmp2.temperature = 37.0001f;
				}else if (37.5<item.temperature && item.temperature<=39.0f) {//color 2
					tmp1.temperature = 37.5f;
					tmp2.temperature = 37.5001f;
				}else if (39.0f<item.temperature && item.temperature<=42.0f) {//color 3
					tmp1.temperature = 39.0f;
					tmp2.temperature = 39.0001f;
				}else{
					tmp1.temperature = 42.0f;
					tmp2.temperature = 42.0001f;
				}
				yibanTime = (int) ((item.createTime - mLastTemp.createTime)/2);
				tmp1.createTime = mLastTemp.createTime+yibanTime;
				tmp2.createTime = mLastTemp.createTime+yibanTime;
				curTemperatureList.add(tmp1);
				curTemperatureList.add(tmp2);
			}else if (durn == 2){
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				ThemograhoInfo tmp3 = new ThemograhoInfo() ;
				ThemograhoInfo tmp4 = new ThemograhoInfo() ;
				//添加临界值 分开来看
				if (35.0f<item.temperature && item.temperature<=37.0f) {//color 0
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 35.0f;
					tmp4.temperature = 35.0001f;
				}else if (37.0f<item.temperature && item.temperature<=37.5) {//color 1
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 37.0f;
					tmp4.temperature = 37.0001f;
				}else if (37.5<item.temperature && item.temperature<=39.0f) {//color 2
					tmp1.temperature = 37.0f;
					tmp2.temperature = 37.0001f;
					tmp3.temperature = 37.5f;
					tmp4.temperature = 37.5001f;
				}else if (39.0f<item.temperature && item.temperature<=42.0f) {//color 3
					tmp1.temperature = 37.5f;
					tmp2.temperature = 37.5001f;
					tmp3.temperature = 39.0f;
					tmp4.temperature = 39.0001f;
				}else{
					tmp1.temperature = 39.0f;
					tmp2.temperature = 39.0001f;
					tmp3.temperature = 42.0f;
					tmp4.temperature = 42.0001f;
				}
				int san1Time = (int) ((item.createTime - mLastTemp.createTime)/3);
				tmp1.createTime = mLastTemp.createTime+san1Time;
				tmp2.createTime = mLastTemp.createTime+san1Time;
				tmp3.createTime = mLastTemp.createTime+san1Time*2;
				tmp4.createTime = mLastTemp.createTime+san1Time*2;
				curTemperatureList.add(tmp1);
				curTemperatureList.add(tmp2);
				curTemperatureList.add(tmp3);
				curTemperatureList.add(tmp4);
			}else if(durn == 3){
				ThemograhoInfo tmp1 = new ThemograhoInfo() ;
				ThemograhoInfo tmp2 = new ThemograhoInfo() ;
				ThemograhoInfo tmp3 = new ThemograhoInfo() ;
				ThemograhoInfo tmp4 = new ThemograhoInfo() ;
				ThemograhoInfo tmp5 = new ThemograhoInfo() ;
				ThemograhoInfo tmp6 = new ThemograhoInfo() ;
				if (35.0f<item.temperature && item.temperature <=37.0f) {//color 0
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 35.0f;
					tmp4.temperature = 35.0001f;
					tmp5.temperature = 35.0f;
					tmp6.temperature = 35.0001f;
				}else if (37.0f<item.temperature && item.temperature <=37.5){//color 1
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 35.0f;
					tmp4.temperature = 35.0001f;
					tmp5.temperature = 37.0f;
					tmp6.temperature = 37.0001f;
				}else if (37.5<item.temperature && item.temperature <=39.0f){//color 2
					tmp1.temperature = 35.0f;
					tmp2.temperature = 35.0001f;
					tmp3.temperature = 37.0f;
					tmp4.temperature = 37.0001f;
					tmp5.temperature = 37.5f;
					tmp6.temperature = 37.5001f;
				}else if (39.0f<item.temperature && item.temperature <=42.0f){//color 3
					tmp1.temperature = 37.0f;
					tmp2.temperature = 37.0001f;
					tmp3.temperature = 37.5f;
					tmp4.temperature = 37.5001f;
					tmp5.temperature = 39.0f;
					tmp6.temperature = 39.0001f;
				}else{
					tmp1.temperature = 37.5f;
					tmp2.temperature = 37.5001f;
					tmp3.temperature = 39.0f;
					tmp4.temperature = 39.0001f;
					tmp5.temperature = 42.0f;
					tmp6.temperature = 42.0001f;
				}
				int si1Time = (int) ((item.createTime - mLastTemp.createTime)/4);
				tmp1.createTime = mLastTemp.createTime+si1Time;
				tmp2.createTime = mLastTemp.createTime+si1Time;
				tmp3.createTime = mLastTemp.createTime+si1Time*2;
				tmp4.createTime = mLastTemp.createTime+si1Time*2;
				tmp5.createTime = mLastTemp.createTime+si1Time*3;
				tmp6.createTime = mLastTemp.createTime+si1Time*3;
				curTemperatureList.add(tmp1);
				curTemperatureList.add(tmp2);
				curTemperatureList.add(tmp3);
				curTemperatureList.add(tmp4);
				curTemperatureList.add(tmp5);
				curTemperatureList.add(tmp6);
			}
		}
		mLastTemp = item;
		mLastColor = mTempColor;
	}
	
	/**
	 * Rounds half up to count decimals from the double's exact value; count 1 turns 37.25 into
	 * 37.3.
	 */
	private double getDecimalUpValue(int count,double value){
		return new BigDecimal(value).setScale(count,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	private void onBatteryLevelUpdate(final int power) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!thisActivity.isFinishing() && isConnectedDevice) {
					// 0x80 and -128 are the same byte read unsigned and signed; both show the
					// charging text, any other value shows as a percentage.
					if(power != 0x80 && power != -128){
						powerStatusTv.setText(power+"%");
					}else{
						powerStatusTv.setText("充电");
					}
				}
			}
		});
	}
	
	/**
	 * Resets the live interpolation base and colours, marks disconnected, switches the icons,
	 * offers to reconnect and returns the status to not measured; curTemperatureList and the
	 * history are kept.
	 */
	private void onDisConnect(){
		mLastColor = 0;
		mTempColor = 0;
		mLastTemp = null;
		isConnectedDevice = false;
		connectStatusTv.setBackgroundResource(R.drawable.icon_thermograph_ble_unconnect);
    	bleOperBtn.setBackgroundResource(R.drawable.icon_thermograph_ble_close);
    	showNormalConnectDialog();
    	updateNoteView(0);
	}

	/**
	 * Closes the connecting and reconnect dialogs and shows the connected icons; the caller sets
	 * isConnectedDevice.
	 */
	private void onConnectDevice(){
		if(loadingDialog != null){
    		loadingDialog.hide();
    	}
		if(normalConnectDialog != null && normalConnectDialog.isShowing()){
			normalConnectDialog.hide();
		}
    	connectStatusTv.setBackgroundResource(R.drawable.icon_thermograph_ble_connect);
    	bleOperBtn.setBackgroundResource(R.drawable.icon_thermograph_ble_open);
	}
	
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			startScan();
		}else{
			stopScan();
		}
		
	}
	
	private void enableBluetooth() {
		// If an adapter exists and is off, the system enable prompt starts and this returns,
		// leaving scanning to onActivityResult; if the prompt cannot start, a not-supported notice
		// appears and the panel opens anyway. Otherwise the list is cleared and the scan panel
		// shown.
		if (BluetoothAdapter.getDefaultAdapter() != null 
				&& !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				try{
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					return;
				}catch(Exception e){
					e.printStackTrace();
					ToolsUtil.showNormalDialog(thisActivity, "提示", "设备不支持蓝牙BLE功能", "确定", "取消", null, null, null);
				}
			}
		}
		dataList.clear();
    	scanView.setVisibility(View.VISIBLE);
	}
    
    //---------------------------------
	private void showChartDateDialog(){
		View timepickerview1 = LayoutInflater.from(this).inflate(R.layout.diy_timepicker, null);
		ScreenInfo screenInfo1 = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview1);
		wheelMain.screenheight = screenInfo1.getHeight();
		//日期选择
		if (selectDay==null) {
			selectDay = Calendar.getInstance();
		}
		int year = selectDay.get( Calendar.YEAR );
		int month = selectDay.get( Calendar.MONTH );
		int day = selectDay.get( Calendar.DAY_OF_MONTH );
		wheelMain.initDateTimePicker( year, month, day);

		MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle("选择日期")
				.setView(timepickerview1).setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		dialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				String time = wheelMain.getTime();  
				timeStr = time;
				
				try {
					Date date = DateUtil.getDateByStr(timeStr);
					selectDay.setTime(date);
					updateWeekView();
					updateWeekSelectView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Reuses the dialog created in onCreate or by a later load, so it is non-null
				// here.
				loadingDialog.setMessage("加载中...");
				loadingDialog.setMode(LoadingDialog.MODE_WHITE);
				loadingDialog.show();
				getThemograhoList(time);
			}
		});
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// One listener for the header buttons, the chart shortcut, the scan panel's close button
		// and the connect toggle.
		switch (v.getId()) {
		case R.id.btn_ble_detail:
			go2ThermograhoBleDetail(null);
			break;
		case R.id.btn_right_oper:
			showChartDateDialog();
			break;
		case R.id.tg_cur_goto_detail_chart:
			go2ThermograhoChartDetail();
			break;
		case R.id.btn_tg_del_scan_device:
			// Closing the scan panel empties the list and shows the closed icon.
			dataList.clear();
			scanView.setVisibility(View.GONE);
			updateDeviceView();
			bleOperBtn.setBackgroundResource(R.drawable.icon_thermograph_ble_close);
			break;
		case R.id.thermograph_ble_close_open_btn:
			// The toggle asks before disconnecting a connected device; otherwise it starts the
			// scan flow when BLE is supported.
			if(isConnectedDevice){
				showDisConnectingDialog();
			}else{
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					scanDeviceInfoTv.setText("正在搜索...");
					openBleAndScan();
				}
				else{
					ToolsUtil.showNormalDialog(thisActivity, "提示", "设备不支持蓝牙BLE功能", "确定", "取消", null, null, null);
				}
			}
			break;
		}
	}
	
	/**
	 * Stops scanning and sets isGo2BleDetail before opening the detail screen, so the disconnect
	 * alert stays quiet while it is open; onActivityResult later rescans or disconnects.
	 */
	private void go2ThermograhoBleDetail(VersionBle verBle){
		Intent intent = new Intent(thisActivity, ThermograhoBleDetailActivity.class);
		if(curDevice != null){
			intent.putExtra("curDevice", curDevice);
		}
		if(verBle != null){
			intent.putExtra("verBle", verBle);
		}
		isGo2BleDetail = true;
		stopScan();
		thisActivity.startActivityForResult(intent,REQUEST_BLE_DETAIL);
	}
	
	private void go2ThermograhoChartDetail(){
		// The whole temperatureList goes as a Parcelable list extra, inserted threshold points
		// included.
		Intent intent = new Intent(thisActivity, ThermograhoChartDetailActivity.class);
		intent.putExtra("temperatureList", temperatureList);
		thisActivity.startActivity(intent);
	}
	
	/**
	 * List adapter over the scan results; it reuses convertView and shows each device's name.
	 */
	private class  MyAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
		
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
			MyBluetoothDevice item = (MyBluetoothDevice) mList.get(position);
			if( convertView == null ){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tg_bluetooth_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			ImageView view = (ImageView) convertView.findViewById(R.id.item_logo);
			String nameStr = item.device.getName();
			// Names with this prefix are shown as a fixed label followed by deviceId when present;
			// other names are shown as reported.
			if(nameStr != null && nameStr.startsWith("xic")){
				if(item.deviceId != null){
					nameStr = "元宝儿童医生"+item.deviceId;
			    }else{
					nameStr = "元宝儿童医生";
				}
			}
			name.setText(nameStr);
	    	return convertView;
		}
		
	}
}
