// Replacement for the pull-to-refresh library's PullToRefreshBase: a vertical container around one
// refreshable view. A drag of PULL_DISTANCE_DP down from the start (or up from the end) that the
// mode permits starts a refresh: mCurrentMode is set to that end and onRefresh is called.
// doPullRefreshing() always starts one from the start; onRefreshComplete() ends it.
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE_DP = 60;

	public Mode mCurrentMode = Mode.PULL_FROM_START;
	private Mode mode = Mode.PULL_FROM_START;
	private T refreshableView;
	private OnRefreshListener<T> refreshListener;
	private boolean refreshing;
	private float downY;
	private boolean readyForStart, readyForEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	protected void setRefreshableView(T view) {
		refreshableView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows or hides the refreshing indicator. */
	protected abstract void onRefreshingChanged(boolean refreshing);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void doPullRefreshing() {
		startRefresh(Mode.PULL_FROM_START);
	}

	public void onRefreshComplete() {
		if (!refreshing)
			return;
		refreshing = false;
		onRefreshingChanged(false);
	}

	/** Without a listener nobody would end the refresh, so none starts. */
	private void startRefresh(Mode from) {
		if (refreshListener == null)
			return;
		mCurrentMode = from;
		refreshing = true;
		onRefreshingChanged(true);
		refreshListener.onRefresh(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			readyForStart = isReadyForPullStart();
			readyForEnd = isReadyForPullEnd();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
			float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			float dy = ev.getY() - downY;
			if (dy > distance && readyForStart && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH))
				startRefresh(Mode.PULL_FROM_START);
			else if (-dy > distance && readyForEnd && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH))
				startRefresh(Mode.PULL_FROM_END);
		}
		return super.dispatchTouchEvent(ev);
	}
}
