/*
 * Text view that, in each constructor, loads the bold Amatic font from assets and sets the primary
 * text color. This runs after super, so it overrides any XML typeface or color.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class TextViewAmatic extends AppCompatTextView {
	public TextViewAmatic(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public TextViewAmatic(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Amatic-Bold.ttf"));
	}
	
	private void _setColor() {
		setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
	}
}
