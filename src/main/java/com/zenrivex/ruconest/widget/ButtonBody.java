/*
 * Toggle button that, in each of its three constructors, loads the regular BentonSans font from
 * assets and applies the body background drawable and the primary text color. These steps run
 * after super, so they replace any values set through XML attributes or the default style.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class ButtonBody extends AppCompatToggleButton {
	public ButtonBody(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public ButtonBody(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	public ButtonBody(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Regular.otf"));
		// A null transformation method removes any all-caps transform from the theme, so labels
		// show exactly as written.
		setTransformationMethod(null);
	}
	
	private void _setColor() {
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_body, null));
		setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
	}
}
