// Stand-in for XCL-Charts' CustomLineData: a labelled horizontal line at one data-axis value.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class CustomLineData {

	final String label;
	final Double value;
	final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	boolean lineVisible = true;
	int labelOffset;

	public CustomLineData(String label, Double value, int color, int lineStroke) {
		this.label = label;
		this.value = value;
		linePaint.setColor(color);
		linePaint.setStrokeWidth(lineStroke);
		labelPaint.setColor(color);
	}

	public void hideLine() {
		lineVisible = false;
	}

	public Paint getLineLabelPaint() {
		return labelPaint;
	}

	public void setLineStyle(XEnum.LineStyle style) {
		style.apply(linePaint);
	}

	public void setLabelOffset(int offset) {
		labelOffset = offset;
	}
}
