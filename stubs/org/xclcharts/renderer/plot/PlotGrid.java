// Stand-in for XCL-Charts' PlotGrid: keeps which grid lines are shown and how they are painted.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class PlotGrid {

	private final Paint horizontalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint verticalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean horizontalLines;
	private boolean verticalLines;

	public PlotGrid() {
		horizontalLinePaint.setColor(Color.LTGRAY);
		verticalLinePaint.setColor(Color.LTGRAY);
	}

	public void setHorizontalLineStyle(XEnum.LineStyle style) {
		style.apply(horizontalLinePaint);
	}

	public void setVerticalLineStyle(XEnum.LineStyle style) {
		style.apply(verticalLinePaint);
	}

	public void showHorizontalLines() {
		horizontalLines = true;
	}

	public void showVerticalLines() {
		verticalLines = true;
	}

	public boolean isShowHorizontalLines() {
		return horizontalLines;
	}

	public boolean isShowVerticalLines() {
		return verticalLines;
	}

	public Paint getHorizontalLinePaint() {
		return horizontalLinePaint;
	}

	public Paint getVerticalLinePaint() {
		return verticalLinePaint;
	}
}
