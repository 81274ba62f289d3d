package com.zenrivex.ruconest.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text with the given typeface, e.g. one loaded from assets.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface _typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        _typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(_typeface);
    }
}
