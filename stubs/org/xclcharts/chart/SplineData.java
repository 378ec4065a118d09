// Stand-in for XCL-Charts' SplineData: one series, its points, colour and line style. Both callers
// hide the point dots and labels, so the chart stand-in draws neither.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class SplineData {

	final List<PointD> points;
	final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SplineData(String key, List<PointD> points, int color) {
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
	}

	public void setDotStyle(XEnum.DotStyle style) {
	}
}
