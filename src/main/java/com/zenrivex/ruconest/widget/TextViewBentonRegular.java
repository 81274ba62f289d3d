/*
 * Text view that, in each constructor, loads the regular BentonSans font from assets and sets the
 * primary text color. Because this runs after super, it overrides any typeface or text color from
 * XML.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class TextViewBentonRegular extends AppCompatTextView {
	public TextViewBentonRegular(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public TextViewBentonRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Regular.otf"));
	}
	
	private void _setColor() {
		setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
	}
}
