/*
 * Shows one web page, passed in by Intent extras, inside a WebView with a title bar, a return
 * button and a refresh button. A Handler built in init drives the loading widgets. START messages
 * show the progress bar and spinner, and LOAD messages carry the progress value; reaching 100
 * hides both and shows the refresh button. The WebViewClient sends START before each navigation it
 * lets through, and the WebChromeClient forwards progress as LOAD. Back presses walk the WebView
 * history until two presses in a row find the same URL or there is no history, then finish with
 * RESULT_OK.
 */
package cn.meltavo.acerdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;

/**
 * 网页浏览活动
 */
public class WebTurnViewActivity extends BaseActivity implements View.OnClickListener{

	/** 网页控件 */
	protected WebView webView;
	/** 消息处理器 */
	protected Handler handler;
	/** 正在加载标志量 */
	private boolean isLoading = false;
	/** 是否已经加载标志量 */
	private boolean isFirstLoadOk = false;
	/** 加载进度 */
	private ProgressBar loadingBar;
	
	private ProgressBar pbRefresh;
	
	protected Button btnRefresh;
	
	/**
	 * URL seen at the previous back press, compared with the current one to count presses that did
	 * not move the page.
	 */
	protected String lastBackUrl;
	/**
	 * Number of consecutive back presses that found the same URL; any value of 1 or more makes
	 * that press close the activity.
	 */
	private int sameBackCount = 0;
	private String loadUrl = null;
	private String title = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_turn_view);
		
		Bundle bundle = getIntent().getExtras();
		// The title is read only when a url key exists, so an Intent without url leaves the title
		// null.
		if(bundle!=null && bundle.containsKey("url")){
			this.loadUrl = bundle.getString("url", "");
			this.title = bundle.getString("title", "");
		}
		// An absent or empty url falls back to a fixed default address.
		if(this.loadUrl==null || this.loadUrl.length()==0){
			this.loadUrl = "https://www.baidu.com/";
		}
		TextView titleTv = ((TextView)findViewById(R.id.top_title));
		titleTv.setText(this.title);
		this.webView = ((WebView) findViewById(R.id.web_view));
		findViewById(R.id.btn_return).setOnClickListener(this);
		this.loadingBar = (ProgressBar) findViewById(R.id.diy_loading_progressbar);
		pbRefresh = (ProgressBar) findViewById(R.id.pb_refresh);
		pbRefresh.setVisibility(ProgressBar.VISIBLE);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setVisibility(View.INVISIBLE);
		btnRefresh.setOnClickListener(this);
		// init needs webView, loadingBar, pbRefresh and btnRefresh already looked up, because its
		// handler and first load use all of them.
		init();
	}

	// 公用函数初始化
	protected void init() {

		this.webView.getSettings().setAllowFileAccess(true); // 设置支持访问文件
		this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 设置滚动条的样式
		this.webView.setHorizontalScrollBarEnabled(false); // 滚动条水平不显示
		this.webView.getSettings().setPluginState(WebSettings.PluginState.ON); // 支持插件
		this.webView.requestFocusFromTouch(); // 支持获取手势焦点，输入用户名、密码或其他
		this.webView.getSettings().setSupportZoom(true); // 支持缩放
		this.webView.getSettings().setBuiltInZoomControls(true); // 设置缩放控件
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false); // 不允许新弹出窗口
		this.webView.setHorizontalScrollbarOverlay(true); // 设置水平滚动条
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
		this.webView.getSettings().setJavaScriptEnabled(true); // 支持JavaScript

		// START is 0, so the bare sendEmptyMessage(0) calls in onBackPressed and onClick reach the
		// START case.
		final int BASE = 0x0000;
		final int START = BASE;
		final int LOAD = BASE + 1;

		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case START:
						// 初始化状态
						isLoading = true;
						loadingBar.setVisibility(View.VISIBLE);
						loadingBar.setProgress(0);
						btnRefresh.setVisibility(View.INVISIBLE);
						pbRefresh.setVisibility(ProgressBar.VISIBLE);
						break;
					case LOAD:
						// 检查是否加载完毕
						int value = msg.arg1;
						// Only an exact 100 counts as finished; any other value keeps the loading
						// bar and spinner shown and the refresh button hidden.
						if (value == 100) {
							isLoading = false;
							loadingBar.setProgress(100);
							loadingBar.setVisibility(View.GONE);
							btnRefresh.setVisibility(View.VISIBLE);
							pbRefresh.setVisibility(ProgressBar.INVISIBLE);
						} else {
							loadingBar.setProgress(value);
							loadingBar.setVisibility(View.VISIBLE);
							pbRefresh.setVisibility(ProgressBar.VISIBLE);
							btnRefresh.setVisibility(View.INVISIBLE);
						}
						;
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String mUrl) {
				boolean handlerCtrl = false;
				// tel: links are handed to the system through ACTION_VIEW and return true, so the
				// WebView never loads them; other links return false and load in the WebView after
				// the loading state is set.
				if (mUrl.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
					startActivity(intent);
					handlerCtrl = true;
				} else {
					handler.sendEmptyMessage(START);
				}
				return handlerCtrl;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				// Progress rides in arg1, which the LOAD case reads back.
				Message msg = handler.obtainMessage(LOAD, newProgress, 0);
				msg.sendToTarget();
				super.onProgressChanged(view, newProgress);
			}
		});

		// 发送请求
		handler.sendEmptyMessage(START);
		webView.loadUrl(loadUrl);
		webView.requestFocus();
	}
	
	
	@Override
	public void onBackPressed() {
		if (webView != null) {
			String webUrl = webView.getUrl();
			// On the first back press lastBackUrl is null, so the count stays 0; a null current
			// URL never equals a stored one and resets the count.
			if(lastBackUrl!=null){
				if(lastBackUrl.equals(webUrl)){
					sameBackCount++;
				}else{
					sameBackCount = 0;
				}
			}
			lastBackUrl = webUrl;
			// Example: on page B with history, the first press stores B and calls goBack; if the
			// next press still finds B, the count becomes 1 and the activity finishes instead.
			if(((sameBackCount < 1) && (webUrl != null) && (webView.canGoBack()))){
				if(handler!=null){
					handler.sendEmptyMessage(0);
				}
				webView.goBack();
			}else{
				pageTurn();
			}
		} else {
			pageTurn();
		}
	}

	/**
	 * 页面跳转执行动作
	 */
	private void pageTurn() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_return:
			onBackPressed();
			break;
		case R.id.btn_refresh:
			// Puts the bars into the loading state before the reload, the same way a new
			// navigation does.
			handler.sendEmptyMessage(0);
			webView.reload();
			break;
		}
	}
}
