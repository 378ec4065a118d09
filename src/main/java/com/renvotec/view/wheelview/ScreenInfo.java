package com.renvotec.view.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size of an activity's display.
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	/**
	 * Display height in px.
	 */
	public int getHeight() {
		return height;
	}
}
