// Stand-in for XCL-Charts' XEnum: the line and dot styles the callers use.
package org.xclcharts.renderer;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class XEnum {

	public enum LineStyle {
		DASH;

		/** Sets the dash effect on the paint. */
		public void apply(Paint paint) {
			paint.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
		}
	}

	public enum DotStyle {
		HIDE
	}
}
