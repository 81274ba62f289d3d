/*
 * Button that, in each constructor, loads the bold BentonSans font from the app assets and applies
 * the links background drawable and the primary text color. Both steps run after super, so they
 * replace any typeface, background or text color set through XML attributes.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class ButtonAction extends AppCompatButton {
	public ButtonAction(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public ButtonAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Bold.otf"));
	}
	
	private void _setColor() {
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_links, null));
		setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
	}
}
