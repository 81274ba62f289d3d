/*
 * Edit text that, in each constructor, loads the regular BentonSans font from assets and replaces
 * the background with the account input border drawable. This runs after super, so it overrides
 * the XML or theme background.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class EditTextMain extends AppCompatEditText {
	public EditTextMain(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public EditTextMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Regular.otf"));
	}

	private void _setColor() {
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.account_text_input_border, null));
	}
}
