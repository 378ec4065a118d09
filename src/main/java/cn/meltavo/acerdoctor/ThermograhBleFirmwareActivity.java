/*
 * Lists the available firmware versions for a Bluetooth thermometer and returns the one the user
 * picks to the calling screen. onCreate takes an optional curDevice from the extras, and initView
 * sets up a pull-down-refresh list and starts a refresh. Each refresh calls getBleFirmwareList,
 * which refills the shared dataList with VersionBle items and redraws through updateView. Each
 * row's update button compares that version with the device's bleVer. A match only shows a notice;
 * otherwise a confirmation dialog opens, and confirming hands the chosen version back through
 * setResult and closes the screen.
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
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.vo.MyBluetoothDevice;
import cn.meltavo.acerdoctor.vo.VersionBle;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.renvotec.view.widget.MyAlertDialog;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class ThermograhBleFirmwareActivity extends BaseActivity implements View.OnClickListener {
	private Button btnReturn;
	private TextView topTitle;

	private MyAdapter adapter;
	/**
	 * Shared by reference with MyAdapter; getBleFirmwareList clears and refills this same list
	 * instead of replacing it.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	private PullToRefreshListView listView;
	
	/**
	 * Stays null when no extras arrive; then the version check is skipped and every row offers the
	 * update dialog.
	 */
	private MyBluetoothDevice curDevice;
	
	private MyAlertDialog bleOtaDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermograh_ble_firmware);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			curDevice = (MyBluetoothDevice) bundle.getParcelable("curDevice");
		}
		
		initView();
	}

	private void initView(){
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("固件列表");
		
		listView = (PullToRefreshListView)findViewById(R.id.exclusive_clock_list);
		adapter = new MyAdapter(thisActivity, dataList);
		// PULL_FROM_START allows only pull-down refresh, with no pull-up load.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getBleFirmwareList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
			}
		});
		// Runs last, after the adapter and refresh listener are in place.
		listView.doPullRefreshing();
	}
	
	// 加载数据
	private void updateView(){
			// Reassigning keeps the adapter on dataList; notifyDataSetChanged makes the list
			// redraw with the refilled items.
			adapter.mList = dataList;
			adapter.notifyDataSetChanged();
	}
	
	private class MyAdapter extends BaseAdapter{
		
		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
		private Context mContext;
		
		public MyAdapter(Context context, ArrayList<Parcelable> list){
			mContext = context;
			mList  = list;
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
		public long getItemId(int arg0) {
			// Every row reports id 0; nothing in this screen reads item ids.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Casts every element, relying on getBleFirmwareList adding only VersionBle objects.
			VersionBle item = (VersionBle) mList.get(position);
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.thermograh_ble_firmware_list_item, null);
			}
			
			// 获取控件句柄
			TextView nameTv = (TextView) convertView.findViewById(R.id.ble_firmware_name_tv);
			TextView descTv = (TextView) convertView.findViewById(R.id.ble_firmware_desc_tv);
			Button updateBtn = (Button) convertView.findViewById(R.id.btn_update_ble_firmware);
			
			nameTv.setText("固件版本：" + item.versionName);
			descTv.setText("版本描述：" + item.changelog);
			// The tag carries this row's version, so the click handler reads the version of the
			// row tapped even when the row view is recycled.
			updateBtn.setTag(item);
			updateBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VersionBle tmp = (VersionBle)v.getTag();
					// For example, device bleVer 3 with tapped versionCode 3 shows the notice;
					// versionCode 4 opens the confirmation dialog.
					if ((null != curDevice) && (curDevice.bleVer == tmp.versionCode)) {
						ToolsUtil.showNormalDialog(thisActivity, "提示",
								"当前蓝牙温度计固件已经是" + tmp.versionName + "版本",
								"确定", "取消", null, null, null);
					} else {
						showUpdateBleOtaDialog(tmp);
					}
				}
			});
			return convertView;
		}
	}
	
	private void showUpdateBleOtaDialog(final VersionBle verBle) {
		// A dialog still showing is only shown again; otherwise a new one is built for the tapped
		// version.
		if ((null != bleOtaDialog) && (bleOtaDialog.isShowing())) {
			bleOtaDialog.show();
		}else{
			// 创建升级dialog
			bleOtaDialog = new MyAlertDialog(thisActivity).builder();
			bleOtaDialog.setTitle("提示");

			bleOtaDialog.setMsg("是否要升级蓝牙固件到" + verBle.versionName + "版本？");
			bleOtaDialog.setNegativeButton("取消", null);
			bleOtaDialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pageTurn(verBle);
				}
			});
			bleOtaDialog.show();
		}
	}
	
	/**
	 * The caller receives RESULT_OK with the chosen version under the extra "versionBle".
	 */
	private void pageTurn(VersionBle item) {
		Intent intent = new Intent();
		intent.putExtra("versionBle", item);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		// When embedded in a parent activity, back is forwarded to the parent instead of finishing
		// this one.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	private void getBleFirmwareList() {
		// The request sends no parameters.
		ParamMap params = new ParamMap();
		new CommAsyncTask(thisActivity, "getFirmwareList", new RemoteAsyncTask.TaskFinishedListener() {

			@Override
			public boolean onPre() {
				return true;
			}

			@Override
			public void onFinished(ParamMap param) {
				// Ends the refresh indicator first, on success and in onError alike, so the
				// spinner never stays after a reply.
				listView.onRefreshComplete();
				if (null != param){
					// Expects an array with one ParamMap per firmware version.
					Object[] data = (Object[]) param.get("data");
					// Missing data keeps the previous list; updateView still runs.
					if(data!=null){
						// Clearing before the refill makes a refresh replace the rows rather than
						// append duplicates.
						dataList.clear();
						for (int i = 0; i < data.length; i++) {
							VersionBle verBle = new VersionBle();
							ParamMap versionPm = (ParamMap) data[i];
							verBle.loadFromServerData(versionPm);
							dataList.add(verBle);
						}
					}
					updateView();
				}
			}

			@Override
			public void onError(String err) {
				listView.onRefreshComplete();
				Toast.makeText(thisActivity, err,
						Toast.LENGTH_SHORT).show();
			}
		}).execute(params);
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
