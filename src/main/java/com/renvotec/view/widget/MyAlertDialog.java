/*
 * Wraps an Android Dialog around an inflated alert layout and shows its title, message, custom
 * content and each button only once the matching setter has run. builder() has to come before
 * every setter and before show(), because it creates the dialog and looks up the views they use;
 * those fields are null until then. The setters return this so the calls chain.
 */
package com.renvotec.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.acerdoctor.R;

/**
 * Alert dialog with a title, a message or a custom view, and two buttons. Built with
 * new MyAlertDialog(context).builder() and the chained setters; each button runs its listener (if
 * any) and then dismisses the dialog.
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private LinearLayout dialog_Group;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	/**
	 * Read once here; builder() sizes the dialog from its width.
	 */
	private Display display;

	public MyAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.diy_toast_view_alertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		dialog_Group = (LinearLayout) view.findViewById(R.id.dialog_Group);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = (ImageView) view.findViewById(R.id.img_line);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// The width given to lLayout_bg below is the display width times 0.85, truncated to an
		// int: a 1080-pixel display gives 918.
		dialog.setContentView(view);
		// The dialog is 85% of the screen wide.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		// Any string, even an empty one, makes the view visible.
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txt_msg.setVisibility(View.VISIBLE);
		txt_msg.setText(msg);
		return this;
	}

	/**
	 * Puts a custom view (a form or a picker) in the content area.
	 */
	public MyAlertDialog setView(View view) {
		// addView appends, so a second call stacks another view under the first instead of
		// replacing it.
		dialog_Group.setVisibility(View.VISIBLE);
		dialog_Group.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	/**
	 * Both buttons go through here. The caller's listener, if given, runs first with the button as
	 * its view, and the dialog is then always dismissed.
	 */
	private void setButton(Button button, String text, final OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
	}

	/**
	 * Closing through a button calls dismiss(), which does not reach this listener; it runs only
	 * when the dialog is cancelled.
	 */
	public MyAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
		return this;
	}

	/**
	 * Every caller gives both buttons, so the line between them is always shown.
	 */
	public void show() {
		img_line.setVisibility(View.VISIBLE);
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * Leaves the dialog intact but invisible; the buttons use dismiss() instead.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
