/*
 * Text view that, in each of its three constructors, loads the bold BentonSans font from assets
 * and sets the colorText text color rather than the primary color. Because this runs after super,
 * it overrides any XML typeface or text color.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class TextViewBold extends AppCompatTextView {
	public TextViewBold(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public TextViewBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	public TextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Bold.otf"));
	}
	
	private void _setColor() {
		setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
	}
}
