/*
 * Shows a loading dialog with a message and one of two colour schemes. setMessage and setMode only
 * store values, which onCreate applies when the dialog is first shown. After that, updateMessage
 * changes the text immediately, while setMode needs a call to updateView to take effect.
 */
package cn.meltavo.acerdoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.acerdoctor.R;

public class LoadingDialog extends Dialog {
	
	public static final int MODE_BLACK = 0;
	public static final int MODE_WHITE = 1;
	private String msgStr;
	private TextView tv;
	private LinearLayout linearLayout; 
	private Context mContext;
	private int mode = MODE_WHITE;
	
	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		mContext = getContext();
		tv = ((TextView) findViewById(R.id.tv));
		// With no stored message, the default loading text is shown.
		if(msgStr != null){
			tv.setText(msgStr);
		}else{
			tv.setText("加载中...");
		}
		linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		
		updateView();
	}
	
	public void setMessage(String msg){
		this.msgStr = msg;
	}
	
	public void updateMessage(String msg){
		this.msgStr = msg;
		// Before onCreate, tv is null, so the message is only stored here and applied by onCreate.
		if(tv != null){
			tv.setText(msgStr);
		}
	}
	
	// 根据模式更新当前frame布局样式
	public void updateView() {
		// Before onCreate, tv and mContext are still null, so the exception is caught and printed
		// and nothing changes. A mode other than the two constants leaves the layout's own
		// styling.
		try {
			switch (mode) {
			case MODE_BLACK:
				tv.setTextColor(mContext.getResources().getColor(R.color.wihte));
				linearLayout.setBackgroundResource(R.drawable.my_dialog_bg_gray);
				break;
			case MODE_WHITE:
				tv.setTextColor(mContext.getResources().getColor(R.color.font_gray));
				linearLayout.setBackgroundResource(R.drawable.my_dialog_bg);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	
}
