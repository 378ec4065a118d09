/*
 * Collects a free-text feedback message and submits it to the server. The submit button runs
 * submitFeedBack, which rejects empty text with a toast. Otherwise it shows a loading dialog and
 * sends userId and content to the "saveUserAdvice" remote method. A reply with status 1 shows a
 * success toast and pageTurn closes the screen with RESULT_OK. Any other status shows the server's
 * "info" text and leaves the message in place for another try.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private TextView topTitle;
	private Button btnReturn, btnSubmit;
	
	private EditText contentEt;
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);

		initView();
	}

	/**
	 *初始化界面
	 */
	private void initView() {

		dialog = new LoadingDialog(this);
		
		topTitle = (TextView) findViewById(R.id.top_title);
		
		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(Button.VISIBLE);
		
		topTitle.setText("意见反馈");
		contentEt = (EditText) findViewById(R.id.feed_back_content_et);
		
		findViewById(R.id.feed_back_submit_btn).setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {

		// The soft keyboard is hidden before leaving so it does not stay open over the previous
		// screen.
		ToolsUtil.hideInput(thisActivity);
		
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	
	/**
	 * 提交反馈
	 */
	private void submitFeedBack() {
		
		String contentStr = contentEt.getText().toString();
		// Only an empty string is rejected, so whitespace-only text passes and is sent.
		if (contentStr == null || contentStr.length() == 0) {
			Toast.makeText(thisActivity, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The dialog is shown before the task starts, and both callbacks hide it.
		dialog.show();
		ParamMap params = new ParamMap();
		params.put("userId", ToolsUtil.getUserInfo(thisActivity).userId);
		params.put("content", contentStr);

		CommAsyncTask task = new CommAsyncTask(thisActivity, "saveUserAdvice",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public void onFinished(ParamMap param) {

						// A missing status reads as 0, so it is treated as a failure.
						int status = param.getInt("status", 0);
						if (dialog != null) {
							dialog.hide();
						}
						
						if (status == 1) {
							//提交成功
							Toast.makeText(thisActivity, "提交成功", Toast.LENGTH_SHORT).show();
							pageTurn();
							
						} else {
							//提交失败时拿到返回的错误信息提示给用户
							Toast.makeText(thisActivity, param.getString("info"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(String err) {
						if (dialog != null) {
							dialog.hide();
						}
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
	 * 页面跳转
	 */
	private void pageTurn() {
		ToolsUtil.hideInput(thisActivity);
		Intent intent = new Intent();
		
		// A caller that used startActivityForResult gets RESULT_OK as the sign that the feedback
		// was saved.
		setResult(RESULT_OK, intent);
		
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window does not outlive the
		// activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {

		// Submit and back are the only views registered with this listener.
		switch (v.getId()) {
		case R.id.feed_back_submit_btn:
			
			submitFeedBack();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
