// Stand-in for XCL-Charts' axis base: the axis line and tick mark paints, and the label paint.
package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

public class Axis {

	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Axis() {
		axisPaint.setColor(Color.BLACK);
		tickMarksPaint.setColor(Color.BLACK);
		labelPaint.setColor(Color.DKGRAY);
		labelPaint.setTextSize(20);
	}

	public Paint getAxisPaint() {
		return axisPaint;
	}

	public Paint getTickMarksPaint() {
		return tickMarksPaint;
	}

	public Paint getTickLabelPaint() {
		return labelPaint;
	}
}
