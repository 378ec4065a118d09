package cn.meltavo.acerdoctor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Week strip pager: a long run of pages (the pager starts at 499, the middle) over a few views
 * reused as position % views.length.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	private static final int PAGE_COUNT = 1000;
	private V[] views;

	public CalendarViewAdapter(V[] views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		// The view may still sit at the page it showed before; move it to this one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The views are reused, so nothing is removed here.
	}
}
