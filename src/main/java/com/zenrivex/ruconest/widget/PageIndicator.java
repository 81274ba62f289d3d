package com.zenrivex.ruconest.widget;

import androidx.viewpager.widget.ViewPager;

/**
 * Because this extends OnPageChangeListener, an implementation can register itself as the page
 * listener of the ViewPager it is bound to.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view pager to be attached
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view         pager to be attached
	 * @param initialPosition start position
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set a page change listener.</p>
	 *
	 * @param listener page change listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * <p>Notify the indicator that the fragment list has changed.</p>
	 */
	void notifyDataSetChanged();

	/**
	 * <p>Set the current page of both the ViewPager and indicator.</p>
	 *
	 * @param item page index
	 */
	void setCurrentItem(int item);
}
