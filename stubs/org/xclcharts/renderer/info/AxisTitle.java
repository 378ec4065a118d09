// Stand-in for XCL-Charts' AxisTitle: the left axis title and its paint.
package org.xclcharts.renderer.info;

import android.graphics.Color;
import android.graphics.Paint;

public class AxisTitle {

	private final Paint leftTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String leftTitle = "";

	public AxisTitle() {
		leftTitlePaint.setColor(Color.BLACK);
		leftTitlePaint.setTextSize(20);
	}

	public void setLeftTitle(String title) {
		leftTitle = title;
	}

	public String getLeftTitle() {
		return leftTitle;
	}

	public Paint getLeftTitlePaint() {
		return leftTitlePaint;
	}
}
