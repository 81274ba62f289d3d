/*
 * Relative layout that, in each of its four constructors, replaces its background with the links
 * drawable after super runs. This overrides any background set through XML or a style.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class SummaryItem extends RelativeLayout {
	public SummaryItem(Context context) {
		super(context);
		_setColor();
	}

	public SummaryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setColor();
	}

	public SummaryItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_setColor();
	}

	/**
	 * The four-argument RelativeLayout constructor exists only from API level 21 onward.
	 */
	public SummaryItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		_setColor();
	}

	private void _setColor() {
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_links, null));
	}
}
