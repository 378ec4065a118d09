// Stand-in for XCL-Charts' AxisTitle: the left axis title and its paint. Both callers leave the
// title empty, so the chart stand-in draws none.
package org.xclcharts.renderer.info;

import android.graphics.Paint;

public class AxisTitle {

	private final Paint leftTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setLeftTitle(String title) {
	}

	public Paint getLeftTitlePaint() {
		return leftTitlePaint;
	}
}
