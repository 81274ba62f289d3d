/*
 * Button that, in each constructor, loads the bold BentonSans font from assets, applies the
 * bordered background drawable and sets white text. These calls run after super, so they replace
 * any XML typeface, background or text color.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class ButtonMain extends AppCompatButton {
	public ButtonMain(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public ButtonMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Bold.otf"));
	}

	private void _setColor() {
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_border, null));
		// Unlike the sibling buttons, this one uses a fixed white text color instead of a color
		// resource.
		setTextColor(Color.WHITE);
	}
}
