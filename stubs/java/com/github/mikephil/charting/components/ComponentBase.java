// Stand-in for com.github.mikephil.charting.components.ComponentBase from MPAndroidChart (not
// available here): the settings Legend and Description share.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {

    private boolean _enabled = true;
    private Typeface _typeface;
    private float _textSize = 10f;
    private int _textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setTypeface(Typeface typeface) {
        _typeface = typeface;
    }

    public Typeface getTypeface() {
        return _typeface;
    }

    /**
     * Size in dp.
     */
    public void setTextSize(float size) {
        _textSize = size;
    }

    public float getTextSize() {
        return _textSize;
    }

    /**
     * A colour value (not a resource id).
     */
    public void setTextColor(int color) {
        _textColor = color;
    }

    public int getTextColor() {
        return _textColor;
    }
}
