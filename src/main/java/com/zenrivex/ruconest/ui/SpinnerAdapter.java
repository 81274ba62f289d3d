/*
 * Wraps ArrayAdapter so that every row it returns, both the closed spinner view and each dropdown
 * row, gets one shared typeface, applied after the superclass has built or recycled the row.
 * setTypeface only stores the font, so rows pick it up the next time the adapter is asked for
 * them.
 */
package com.zenrivex.ruconest.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * An ArrayAdapter whose rows, both the selected view and the dropdown rows, use the given
 * typeface. Rows that are not TextViews are left as they are.
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {
    /**
     * Null until setTypeface is called; rows then keep their layout font.
     */
    protected Typeface _typeface;

    /**
     * Each constructor passes straight to ArrayAdapter: resource is the row layout, and
     * textViewResourceId, where given, names the TextView inside it that shows the item.
     */
    public SpinnerAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, @NonNull T[] objects) {
        super(context, resource, objects);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setTypeface(Typeface typeface) {
        _typeface = typeface;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The font is set after super.getView because ArrayAdapter may hand back a recycled
        // convertView, so each reuse gets the current typeface rather than whatever the view had
        // before.
        View view = super.getView(position, convertView, parent);
        applyTypeface(view);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        applyTypeface(view);
        return view;
    }

    /**
     * Only the row's root view is tested, so a layout whose root is not itself a TextView keeps
     * its font even when a textViewResourceId points at a TextView inside it.
     */
    private void applyTypeface(View view) {
        if (_typeface != null && view instanceof TextView) {
            ((TextView) view).setTypeface(_typeface);
        }
    }
}
