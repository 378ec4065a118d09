package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.chart.SplineChart;

/**
 * Base of the chart views: draws through render(Canvas) and gives the default plot padding.
 */
public abstract class DemoView extends View {

	public DemoView(Context context) {
		super(context);
		initView();
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// The charts draw dashed lines, which a hardware canvas does not render.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Plot area padding in px, left, top, right, bottom: room for the axis labels.
	 */
	protected int[] getBarLnDefaultSpadding() {
		int[] ltrb = new int[4];
		ltrb[0] = dip2px(40);
		ltrb[1] = dip2px(20);
		ltrb[2] = dip2px(20);
		ltrb[3] = dip2px(30);
		return ltrb;
	}

	/**
	 * Both charts turn panning off (and the 24-hour one scaling too), so touches are left to the
	 * view's parents.
	 */
	public void bindTouch(View view, SplineChart chart) {
	}

	public abstract void render(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	private int dip2px(float dipValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
