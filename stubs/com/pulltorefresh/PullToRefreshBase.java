// Replacement for the pull-to-refresh library's PullToRefreshBase: a vertical container around one
// refreshable view. In mode PULL_FROM_START a drag of PULL_DISTANCE_DP down from the start calls
// onRefresh; doPullRefreshing() starts one directly; onRefreshComplete() ends it. Pulls only ever
// start from the start, so mCurrentMode stays PULL_FROM_START.
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE_DP = 60;

	public final Mode mCurrentMode = Mode.PULL_FROM_START;
	private Mode mode = Mode.PULL_FROM_START;
	private T refreshableView;
	private OnRefreshListener<T> refreshListener;
	private boolean refreshing;
	private float downY;
	private boolean readyForStart;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	protected void setRefreshableView(T view) {
		refreshableView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract boolean isReadyForPullStart();

	/** Shows or hides the refreshing indicator. */
	protected abstract void onRefreshingChanged(boolean refreshing);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	/** Without a listener nobody would end the refresh, so none starts. */
	public void doPullRefreshing() {
		if (refreshListener == null)
			return;
		refreshing = true;
		onRefreshingChanged(true);
		refreshListener.onRefresh(this);
	}

	public void onRefreshComplete() {
		if (!refreshing)
			return;
		refreshing = false;
		onRefreshingChanged(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			readyForStart = isReadyForPullStart();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && mode == Mode.PULL_FROM_START && readyForStart
				&& ev.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
			doPullRefreshing();
		}
		return super.dispatchTouchEvent(ev);
	}
}
