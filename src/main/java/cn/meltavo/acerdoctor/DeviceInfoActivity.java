/*
 * Shows the thermometer's product page. When a "productInfo" extra is present, the title and the
 * pay button's label come from it; otherwise the fixed title stays and the button keeps its layout
 * text. Tapping pay opens order confirmation with the thermometer commodity type, and back acts
 * like the system back key.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.vo.ProductInfo;

/**
 * 智能体温计商品页面
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The thermometer's commodity type for getCommodityByType (宝宝粥米 is 1).
	 */
	private static final int COMMODITY_TYPE_THERMOMETER = 2;

	private Button btnReturn;
	private TextView topTitle;
	private ProductInfo productInfo;
	private Button btnPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_info);

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// extra.get returns Object, so a value of another type under "productInfo" throws
			// ClassCastException here. A missing key leaves the field null.
			productInfo = (ProductInfo) extra.get("productInfo");
		}

		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);
		// Default title, replaced below by the product's name when the extra was given.
		topTitle.setText("元宝智能体温计");
		btnPay = (Button) findViewById(R.id.btn_device_pay);
		btnPay.setOnClickListener(this);
		if (productInfo != null) {
			topTitle.setText(productInfo.name);
			// The price is joined with 元 as text, so a price of 99 shows as "99元".
			btnPay.setText(productInfo.price + "元");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_device_pay:
			Intent intent = new Intent(thisActivity, OrderConfirmActivity.class);
			// Only the commodity type goes to the order screen, not productInfo.
			intent.putExtra("commodityType", COMMODITY_TYPE_THERMOMETER);
			startActivity(intent);
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}

}
