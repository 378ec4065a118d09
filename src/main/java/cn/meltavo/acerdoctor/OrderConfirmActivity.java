/*
 * Confirms an order: it loads one product by commodity type from the server, lets the user choose
 * a quantity and a delivery address, and submits the order. The default address is read from
 * CacheService under a CRC64 key of ConstantData.KEY_DEFAULT_ADDRESS. That read happens on create,
 * on each resume and after the add-address screen returns. All display goes through updateView,
 * which repaints from the product, address and bayCount fields and handles product or address
 * still being null. One LoadingDialog is shown around each remote call and hidden in both the
 * success and the error callbacks.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ConstantData;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.AddressInfo;
import cn.meltavo.acerdoctor.vo.ProductInfo;
import cn.meltavo.wall.cache.CacheService;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener{
	private Button btnReturn;
	
	private TextView topTitle;
	
	private TextView addAddressTv;
	private View addressView;
	private TextView addressNameTv;
	private TextView addressPhoneTv;
	private TextView addressDescTv;
	private TextView commpanyTv;
	
	private ImageView productLogo;
	private TextView productDescTv;
	private TextView productTypeTv;
	private TextView singlePriceTv;
	private TextView bayCountTv;
	private TextView totalPriceTv;
	
	private TextView operCountTv;
	
	private Button reduseBtn;
	private Button addBtn;
	
	private Button btnSubmit;
	
	private EditText recomentEt;
	
	private Button submintBtn;
	
	private AddressInfo address;
	private ProductInfo product;
	
	private LoadingDialog dialog;
	
	/**
	 * Which product type to fetch; it is 1 unless the launching intent supplies "commodityType".
	 */
	private int commodityType = 1;
	
	/**
	 * Quantity to buy; it starts at 1, and the minus button never lets it go below 1.
	 */
	private int bayCount = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			commodityType = bundle.getInt("commodityType", 1);
		}
		// Null when no default address has been cached; in that case updateView shows the
		// add-address prompt instead.
		address = (AddressInfo) CacheService.loadCachedParcelableData(CacheService.Crc64Long(ConstantData.KEY_DEFAULT_ADDRESS));
		initView();
	}
	
	private void initView(){
		// Created before getCommodityByType runs, because that method shows the dialog at once.
		dialog = new LoadingDialog(this);
		topTitle = (TextView) findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);
		topTitle.setText("订单确认");
		
		
		addressView = findViewById(R.id.order_address_info_layout);
		addressView.setOnClickListener(this);
		
		addAddressTv = (TextView) findViewById(R.id.order_confirm_add_address_tv);
		addressNameTv = (TextView) findViewById(R.id.order_contact_name_tv);
		addressPhoneTv = (TextView) findViewById(R.id.order_contact_phone_tv);
		addressDescTv = (TextView) findViewById(R.id.order_contact_address_tv);
		commpanyTv = (TextView) findViewById(R.id.order_confirm_commpany_tv);
		
		
		
		productLogo = (ImageView) findViewById(R.id.order_product_logo);
		productDescTv = (TextView) findViewById(R.id.order_product_desc);
		productTypeTv = (TextView) findViewById(R.id.order_product_type);
		singlePriceTv = (TextView) findViewById(R.id.order_product_single_price);
		bayCountTv = (TextView) findViewById(R.id.order_product_bay_count);
		operCountTv = (TextView) findViewById(R.id.order_product_count_tv);
		
		totalPriceTv = (TextView) findViewById(R.id.order_detail_total_price_tv);
		
		reduseBtn = (Button) findViewById(R.id.order_count_reduce_btn);
		addBtn = (Button) findViewById(R.id.order_count_add_btn);
		
		submintBtn = (Button) findViewById(R.id.order_confirm_submit_btn);
		
		recomentEt = (EditText) findViewById(R.id.order_recommend_tv);
		
		reduseBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		submintBtn.setOnClickListener(this);
		addAddressTv.setOnClickListener(this);
		
		getCommodityByType();//获取商品属性
		
		// Runs while the product request is still pending, so only the count and the address are
		// painted now; the product part fills in when the response calls updateView again.
		updateView();
		
	}
	
	private void updateView(){
		
		if(product!=null){
			commpanyTv.setText(product.company);
			if(product.logoUri!=null && product.logoUri.length()!=0){
				if(!product.logoUri.contains("http")){
					// Relative paths get the image host prepended, and the result is written back
					// into product.logoUri, so later repaints find "http" and do not prefix it a
					// second time.
					product.logoUri = "http://img-host.example/" + product.logoUri;
				}
				ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setSize(90, 90).build();
				x.image().bind(productLogo, product.logoUri, imageOptions);
			}
			productDescTv.setText(product.description);
			productTypeTv.setText("颜色分类："+product.color+" , 运费："+"¥"+product.freight/100);
			singlePriceTv.setText("¥"+product.price/100);
			bayCountTv.setText("X"+bayCount);
			
			// Division and multiplication run before the string join, so a price of 2000 with
			// bayCount 3 shows "¥60"; freight is shown separately and is not added to this total.
			totalPriceTv.setText("¥"+product.price/100*bayCount);
		}
		
		// Drawn even before the product arrives, so the counter between the minus and plus buttons
		// always shows the current quantity.
		operCountTv.setText(""+bayCount);
		
		if(address!=null){
			addAddressTv.setVisibility(View.GONE);
			addressView.setVisibility(View.VISIBLE);
			addressNameTv.setText("收件人："+address.name);
			addressPhoneTv.setText(address.phone);
			addressDescTv.setText("收货地址："+address.desc);
		}else{
			addAddressTv.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hides the soft keyboard that the message field may have opened before leaving.
		ToolsUtil.hideInput(thisActivity);
		if(getParent()!=null){
			getParent().onBackPressed();
		}else{
			super.onBackPressed();
		}
	}
	
	private void getCommodityByType(){
		dialog.show();
		ParamMap params = new ParamMap();
		params.put("commodityType", commodityType);
		new CommAsyncTask(thisActivity, "getCommodityByType", new RemoteAsyncTask.TaskFinishedListener() {
			
			@Override
			public boolean onPre() {
				return true;
			}

			@Override
			public void onFinished(ParamMap param) {
				// Status 1 means success; any other value shows the server's "info" text as a
				// toast.
				int status = param.getInt("status", 0);
				if(dialog!=null){
					dialog.hide();
				}
				if(status==1){
					// With status 1 but no "data" map, product stays null and the product area
					// stays empty.
					ParamMap data = (ParamMap) param.get("data");
					 if(data!=null){
						 product = new ProductInfo();
						 product.loadFromServerData(data);
						 updateView();
					 }
				}else{
					Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(String err) {
				if(dialog!=null){
					dialog.hide();
				}
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}
		}).execute(params);
	}
	
	
	private void pageTurn(){
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		// Returns RESULT_OK with an empty intent to the screen that started this one, then closes.
		setResult(RESULT_OK,intent);
    	finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the cached default address so a change made on another screen appears. This
		// also covers the address manager (request code 1), which onActivityResult does not
		// handle.
		address = (AddressInfo) CacheService.loadCachedParcelableData(CacheService.Crc64Long(ConstantData.KEY_DEFAULT_ADDRESS));
		updateView();
	}
	
	@Override
	protected void onDestroy() {
		if(dialog!=null){
			// Uses dismiss rather than hide, so the dialog's window is released along with the
			// activity.
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 if(resultCode==RESULT_OK){
			 switch (requestCode) {
				// Request 0 is the add-address screen; onResume reloads the address again
				// afterwards, since it runs after onActivityResult.
				case 0:
					address = (AddressInfo) CacheService.loadCachedParcelableData(CacheService.Crc64Long(ConstantData.KEY_DEFAULT_ADDRESS));
					if(address!=null){
						updateView();
					}
					break;
				default:
					break;
			}
		 }
	}
	
	private void submitOrder(){
		if(product==null){
			Toast.makeText(thisActivity, "商品信息丢失", Toast.LENGTH_SHORT).show();
		}else if(address==null){
			Toast.makeText(thisActivity, "请选择发货地址", Toast.LENGTH_SHORT).show();
		}else{
			String message = recomentEt.getText().toString();
			if(message==null){
				message = "";
			}
			ParamMap params = new ParamMap();
			// The user id comes from the cached user; product and address were already checked
			// above.
			params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
			params.put("goodsId", product.id);
			params.put("subId", address.id);
			params.put("quantity", bayCount);
			params.put("freight", product.freight);
			// amount is the unit price times the quantity, for example 2000 × 3 = 6000; freight is
			// sent as its own field.
			params.put("amount", product.price*bayCount);
			params.put("message", message);
			
			dialog.show();
			new CommAsyncTask(thisActivity, "submitOrder", new RemoteAsyncTask.TaskFinishedListener() {
				
				@Override
				public boolean onPre() {
					return true;
				}
				
				@Override
				public void onFinished(ParamMap param) {
					int status = param.getInt("status", 0);
					if(dialog!=null){
						dialog.hide();
					}
					// Only status 1 counts as success. It leaves through onBackPressed, which also
					// hides the keyboard; a refusal shows the server's info and the screen stays.
					if(status == 1){
						Toast.makeText(thisActivity, "提交订单成功", Toast.LENGTH_SHORT).show();
						onBackPressed();
					}else{
						Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onError(String err) {
					if(dialog!=null){
						dialog.hide();
					}
					Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
				}
			}).execute(params);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.order_confirm_add_address_tv:
				Intent intent = new Intent(thisActivity, AddressDetailActivity.class);
				// Request code 0 makes onActivityResult reload the newly saved default address.
				thisActivity.startActivityForResult(intent, 0);
				break;
			case R.id.order_address_info_layout://选择地址
				intent = new Intent(thisActivity, AddressManagerActivity.class);
				thisActivity.startActivityForResult(intent, 1);
				break;
			case R.id.order_count_reduce_btn://订单减数量
				// The quantity cannot drop below 1, so at 1 a tap only shows a toast.
				if(bayCount<=1){
					Toast.makeText(thisActivity, "购买数量不能小于1个", Toast.LENGTH_SHORT).show();
				}else{
					--bayCount;
					updateView();
				}
				break;
			case R.id.order_count_add_btn://订单数量增加
				// Each tap adds one and repaints the counter, the "X" count and the total.
				++bayCount;
				updateView();
				break;
			case R.id.order_confirm_submit_btn://提交订单
				
				submitOrder();
				break;
		}
	}
}
