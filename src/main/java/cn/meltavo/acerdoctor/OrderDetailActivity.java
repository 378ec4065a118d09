/*
 * Shows one order handed over by the caller. onCreate reads the "order" extra, initView sets up
 * the title bar and back button, and updateView fills the detail layout from that order. Nothing
 * is fetched except the product image. If no order extra arrives, the layout keeps its inflated
 * contents. The back button and the system back key share one path that hides the keyboard and may
 * hand back to a parent activity.
 */
package cn.meltavo.acerdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.OrderInfo;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OrderDetailActivity extends BaseActivity implements OnClickListener{
	
	private TextView topTitle;
	private Button btnReturn;
	private Button btnSubmit;
	private LoadingDialog dialog;	
	private EditText contentEt;
	private OrderInfo order;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// The extra is cast straight to OrderInfo, so the sender must put an OrderInfo under
			// "order", as the order list screen does.
			order = (OrderInfo)bundle.get("order");			
		}		
		initView();
	}
	
	private void initView() {
		dialog = new LoadingDialog(this);
		
		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);
		
		topTitle.setText("订单详情");
		
		// Runs after setContentView in onCreate, so the findViewById lookups inside it resolve
		// against the inflated layout.
		updateView();
	}
	
	private void updateView() {
		if(order!=null) {
			ImageView imgIv = (ImageView)findViewById(R.id.order_product_logo_tv);					
			TextView msgTv = (TextView)findViewById(R.id.order_message_tv);
			if(order.imgUri!=null && order.imgUri.length()!=0) {					
				// relative image paths are resolved against the image host
				if(!order.imgUri.contains("http")) {
					// The prefix is written back into order.imgUri, so the order object holds the
					// absolute URL afterwards.
					order.imgUri = "http://media.example/"+order.imgUri;
				}
				ImageOptions imageOptions = new ImageOptions.Builder()
				.setIgnoreGif(false)
				.setSize(90, 90)
				.build();
				x.image().bind(imgIv, order.imgUri,imageOptions);	
			}
			msgTv.setText(order.desc);
			TextView totalPriceCountTv = (TextView)findViewById(R.id.order_price_count_tv);
			// Division binds tighter than string concatenation, so the unit price is divided by
			// 100 before being joined with the quantity.
			totalPriceCountTv.setText("¥"+order.price/100+"X"+order.quantity);
			
			TextView totalTv = (TextView)findViewById(R.id.order_total_price);
			// The division happens before the multiplication: price 500 and quantity 3 give 5
			// times 3, that is 15.
			totalTv.setText("¥"+order.price/100*order.quantity);
			
			TextView frieghtTv = (TextView)findViewById(R.id.order_frieght_price);
			frieghtTv.setText("¥"+order.freight/100);
			
			TextView liwuchongdiTv = (TextView)findViewById(R.id.order_liwuchongdi_price);
			liwuchongdiTv.setText("¥0");
			
			TextView totalAfterYouhuiTv = (TextView)findViewById(R.id.order_total_after_youhui_price);
			// Same figure as the total above; no discount is subtracted here.
			totalAfterYouhuiTv.setText("¥"+order.price/100*order.quantity);
			
			TextView numTv = (TextView)findViewById(R.id.order_num);
			numTv.setText(order.orderNo);
			
			TextView timeTv = (TextView)findViewById(R.id.order_create_time);
			timeTv.setText(order.createTime);
			
			TextView contactNameTv = (TextView)findViewById(R.id.order_contact_name);
			contactNameTv.setText(order.name);			
			
			
		}
	}
	
	@Override
	public void onBackPressed() {
		ToolsUtil.hideInput(thisActivity);
		// When this activity is hosted inside a parent activity, back is forwarded there so the
		// parent decides what closes.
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
			// Dismissing the dialog here keeps it from outliving the activity's window.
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
}
