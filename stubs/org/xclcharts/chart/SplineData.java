// Stand-in for XCL-Charts' SplineData: one series, its points, colour and styles.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class SplineData {

	final String key;
	final List<PointD> points;
	final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;
	boolean labelVisible = true;

	public SplineData(String key, List<PointD> points, int color) {
		this.key = key;
		this.points = points;
		linePaint.setColor(color);
		linePaint.setStrokeWidth(2);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public void setLineStyle(XEnum.LineStyle style) {
		style.apply(linePaint);
	}

	public void setLabelVisible(boolean visible) {
		labelVisible = visible;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}
}
