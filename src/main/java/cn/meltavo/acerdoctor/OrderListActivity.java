/*
 * Lists the signed-in user's orders and opens the detail screen for a tapped one. initView sets up
 * the title bar and a pull-to-refresh list with pulling turned off. getOrders then sends the user
 * id to the "getOrders" remote call while a loading dialog shows. On success the reply's data
 * array becomes OrderInfo objects in dataList, the same list object the adapter reads, and
 * updateView makes the adapter redraw. Tapping a row passes that OrderInfo to OrderDetailActivity
 * as the "order" extra.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.OrderInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask.TaskFinishedListener;

import com.pulltorefresh.PullToRefreshBase.Mode;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OrderListActivity extends BaseActivity implements OnClickListener{
	
	private TextView topTitle;
	private Button btnReturn;
	private PullToRefreshListView listView;
	private MyAdapter adapter;
	/**
	 * Shared by reference with the adapter's mList, so clearing or adding here changes what the
	 * list shows once notifyDataSetChanged runs.
	 */
	private ArrayList<Parcelable> dataList = new ArrayList<Parcelable>();
	private LoadingDialog dialog;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);		
		initView();
	}
	
	private void initView() {
		dialog = new LoadingDialog(this);
		
		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);
		
		topTitle.setText("我的订单");		
		
		listView = (PullToRefreshListView)findViewById(R.id.order_list);
		adapter = new MyAdapter(thisActivity,dataList);
		listView.setAdapter(adapter);
		// Pull gestures are off, so the only load is the one started at the end of initView.
		listView.setMode(Mode.DISABLED);		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position runs one ahead of the dataList index: the first order arrives
				// as position 1 and maps to index 0.
				OrderInfo item = (OrderInfo)dataList.get(position-1);			
				Intent intent = new Intent(thisActivity, OrderDetailActivity.class);
				intent.putExtra("order", item);
                startActivity(intent);
			}
        	
        });
		getOrders();
	}
	
	private void getOrders() {	
		ParamMap params = new ParamMap();
		// The result of getUserInfo is dereferenced directly, so a stored user must exist before
		// this screen opens.
		params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
		dialog.show();
		new CommAsyncTask(thisActivity,"getOrders",new TaskFinishedListener(){

			@Override
			public void onFinished(ParamMap param) {
				// A reply without a status reads as 0 and lands in the error branch.
				int status = param.getInt("status", 0);
				if(dialog!=null) {
					dialog.hide();					
				}
				if(status == 1) {
					// The list is cleared before data is read, so a success reply with no data
					// array leaves an empty list rather than the old rows.
					dataList.clear();
					Object[] data = (Object[])param.get("data");
					if(data != null) {
						for(int i=0;i<data.length;i++) {
							// Each array element must be a ParamMap describing one order, which
							// OrderInfo.loadFromServerData turns into fields.
							ParamMap itemPm = (ParamMap)data[i];
							OrderInfo item = new OrderInfo();
							item.loadFromServerData(itemPm);
							dataList.add(item);
						}

						
					}	
					updateView();
				} else {
					// The dialog is already hidden above, so on failure only the server's info
					// text is shown.
					Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onError(String err) {
				if(dialog!=null) {
					dialog.hide();					
				}
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean onPre() {
				return true;
			}}).execute(params);
		
	}
	
	private void updateView() {		
		// mList already points at dataList; the assignment keeps them tied if dataList were ever
		// replaced.
		adapter.mList = dataList;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		ToolsUtil.hideInput(thisActivity);
		if (getParent() != null) {					
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
		
	}
	
	private void pageTurn() {
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	protected void onDestroy() {
		if(dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_back: {
				onBackPressed();
			} break;
		}
	}
	
	
	
	/**
	 * Adapter over the shared order list, casting each element to OrderInfo. getItemId returns 0
	 * for every row, so row ids carry no meaning.
	 */
	private class MyAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();
		public MyAdapter(Context context,ArrayList<Parcelable> list) {
			this.mContext = context;
			this.mList = list;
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
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderInfo item = (OrderInfo)mList.get(position);			
			View v = null;			
			// A recycled row view is reused when offered, otherwise one is inflated. The image and
			// text fields below are set again on each call, so values left from the reused row are
			// replaced.
			if(convertView != null) {
				v = convertView;
			} else {
				v = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, null);							
			}
			ImageView imgIv = (ImageView)v.findViewById(R.id.order_product_logo_tv);					
			TextView msgTv = (TextView)v.findViewById(R.id.order_message_tv);
			TextView statusTv = (TextView)v.findViewById(R.id.order_status_tv);
			TextView countAndPriceTv = (TextView)v.findViewById(R.id.order_count_and_price_info_tv);
			if(item.imgUri!=null && item.imgUri.length()!=0) {					
				// relative image paths are resolved against the image host
				if(!item.imgUri.contains("http")) {
					// Written back into the item, so later getView calls for the same order find
					// "http" and do not add the prefix twice.
					item.imgUri = "http://media.example/"+item.imgUri;
				}
				ImageOptions imageOptions = new ImageOptions.Builder()
				.setIgnoreGif(false)
				.setSize(90, 90)
				.build();
				x.image().bind(imgIv, item.imgUri,imageOptions);	
			}else{
				// Clearing the image stops a recycled row from showing the previous order's
				// picture.
				imgIv.setImageDrawable(null);
			}
			msgTv.setText(item.desc);
			// Only status values 0 through 3 have a label here.
			switch(item.status) {
			case 0:statusTv.setText("交易成功");break;
			case 1:statusTv.setText("待付款");break;
			case 2:statusTv.setText("交易取消");break;
			case 3:statusTv.setText("已完成");break;
			}
			
			// The total comes from item.amount divided by 100, not from price times quantity as on
			// the detail screen; amount 4500 shows 45.
			countAndPriceTv.setText("共"+item.quantity+"件商品 总价：¥"+item.amount/100);
			return v;
		}
		
	}
}
