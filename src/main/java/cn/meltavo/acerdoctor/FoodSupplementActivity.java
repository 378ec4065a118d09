/*
 * Shows one product's price on a pay button and opens order confirmation when it is tapped. The
 * product arrives as the "productInfo" extra, as FindActivity sends it. When the extra is absent,
 * each resume calls "getCardPrice" with a product name until a ProductInfo is built from the
 * reply. updateView then writes the price into the button text. Tapping pay opens
 * OrderConfirmActivity with commodityType 1, whatever price is shown.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.ProductInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

/**
 * 辅食页面
 */
public class FoodSupplementActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btnReturn;
	private TextView topTitle;
	private LoadingDialog dialog;
	/**
	 * Null means the price is not yet known; onResume keeps fetching until this is set.
	 */
	private ProductInfo productInfo;
	private Button btnPay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_supplement);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// A missing key leaves the field null, which makes onResume fetch the price.
			productInfo = (ProductInfo) extra.get("productInfo");
		}
		
		initView();
	}

	private void initView() {
		dialog = new LoadingDialog(this);
		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);
		topTitle.setText("元宝粥米");
		btnPay = (Button)findViewById(R.id.btn_food_supplement_pay);
		btnPay.setOnClickListener(this);
		// Called right away so that a price passed in the extra shows before any fetch.
		updateView();
	}
	
	private void getCardPrice() {
		ParamMap params = new ParamMap();
		params.put("productName", "宝宝粥米");
		CommAsyncTask task = new CommAsyncTask(thisActivity, "getCardPrice", new RemoteAsyncTask.TaskFinishedListener() {
			
			@Override
			public void onFinished(ParamMap param) {
				int status = param.getInt("status", 0);
				if (status == 1) {
					// Here "product" is read as a map from product name to price string, not the
					// array that FindActivity parses. Example: a value of "39" gives price 39 and
					// the button text "39元"; a missing key gives 0.
					ParamMap productParam = (ParamMap) param.get("product");
					productInfo = new ProductInfo();
					productInfo.price = Integer.parseInt(productParam.getString("宝宝粥米", "0"));
					productInfo.commodityType = 1;
				}
				// Runs on every reply; after a failure productInfo is still null, so the button
				// text stays as it was.
				updateView();
			}
			
			@Override
			public void onError(String err) {
				
			}
			
			@Override
			public boolean onPre() {
				return true;
			}
		});
		task.execute(params);
	}
	
	private void updateView() {
		if (productInfo != null) {
			btnPay.setText(productInfo.price + "元");
		}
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
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// After a failed fetch productInfo is still null, so each resume asks again.
		if (productInfo == null) {
			getCardPrice();
		}
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_food_supplement_pay:
			Intent intent = new Intent(thisActivity, OrderConfirmActivity.class);
			// Only the commodity type goes to the order screen; productInfo and its price are not
			// passed.
			intent.putExtra("commodityType", 1);
			startActivity(intent);
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}

}
