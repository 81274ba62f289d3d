/*
 * Button that, in each constructor, loads the bold BentonSans font from assets and applies the
 * btn_achivement background drawable with the primary text color. These calls run after super, so
 * they replace the typeface, background and text color set through XML attributes.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class ButtonHighlighted extends AppCompatButton {
	public ButtonHighlighted(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public ButtonHighlighted(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Bold.otf"));
	}
	
	private void _setColor() {
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_achivement, null));
		setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
	}
}
