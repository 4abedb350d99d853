/*
 * Horizontal scrolling strip with one checkable tab per ViewPager page and a white bar drawn under
 * the selected tab. setViewPager registers dataSetObserver on the adapter and this view as the
 * pager's listener, then populateTabs builds the tabs. Page events move the check mark and the
 * bar: while the pager is dragged, onPageScrolled slides the bar between neighbouring tabs, and
 * when it goes idle the bar snaps to the selected tab. A tab click asks the pager to change page,
 * and the pager's onPageSelected call then updates this strip. Every pager event is also passed on
 * to the optional pageChangeListener.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.drawable.RippleDrawable;
import com.rey.material.widget.CheckedTextView;
import tools.soft.safegallerylock.ResourceIds.Styleables;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TabPageIndicator extends HorizontalScrollView implements
		 ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;

	private LinearLayout tabContainer;
	/**
	 * Index of the checked tab; populateTabs clamps it to the new page count.
	 */
	private int selectedIndex;
	/**
	 * Bar thickness in pixels, read from attribute index 4 with a default of 2 dp.
	 */
	private int indicatorHeight;
	/**
	 * Read from attribute index 5 with a default of 0; values 0 and 1 both give every tab an equal
	 * share of the width.
	 */
	private int tabMode;

	private Paint indicatorPaint;

	/**
	 * Left edge of the bar measured from the tab container; draw adds the left padding.
	 */
	private int indicatorOffset;
	private int indicatorWidth;
	/**
	 * Ripple style resource for tab backgrounds; 0 means the tabs get no ripple background.
	 */
	private int tabStyleRes;
	private int tabTextAppearance;
	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * A data change rebuilds every tab, while an invalidation only rewrites the titles of the
	 * existing tabs.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populateTabs();
		}

		@Override
		public void onInvalidated() {
			refreshTabTitles();
		}
	};

	/**
	 * Replaces all tabs with new ones built from the adapter. For example, if selectedIndex is 4
	 * and the adapter now has 3 pages, it becomes 2. An empty adapter sets it to -1, so no tab is
	 * checked.
	 */
	private void populateTabs() {
		tabContainer.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();

		int count = adapter.getCount();
		if (selectedIndex >= count)
			selectedIndex = count - 1;

		for (int i = 0; i < count; i++) {
			CharSequence tabTitle = adapter.getPageTitle(i);
			// Pages without a title show the text "NULL".
			if (tabTitle == null)
				tabTitle = "NULL";

			CheckedTextView tab = new CheckedTextView(getContext());
			tab.setCheckMarkDrawable(null);
			tab.setText(tabTitle);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 0, 0, 6);
			tab.setTextAppearance(getContext(), tabTextAppearance);
			tab.setEllipsize(TextUtils.TruncateAt.END);
			tab.setOnClickListener(this);
			// The tag holds the page index that onClick reads back.
			tab.setTag(i);

			if (tabStyleRes > 0)
				com.rey.material.util.ViewUtil.setBackground(tab, new RippleDrawable.Builder(getContext(), tabStyleRes).build());

			if (tabMode == 0) {

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				tabContainer.addView(tab, layoutParams);

			} else if (tabMode == 1) {

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				tabContainer.addView(tab, layoutParams);
			}

		}

		// Checks the selected tab and queues a scroll that brings it into view.
		setCurrentItem(selectedIndex);

		requestLayout();
	}

	/**
	 * invalidate causes a redraw, so draw paints the bar at the new place.
	 */
	private void setIndicatorPosition(int offset, int width) {
		indicatorOffset = offset;
		indicatorWidth = width;
		invalidate();
	}

	public TabPageIndicator(Context context) {
		super(context);
		initView(context, null, 0, 0);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0, 0);
	}

	public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle, 0);
	}

	public TabPageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * The paint and the container are created before readStyleAttributes, because that method sets
	 * the paint colour and adds the container as a child.
	 */
	private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		setHorizontalScrollBarEnabled(false);

		indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indicatorPaint.setStyle(Paint.Style.FILL);

		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setGravity(Gravity.CENTER);

		readStyleAttributes(context, attrs, defStyleAttr, defStyleRes);

		if (isInEditMode()) {
			addPlaceholderTabs();
		}
	}

	/**
	 * Updates the text of the existing tabs in place, keeping their checked state and click
	 * listeners.
	 */
	private void refreshTabTitles() {
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; ++i) {
			TextView tab = getTabAt(i);
			CharSequence tabTitle = adapter.getPageTitle(i);
			if (tabTitle == null)
				tabTitle = "NULL";

			tab.setText(tabTitle);
		}
		requestLayout();
	}

	/**
	 * Reads resource ids, bar height and tab mode from the TabPageIndicator styleable at indexes
	 * 0, 2, 4 and 5, then recycles the array.
	 */
	private void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				 Styleables.TabPageIndicator, defStyleAttr, defStyleRes);

		tabStyleRes = a.getResourceId(2, 0);

		indicatorHeight = a.getDimensionPixelSize(4,
				com.rey.material.util.ThemeUtil.dpToPx(context, 2));

		tabTextAppearance = a.getResourceId(0, 0);

		tabMode = a.getInteger(5, 0);

		a.recycle();

		// A HorizontalScrollView holds a single child, so existing children are removed before the
		// tab container is added.
		removeAllViews();

		if (tabMode == 0) {
			addView(tabContainer, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// Fill viewport stretches the container to at least the visible width, so the weighted
			// tabs spread across it.
			setFillViewport(true);
		} else if (tabMode == 1) {

			addView(tabContainer, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			setFillViewport(true);
		}

		indicatorPaint.setColor(Color.WHITE);
	}

	/**
	 * ViewGroup.getChildAt returns null for an index out of range, so callers check for null.
	 */
	private CheckedTextView getTabAt(int index) {
		return (CheckedTextView) tabContainer.getChildAt(index);
	}

	/**
	 * Builds three preview tabs for the layout editor and checks the first one.
	 */
	private void addPlaceholderTabs() {
		for (int i = 0; i < 3; i++) {
			String tabTitle = null;
			if (i == 0) {
				tabTitle = "Image";

			} else if (i == 1) {
				tabTitle = "Video ";

			}

			CheckedTextView tab = new CheckedTextView(getContext());
			tab.setCheckMarkDrawable(null);
			tab.setText(tabTitle);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 0, 0, 6);
			tab.setTextAppearance(getContext(), tabTextAppearance);
			tab.setEllipsize(TextUtils.TruncateAt.END);
			tab.setTag(i);
			tab.setChecked(i == 0);

			if (tabMode == 0) {

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				tabContainer.addView(tab, layoutParams);

			} else if (tabMode == 1) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				tabContainer.addView(tab, layoutParams);
			}
		}
	}

	/**
	 * At most one scroll is queued at a time; it is reposted on attach and removed on detach.
	 */
	private Runnable pendingScroll;
	/**
	 * True while the pager is dragging or settling.
	 */
	private boolean suppressScroll = false;

	/**
	 * Posting the work lets tab positions be read after layout. The scroll target centres the tab:
	 * with left 300, width 100, view width 400 and padding 0, it is 300 - 150 = 150.
	 */
	private void scrollToTab(final int index) {
		final CheckedTextView tab = getTabAt(index);
		if (tab == null)
			return;

		if (pendingScroll != null)
			removeCallbacks(pendingScroll);

		pendingScroll = new Runnable() {
			@Override
			public void run() {
				// During a drag the interpolation in onPageScrolled owns the bar, so it is not
				// snapped here.
				if (!suppressScroll)
					setIndicatorPosition(tab.getLeft(), tab.getWidth());
				smoothScrollTo(tab.getLeft()
						- (getWidth() - tab.getWidth()) / 2
						+ getPaddingLeft(), 0);
				// Clearing the field stops onAttachedToWindow from posting a scroll that has
				// already run.
				pendingScroll = null;
			}
		};
		post(pendingScroll);
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (pageChangeListener != null)
			pageChangeListener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null)
			pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);

		CheckedTextView currentView = getTabAt(position);
		CheckedTextView nextView = getTabAt(position + 1);
		if (currentView == null || nextView == null)
			return;

		int currentTabWidth = currentView.getWidth();
		int nextTabWidth = nextView.getWidth();
		int indicatorWidth = (int) (currentTabWidth + (nextTabWidth - currentTabWidth)
				* positionOffset + 0.5f);

		float indicatorOffset = currentView.getLeft() + currentTabWidth / 2f
				+ (currentTabWidth + nextTabWidth) / 2f * positionOffset;

		setIndicatorPosition((int) (indicatorOffset - indicatorWidth / 2f + 0.5f), indicatorWidth);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When the pager goes idle, the bar snaps to the selected tab, using its measured width.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			suppressScroll = false;
			TextView currentView = getTabAt(selectedIndex);
			if (currentView != null)
				setIndicatorPosition(currentView.getLeft(), currentView.getMeasuredWidth());
		} else {
			suppressScroll = true;
		}

		if (pageChangeListener != null)
			pageChangeListener.onPageScrollStateChanged(state);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		int offset = indicatorOffset + getPaddingLeft();

		canvas.drawRect(offset, getHeight() - indicatorHeight, offset
				+ indicatorWidth, getHeight(), indicatorPaint);

		if (isInEditMode()) {
			// In the layout editor there is no pager, so the bar is drawn under the first preview
			// tab.
			canvas.drawRect(getPaddingLeft(), getHeight() - indicatorHeight, getPaddingLeft() + tabContainer.getChildAt(0).getWidth(), getHeight(), indicatorPaint);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (pendingScroll != null)
			post(pendingScroll);
	}

	@Override
	public void onClick(View view) {
		int tabIndex = (Integer) view.getTag();
		if (tabIndex == selectedIndex && pageChangeListener != null)
			pageChangeListener.onPageSelected(tabIndex);
		viewPager.setCurrentItem(tabIndex, true);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (pendingScroll != null)
			removeCallbacks(pendingScroll);
	}

	/**
	 * Moves only the check mark and the scroll; it does not change the pager's page.
	 */
	public void setCurrentItem(int index) {
		if (selectedIndex != index) {
			CheckedTextView tab = getTabAt(selectedIndex);
			if (tab != null)
				tab.setChecked(false);
		}

		selectedIndex = index;
		CheckedTextView tab = getTabAt(index);
		if (tab != null)
			tab.setChecked(true);

		scrollToTab(index);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * The adapter must be set on the pager before this call, or it throws IllegalStateException.
	 * It replaces the pager's single page change listener, so other code should listen through
	 * setOnPageChangeListener on this view.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager == viewPager)
			return;

		if (this.viewPager != null) {
			this.viewPager.setOnPageChangeListener(null);
			PagerAdapter pagerAdapter = this.viewPager.getAdapter();
			if (pagerAdapter != null) {
				pagerAdapter.unregisterDataSetObserver(dataSetObserver);
			}
		}

		PagerAdapter pagerAdapter = viewPager.getAdapter();
		if (pagerAdapter == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}

		pagerAdapter.registerDataSetObserver(dataSetObserver);
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);

		populateTabs();
	}
}
