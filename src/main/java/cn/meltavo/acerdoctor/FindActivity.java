/*
 * Shows the discovery tab with membership card prices and two product prices, and sends taps on to
 * card detail, binding, login or product screens. The first resume, and any later resume until a
 * fetch succeeds, calls the remote "getCardPrice" action. A successful reply writes each price
 * into its TextView and stores the parsed object as that view's tag. onClick later reads the tag
 * back and passes it on as an Intent extra. checkHasBind sets the bind button from the stored
 * UserInfo; it runs at start-up and again when a bind, detail or login screen returns RESULT_OK.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.acerdoctor.vo.CardInfo;
import cn.meltavo.acerdoctor.vo.ProductInfo;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

public class FindActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * REQUEST_CARD_BIND, REQUEST_CARD_DETAIL and REQUEST_LOGIN_TO_BIND are handled in
	 * onActivityResult. Results for any other code are ignored.
	 */
	public static final int REQUEST_WEIXIN_VALID = 1;
	public static final int REQUEST_CARD_BIND = 2;
	public static final int REQUEST_CARD_DETAIL = 3;
	public static final int REQUEST_LOGIN_TO_BIND = 4;
	
	private Button btnReturn;
	private TextView topTitle;
	private Button btnBind;
	private LoadingDialog dialog;
	
	private TextView card1Tv;
	private TextView card2Tv;
	private TextView card3Tv;
	private TextView card6Tv;
	private TextView card7Tv;
	private TextView card9Tv;
	private TextView product1Tv;
	private TextView product2Tv;
	
	/**
	 * Set only when a reply has status 1, so a failed or errored fetch is retried on the next
	 * onResume.
	 */
	private boolean isGetPrice = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find);
		initView();
	}

	private void initView() {
		dialog = new LoadingDialog(this);
		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		// The back button is hidden on this tab, so leaving goes through the system back key and
		// onBackPressed.
		btnReturn.setVisibility(View.GONE);
		topTitle.setText("发现");
		btnBind = (Button)findViewById(R.id.btn_bind_oper);
		btnBind.setOnClickListener(this);
		// Every card and product row shares this activity as its listener; onClick tells them
		// apart by view id.
		findViewById(R.id.find_card_grow_yue_layout).setOnClickListener(this);
		findViewById(R.id.find_card_grow_ji_layout).setOnClickListener(this);
		findViewById(R.id.find_card_grow_year_layout).setOnClickListener(this);
		findViewById(R.id.find_card_guard_yin_layout).setOnClickListener(this);
		findViewById(R.id.find_card_guard_gold_layout).setOnClickListener(this);
		findViewById(R.id.find_card_guard_baijin_layout).setOnClickListener(this);
		findViewById(R.id.find_card_firmware_layout).setOnClickListener(this);
		findViewById(R.id.find_card_food_supplement_layout).setOnClickListener(this);
		
		card1Tv = (TextView)findViewById(R.id.find_card_1);
		card2Tv = (TextView)findViewById(R.id.find_card_2);
		card3Tv = (TextView)findViewById(R.id.find_card_3);
		card6Tv = (TextView)findViewById(R.id.find_card_6);
		card7Tv = (TextView)findViewById(R.id.find_card_7);
		card9Tv = (TextView)findViewById(R.id.find_card_9);
		
		product1Tv = (TextView)findViewById(R.id.find_product_tiwen);
		product2Tv = (TextView)findViewById(R.id.find_product_zhoumi);
		// Runs after btnBind is looked up, because it writes that button's background and text.
		checkHasBind();
	}
	
	private void getCardPrice() {
		ParamMap params = new ParamMap();
		CommAsyncTask task = new CommAsyncTask(thisActivity, "getCardPrice", new RemoteAsyncTask.TaskFinishedListener() {
			
			@Override
			public void onFinished(ParamMap param) {
				// A missing status reads as 0, so only an explicit 1 counts as success; any other
				// value leaves the views unchanged and isGetPrice false.
				int status = param.getInt("status", 0);
				if (status == 1) {
					isGetPrice = true;
					// Either array may be absent; each element is expected to be a ParamMap that
					// the value objects parse.
					Object[] array = (Object[]) param.get("card");
					Object[] productArray = (Object[]) param.get("product");
					if (array != null) {
					for (int i = 0; i < array.length; i++) {
						CardInfo cardInfo = new CardInfo();
						cardInfo.loadFromServerData((ParamMap)array[i]);
						// The card level picks the TextView; levels other than 1, 2, 3, 6, 7 and 9
						// are dropped, and a repeated level overwrites the earlier one. Example:
						// level 7 with price 199 puts "¥199" in card7Tv.
						switch (cardInfo.level) {
						case 1:
							card1Tv.setText("¥" + cardInfo.price);
							// The tag carries the CardInfo into onClick; until a fetch succeeds
							// the tag is null and the detail screen opens without a "cardInfo"
							// extra.
							card1Tv.setTag(cardInfo);
							break;
						case 2:
							card2Tv.setText("¥" + cardInfo.price);
							card2Tv.setTag(cardInfo);
							break;
						case 3:
							card3Tv.setText("¥" + cardInfo.price);
							card3Tv.setTag(cardInfo);
							break;
						case 6:
							card6Tv.setText("¥" + cardInfo.price);
							card6Tv.setTag(cardInfo);
							break;
						case 7:
							card7Tv.setText("¥" + cardInfo.price);
							card7Tv.setTag(cardInfo);
							break;
						case 9:
							card9Tv.setText("¥" + cardInfo.price);
							card9Tv.setTag(cardInfo);
							break;
						default:
							break;
						}
					}
					}
					if (productArray != null) {
						for (int i = 0; i < productArray.length; i++) {
							ProductInfo info = new ProductInfo();
							info.loadFromServerData((ParamMap)productArray[i]);
							// Products are matched by exact name, and entries with any other name
							// are ignored.
							if (info.name.equals("元宝智能体温计")) {
								product1Tv.setText("¥" + info.price);
								product1Tv.setTag(info);
							} else if (info.name.equals("宝宝粥米")) {
								product2Tv.setText("¥" + info.price);
								product2Tv.setTag(info);
							}
						}
					}
				}
			}
			
			@Override
			public void onError(String err) {
				// Errors only show a toast; isGetPrice stays false, so the next resume tries
				// again.
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public boolean onPre() {
				return true;
			}
		});
		task.execute(params);
	}
	
	/**
	 * A stored user with type above 0 counts as bound (grey "already bound" button); a null user
	 * or type 0 or below gets the bind prompt.
	 */
	private void checkHasBind() {
		UserInfo info = ToolsUtil.getUserInfo(thisActivity);
		if (info != null && info.type > 0) {
			btnBind.setBackgroundResource(R.drawable.btn_bind_gray);
			btnBind.setText("我已绑定");
		} else {
			btnBind.setBackgroundResource(R.drawable.btn_bind_selector);
			btnBind.setText("我要绑定");
		}
	}
	
	
	@Override
	public void onBackPressed() {
		ToolsUtil.hideInput(thisActivity);
		// When hosted inside a parent activity, the back press is handed to the parent so that the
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
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetches only until the first success, so returning to the tab does not reload prices
		// that are already shown.
		if (!isGetPrice) {
			getCardPrice();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog window is not left attached to a finishing
		// activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens are ignored for every request code.
		if(resultCode == RESULT_OK){
			// The user is read again after the child screen returns, so the branches below see the
			// latest stored state.
			UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);
			switch (requestCode) {
				case REQUEST_CARD_DETAIL:
				case REQUEST_CARD_BIND:
					UserInfo info = ToolsUtil.getUserInfo(thisActivity);
					if (info != null && info.type > 0) {
						checkHasBind();
					}
					checkHasBind();
					break;
				// Login requested from the bind button or from either product row lands here. A
				// user with type 0 is sent on to card validation, whose result comes back as
				// REQUEST_CARD_BIND and refreshes the button; a null user does nothing.
				case REQUEST_LOGIN_TO_BIND:
					if (userInfo != null) {
					if (userInfo.type == 0) {
						//No vip card
						Intent intent = new Intent(FindActivity.this, VipCardValidActivity.class);
						startActivityForResult(intent, REQUEST_CARD_BIND);
					} else if (userInfo.type > 0){
						checkHasBind();
					}
					}
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Read once per tap; null means nobody is logged in.
		UserInfo userInfo = ToolsUtil.getUserInfo(thisActivity);
		switch (v.getId()) {
		case R.id.btn_bind_oper:
			// Logging in first uses REQUEST_LOGIN_TO_BIND so that onActivityResult can continue
			// into card validation.
			if (userInfo == null) {
				Intent intent = new Intent(FindActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_TO_BIND);
			} else {
				Intent intent = new Intent(FindActivity.this, VipCardValidActivity.class);
				startActivityForResult(intent, REQUEST_CARD_BIND);
			}
			break;
		case R.id.find_card_grow_yue_layout:
			// Each card row sends a cardType equal to the level used in getCardPrice, together
			// with that level's tagged CardInfo; for example the second row sends 2 and card2Tv's
			// tag.
			Intent intent = new Intent(thisActivity, VipCardDetailActivity.class);
			intent.putExtra("cardType", 1);
			Object tag1 = card1Tv.getTag();
			if (tag1 != null) {
				intent.putExtra("cardInfo", (CardInfo)tag1);
			}
			thisActivity.startActivityForResult(intent, REQUEST_CARD_DETAIL);
			break;
		case R.id.find_card_grow_ji_layout:
			Intent intent2 = new Intent(thisActivity, VipCardDetailActivity.class);
			intent2.putExtra("cardType", 2);
			Object tag2 = card2Tv.getTag();
			if (tag2 != null) {
				intent2.putExtra("cardInfo", (CardInfo)tag2);
			}
			thisActivity.startActivityForResult(intent2, REQUEST_CARD_DETAIL);
			break;
		case R.id.find_card_grow_year_layout:
			Intent intent3 = new Intent(thisActivity, VipCardDetailActivity.class);
			intent3.putExtra("cardType", 3);
			Object tag3 = card3Tv.getTag();
			if (tag3 != null) {
				intent3.putExtra("cardInfo", (CardInfo)tag3);
			}
			thisActivity.startActivityForResult(intent3, REQUEST_CARD_DETAIL);
			break;
		case R.id.find_card_guard_yin_layout:
			Intent intent6 = new Intent(thisActivity, VipCardDetailActivity.class);
			intent6.putExtra("cardType", 6);
			Object tag6 = card6Tv.getTag();
			if (tag6 != null) {
				intent6.putExtra("cardInfo", (CardInfo)tag6);
			}
			thisActivity.startActivityForResult(intent6, REQUEST_CARD_DETAIL);
			break;
		case R.id.find_card_guard_gold_layout:
			Intent intent7 = new Intent(thisActivity, VipCardDetailActivity.class);
			intent7.putExtra("cardType", 7);
			Object tag7 = card7Tv.getTag();
			if (tag7 != null) {
				intent7.putExtra("cardInfo", (CardInfo)tag7);
			}
			thisActivity.startActivityForResult(intent7, REQUEST_CARD_DETAIL);
			break;
		case R.id.find_card_guard_baijin_layout:
			Intent intent9 = new Intent(thisActivity, VipCardDetailActivity.class);
			intent9.putExtra("cardType", 9);
			Object tag9 = card9Tv.getTag();
			if (tag9 != null) {
				intent9.putExtra("cardInfo", (CardInfo)tag9);
			}
			thisActivity.startActivityForResult(intent9, REQUEST_CARD_DETAIL);
			break;
		case R.id.find_card_firmware_layout:
			// Product screens need a logged-in user; otherwise login runs, and its result follows
			// the bind path in onActivityResult.
			if (userInfo == null) {
				Intent loginIntent = new Intent(FindActivity.this, LoginActivity.class);
				startActivityForResult(loginIntent, REQUEST_LOGIN_TO_BIND);
			} else {
				Intent inte = new Intent(thisActivity, DeviceInfoActivity.class);
				Object productInfo1 = product1Tv.getTag();
				if (productInfo1 != null) {
					inte.putExtra("productInfo", (ProductInfo)productInfo1);
				}
				// Started without a request code, so returning from the product screen triggers
				// nothing here.
				thisActivity.startActivity(inte);
			}
			break;
		case R.id.find_card_food_supplement_layout:
			if (userInfo == null) {
				Intent loginIntent2 = new Intent(FindActivity.this, LoginActivity.class);
				startActivityForResult(loginIntent2, REQUEST_LOGIN_TO_BIND);
			} else {
				Intent inte2 = new Intent(thisActivity, FoodSupplementActivity.class);
				Object productInfo2 = product2Tv.getTag();
				if (productInfo2 != null) {
					inte2.putExtra("productInfo", (ProductInfo)productInfo2);
				}
				thisActivity.startActivity(inte2);
			}
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}

}
