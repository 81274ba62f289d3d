/*
 * Text view that, in each constructor, loads the medium BentonSans font from assets and sets the
 * colorText text color. Because this runs after super, it overrides any typeface or color given
 * through XML.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class TextViewMain extends AppCompatTextView {
	public TextViewMain(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public TextViewMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Medium.otf"));
	}
	
	private void _setColor() {
		setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
	}
}
