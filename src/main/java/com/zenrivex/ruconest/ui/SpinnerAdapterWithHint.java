/*
 * Spinner adapter whose first entry acts as a hint. It is disabled in the drop-down and drawn
 * gray, while real items use the app text color. Every drop-down row gets the profile background
 * color. The constructors only pass their arguments through to SpinnerAdapter, so callers must put
 * the hint at position 0 themselves.
 */
package com.zenrivex.ruconest.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

import java.util.List;

public class SpinnerAdapterWithHint<T> extends SpinnerAdapter<T> {
    public SpinnerAdapterWithHint(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public SpinnerAdapterWithHint(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SpinnerAdapterWithHint(@NonNull Context context, int resource, @NonNull T[] objects) {
        super(context, resource, objects);
    }

    public SpinnerAdapterWithHint(@NonNull Context context, int resource, int textViewResourceId, @NonNull T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerAdapterWithHint(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
    }

    public SpinnerAdapterWithHint(@NonNull Context context, int resource, int textViewResourceId, @NonNull List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public boolean isEnabled(int i) {
        // Only position 0 reports disabled, so the hint cannot be picked from the drop-down while
        // every real item stays selectable.
        return i != 0; // disable first item
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Assumes the row view from the parent adapter is itself a TextView; any other row layout
        // fails this cast.
        TextView tv = (TextView) view;
        // The typeface comes from the parent adapter and is applied only when one has been set.
        if (_typeface != null)
            tv.setTypeface(_typeface);

        // Both branches set a color, so a recycled row that once showed the gray hint gets the
        // normal text color back.
        if(position == 0){
            // Set the hint text color gray
            tv.setTextColor(Color.GRAY);
        }
        else {
            tv.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.colorText, null));
        }

        // Applied on every call, so hint and items share one background whether or not the row was
        // recycled.
        tv.setBackgroundColor(ResourcesCompat.getColor(getContext().getResources(), R.color.profile_background, null));


        return view;
    }


}
