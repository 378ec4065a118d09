// Stand-in for XCL-Charts' XEnum: the line and dot styles used by the chart stand-in.
package org.xclcharts.renderer;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class XEnum {

	public enum LineStyle {
		SOLID, DOT, DASH;

		/** Sets or clears the dash effect on the paint. */
		public void apply(Paint paint) {
			if (this == DASH)
				paint.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
			else if (this == DOT)
				paint.setPathEffect(new DashPathEffect(new float[] { 2, 4 }, 0));
			else
				paint.setPathEffect(null);
		}
	}

	public enum DotStyle {
		DOT, HIDE
	}
}
