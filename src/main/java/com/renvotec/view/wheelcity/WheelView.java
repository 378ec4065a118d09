/*
 * Draws the adapter's item views straight onto its own canvas instead of adding them as children:
 * each row is measured, laid out and drawn at an offset from the centre band. Touch handling moves
 * scrollOffset while dragging and on release turns it, or the tap position, into a target index
 * passed to setCurrentItem, which resets the offset and notifies listeners. Item views are cached
 * per index until setViewAdapter replaces the adapter, and the row height comes from the first
 * item.
 */
package com.renvotec.view.wheelcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvotec.view.wheelcity.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: a few rows of the adapter's items around the current one, which sits in the
 * middle between two lines. Dragging moves the rows and snaps to an item; tapping a row selects
 * it. Whenever the current item changes, by touch or by setCurrentItem, the changing listeners
 * are told.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int MIN_ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean adapterChanged = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Views fetched once per index and reused on every draw; cleared when the adapter is replaced.
	 */
	private SparseArray<View> itemViews = new SparseArray<View>();
	/**
	 * 0 means not measured yet; getItemHeight fills it and setViewAdapter resets it.
	 */
	private int itemHeight = 0;
	/**
	 * Pixels the rows are shifted during a drag; positive moves them down, towards earlier items.
	 */
	private float scrollOffset = 0;
	private float lastTouchY;
	private float downY;
	private boolean dragging = false;
	private int touchSlop;
	private Paint linePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * Rows shown; 0 or less keeps the default of five.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count > 0 ? count : DEFAULT_VISIBLE_ITEMS;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		// Makes the next setCurrentItem notify even if the index stays the same.
		adapterChanged = true;
		int count = getItemsCount();
		// Clamps the index without notifying; for example index 30 with a new 28-item adapter
		// becomes 27, and an empty adapter gives 0.
		if (currentItem >= count) {
			currentItem = count > 0 ? count - 1 : 0;
		}
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes and a wheel without items are ignored. The listeners are told when the
	 * index changes, and also when the adapter was replaced since the last notice (the item at
	 * the index is then a new one).
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0 || index < 0 || index >= count) {
			return;
		}
		int old = currentItem;
		if (index == old && !adapterChanged) {
			return;
		}
		currentItem = index;
		adapterChanged = false;
		scrollOffset = 0;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			// No recycled view or parent is passed, so the adapter builds a fresh view for each
			// index.
			view = viewAdapter.getItem(index, null, null);
			itemViews.put(index, view);
		}
		return view;
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		// At least 40 dp, e.g. 120 px at density 3; taller if the first item measures taller, and
		// every row then uses that height.
		int min = (int) (MIN_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		itemHeight = min;
		if (getItemsCount() > 0) {
			View view = getItemView(0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = Math.max(min, view.getMeasuredHeight());
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (100 * getResources().getDisplayMetrics().density);
		}
		// Example: 120 px rows, five visible and no padding ask for 600 px, limited by the
		// parent's spec.
		int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerTop = getHeight() / 2f - h / 2f;
		int count = getItemsCount();
		if (count > 0 && width > 0) {
			// One extra row on each side, so rows sliding in during a drag are already drawn; with
			// five visible, rows current-3 to current+3.
			int half = visibleItems / 2 + 1;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				if (i < 0 || i >= count) {
					continue;
				}
				View view = getItemView(i);
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, h);
				// Row i sits (i - currentItem) rows from the centre band, shifted by the drag
				// offset.
				float top = centerTop + (i - currentItem) * h + scrollOffset;
				canvas.save();
				canvas.translate(getPaddingLeft(), top);
				// rows away from the middle fade
				view.setAlpha(i == currentItem && scrollOffset == 0 ? 1f : 0.5f);
				view.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int h = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastTouchY = downY;
			dragging = false;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the gesture once it starts.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				scrollOffset += event.getY() - lastTouchY;
				// keep the offset within the items
				float max = currentItem * h;
				// Example: currentItem 2, 10 items and 120 px rows give offsets from -840 to 240,
				// so neither end item can pass the centre.
				float min = -(getItemsCount() - 1 - currentItem) * h;
				scrollOffset = Math.max(min, Math.min(max, scrollOffset));
				invalidate();
			}
			lastTouchY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target;
			if (dragging) {
				// Dragging down by 250 px with 120 px rows rounds to 2 rows, moving two items
				// back.
				target = currentItem - Math.round(scrollOffset / h);
			} else {
				// A tap picks the row under the finger: 130 px below the centre with 120 px rows
				// is one item forward.
				target = currentItem + Math.round((event.getY() - getHeight() / 2f) / h);
			}
			target = Math.max(0, Math.min(getItemsCount() - 1, target));
			scrollOffset = 0;
			dragging = false;
			// A cancelled gesture snaps back without changing the item.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setCurrentItem(target);
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
