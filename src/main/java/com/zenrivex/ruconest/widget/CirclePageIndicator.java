/*
 * Renders a row of outlined circles, one per item in the bound pager's adapter, and fills the one
 * at the tracked page index. setViewPager must be given a pager that already has an adapter before
 * setCurrentItem is called; it registers this view as the pager's page listener and records the
 * current item. Page selections update _currentPage and trigger a redraw, and every pager callback
 * is also passed on to the optional listener. With no bound pager the count is zero, so nothing is
 * drawn.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.zenrivex.ruconest.R;

/**
 * Draws one circle per page of the bound ViewPager, the current page's circle filled. It listens
 * to the pager's page changes and forwards them to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private static final float RADIUS_DP = 4f;
	private static final float GAP_DP = 8f;
	private static final float STROKE_DP = 1f;

	private final Paint _paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius and gap are in pixels, converted once from dp in the constructor; at density 2 the
	 * radius is 8 px and the gap 16 px.
	 */
	private final float _radius;
	private final float _gap;

	private ViewPager _viewPager;
	private ViewPager.OnPageChangeListener _listener;
	private int _currentPage;
	/**
	 * When true, touches on the indicator are not handled.
	 */
	private boolean _ignoreSwipe;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		_radius = RADIUS_DP * density;
		_gap = GAP_DP * density;

		int color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);
		_paintFill.setStyle(Paint.Style.FILL);
		_paintFill.setColor(color);
		_paintStroke.setStyle(Paint.Style.STROKE);
		_paintStroke.setStrokeWidth(STROKE_DP * density);
		_paintStroke.setColor(color);
	}

	public void setIgnoreSwipe(boolean ignoreSwipe) {
		_ignoreSwipe = ignoreSwipe;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false declines the gesture, so the touch goes to the views underneath instead
		// of the default View handling.
		if (_ignoreSwipe) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager returns early, so this view is not added as its listener a
		// second time.
		if (_viewPager == view) {
			return;
		}
		if (_viewPager != null) {
			_viewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		_viewPager = view;
		_viewPager.addOnPageChangeListener(this);
		_currentPage = _viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		_listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		if (_viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		_viewPager.setCurrentItem(item);
		// Setting _currentPage here as well keeps the highlight correct without waiting for an
		// onPageSelected callback.
		_currentPage = item;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (_listener != null) {
			_listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection moves the highlight; scroll offsets are just forwarded, so the filled
		// circle jumps rather than sliding.
		_currentPage = position;
		invalidate();
		if (_listener != null) {
			_listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (_listener != null) {
			_listener.onPageScrollStateChanged(state);
		}
	}

	private int getPageCount() {
		if (_viewPager == null || _viewPager.getAdapter() == null) {
			return 0;
		}
		return _viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		float stroke = _paintStroke.getStrokeWidth();
		// The width is count diameters plus count-1 gaps plus one stroke width: 3 pages at density
		// 2 give 48 + 32 + 2 = 82 px before padding. Zero pages give only padding plus stroke.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
				+ count * 2 * _radius + Math.max(0, count - 1) * _gap + stroke);
		// The stroke width is added because half of the outline lies outside the circle on each
		// side.
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * _radius + stroke);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}

		// The row of circles is centred in the view.
		float rowWidth = count * 2 * _radius + (count - 1) * _gap;
		// left is the first circle's outer edge: a 100 px inner width with an 82 px row leaves 9
		// px on each side.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++) {
			// With radius 8 and gap 16, the centres fall at left+8, left+40 and left+72.
			float cx = left + _radius + i * (2 * _radius + _gap);
			if (i == _currentPage) {
				canvas.drawCircle(cx, cy, _radius, _paintFill);
			}
			// Every circle gets the outline, drawn over the fill on the current page, so all
			// circles share the same border.
			canvas.drawCircle(cx, cy, _radius, _paintStroke);
		}
	}
}
