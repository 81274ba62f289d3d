/*
 * Radio button that, in each of its three constructors, loads the regular BentonSans font from
 * assets and sets the primary text color. It also tints the button mark by state: black when
 * disabled and primary when enabled. Everything runs after super, overriding any XML values.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

public class RadioButtonBentonRegular extends AppCompatRadioButton {
	public RadioButtonBentonRegular(Context context) {
		super(context);
		_setFont();
		_setColor();
	}
	
	public RadioButtonBentonRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setFont();
		_setColor();
	}
	
	public RadioButtonBentonRegular(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_setFont();
		_setColor();
	}
	
	private void _setFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Regular.otf"));
	}
	
	private void _setColor() {
		// The first matching state row wins. The negated state_enabled row matches disabled
		// buttons and gives black, and the second row gives the primary color to enabled ones.
		setButtonTintList(new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_enabled},
						new int[]{android.R.attr.state_enabled}
				},
				new int[] {
						Color.BLACK,
						ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)
				}
		));

		setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
	}
}
