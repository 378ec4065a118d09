/*
 * Connects a ViewPager to a scrolling row of TextViews. setViewPager installs a PageListener and
 * calls notifyDataSetChanged, which builds one tab per adapter page. While pages move, the
 * listener updates currentPosition and currentPositionOffset, scrolls the strip so the tab stays
 * in view, and on selection restyles the titles. onDraw reads those same fields to place the
 * indicator. Until setViewPager runs, tabCount is 0, so onDraw draws nothing.
 */
package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.acerdoctor.R;

/**
 * A row of text tabs, one per page of a ViewPager, with an indicator under the current tab, an
 * underline and dividers. The selected tab's title uses the selected text colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * The only child of the scroll view. Child index equals page index, which onDraw,
	 * scrollToChild and the listener rely on.
	 */
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	/**
	 * The page at the left of the current scroll. currentPositionOffset is the fraction, from 0 up
	 * to below 1, moved toward the next page.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * The page whose title gets selectedTextColor. During a drag it can differ from
	 * currentPosition, which follows the finger.
	 */
	private int selectedPosition = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	/**
	 * Sizes are in pixels. The constructor fills them from dp or sp defaults, then lets XML
	 * attributes override them.
	 */
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	/**
	 * Distance left between the strip's left edge and the tab being scrolled to.
	 */
	private int scrollOffset;
	private int tabBackgroundResId = R.drawable.background_tab;
	/**
	 * When true, each tab gets weight 1 and width 0, so all tabs share the strip width equally.
	 * When false, each tab wraps its text.
	 */
	private boolean shouldExpand = true;
	private boolean textAllCaps = false;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int dividerWidth;
	/**
	 * The last scroll x applied, so that repeated page-scroll callbacks with the same result skip
	 * scrollTo.
	 */
	private int lastScrollX = 0;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// A HorizontalScrollView is a ViewGroup and skips onDraw by default. Without this the
		// indicator, underline and dividers would not appear.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converted at the screen density. For example, at density 2 the 3 dp indicator becomes 6
		// px unless pstsIndicatorHeight is set.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);

		// Text size and text colours are not read here. Only the setters change them.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * The pager's adapter must already be set. The strip listens through setOnPageChangeListener,
	 * which replaces any listener set on the pager before.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The listener keeps the drawing state in step with the pager. Its onPageSelected is what
		// restyles titles after a tab click.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// Cleared first so that calling this again rebuilds the tabs instead of appending
		// duplicates.
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTextTab(i, pager.getAdapter().getPageTitle(i));
		}
		// Starts both the indicator and the selected colour on the pager's current page, not
		// always page 0.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
	}

	private void addTextTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager. Restyling happens when the pager reports the selection
				// back through PageListener.
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, lp);
	}

	/**
	 * Reapplies every style field to every tab. The selection listener and the text and background
	 * setters all call it after changing a field.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setAllCaps(textAllCaps);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : tabTextColor);
		}
		invalidate();
	}

	/**
	 * Scrolls so that the tab's left edge plus offset sits scrollOffset px from the left. For
	 * example, a tab at left 300 with offset 40 and scrollOffset 104 scrolls to 236.
	 */
	private void scrollToChild(int position, int offset) {
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Page 0 with no offset is not shifted, so the strip rests at its start instead of
		// scrolling to a negative x.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// The indicator slides between the current tab and the next one while scrolling.
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// The last tab has no next tab to slide toward.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend between the two tabs. For example, with offset 0.25, current tab 0–200
			// and next tab 200–400, the indicator spans 50–250.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		rectPaint.setColor(underlineColor);
		// Spans the whole tab container, which can be wider than the visible part.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		dividerPaint.setColor(dividerColor);
		// A vertical line at the right edge of every tab except the last, inset by dividerPadding
		// at top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The pixel offset is the scroll fraction times the current tab's width. The strip
			// therefore moves one tab's width per page.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once the pager settles, this snaps to the final page with no offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			currentPosition = position;
			// Clears any leftover fraction so the indicator sits exactly on the chosen tab.
			currentPositionOffset = 0f;
			updateTabStyles();
		}
	}

	/**
	 * onDraw reads these fields on every draw, so invalidate is enough. Text and background
	 * setters go through updateTabStyles instead, because those values live in the TextViews.
	 */
	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * Applied as pixels through COMPLEX_UNIT_PX, not as sp.
	 */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTextColor = textColor;
		updateTabStyles();
	}

	/**
	 * 0 means no background.
	 */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
