// Replacement for the pull-to-refresh library's PullToRefreshListView: a ListView whose one header
// row (in every mode, so item positions start at 1) holds the refreshing indicator.
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private final ProgressBar progress;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView list = new ListView(context);
		FrameLayout header = new FrameLayout(context);
		progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		header.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		list.addHeaderView(header, null, false);
		setRefreshableView(list);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// An empty list counts as ready; otherwise row 0, the header, must be first visible and
		// its top not scrolled above the list's edge.
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing) {
		progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}
}
