/*
 * Receives WeChat payment results from the WeChat open SDK, shows them on a result screen and
 * records them through ShareDataLocal. onCreate builds the view, creates the API object and passes
 * the launching intent to it. onNewIntent does the same for intents that reach an existing
 * instance, so it relies on api already being set. The SDK then calls onResp, which stores the
 * code, a status text and a bumped notify counter, then leaves the screen.
 */
package cn.meltavo.acerdoctor.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltavo.acerdoctor.R;
import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.wall.local.ShareDataLocal;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private TextView topTitle;
    private Button btnReturn;
    private TextView resultTv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        topTitle = (TextView) findViewById(R.id.top_title);
    	btnReturn = (Button)findViewById(R.id.btn_back);
    	topTitle.setText("支付结果");
    	// The back button stays hidden because onResp closes the screen itself.
    	btnReturn.setVisibility(View.GONE);
        resultTv = (TextView) findViewById(R.id.weixin_pay_result);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the newest result.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "onPayFinish, = " );
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		ShareDataLocal sdl = ShareDataLocal.getInstance(thisActivity);
		// Only errCode 0 counts as success; any other code takes the failure path and shows the
		// raw number.
		if(resp.errCode==0){
			resultTv.setText("支付成功");
			sdl.setIntValue("KEY_WEIXIN_PAY_RESULT_CODE", resp.errCode);
			sdl.setStringValue("KEY_WEIXIN_PAY_RESULT_INFO", "支付成功");
		}else{
			resultTv.setText("支付失败："+"错误码"+resp.errCode);
			sdl.setIntValue("KEY_WEIXIN_PAY_RESULT_CODE", resp.errCode);
			sdl.setStringValue("KEY_WEIXIN_PAY_RESULT_INFO", "支付失败");
		}
		// Counter bumped on every result so listeners notice a new payment; wraps before overflow
		int flg = sdl.getIntValue("KEY_WEIXIN_PAY_RESULT_NOTIFY", 0);
		if(flg>Integer.MAX_VALUE-10){
			flg = 0;
		}
		// Pre-increment stores the bumped value; for example, a stored value of MAX_VALUE-5 resets
		// to 0 and is written as 1.
		sdl.setIntValue("KEY_WEIXIN_PAY_RESULT_NOTIFY", ++flg);
		this.onBackPressed();
	}
}
