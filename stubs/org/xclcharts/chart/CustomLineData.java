// Stand-in for XCL-Charts' CustomLineData: a labelled line at one data-axis value. The callers'
// one custom line lies off their data axis, so the chart stand-in draws none and keeps nothing.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class CustomLineData {

	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomLineData(String label, Double value, int color, int lineStroke) {
	}

	public void hideLine() {
	}

	public Paint getLineLabelPaint() {
		return labelPaint;
	}

	public void setLineStyle(XEnum.LineStyle style) {
	}

	public void setLabelOffset(int offset) {
	}
}
