/*
 * Adapter that renders drawer rows. Each row shows the item's icon and its name, bold when the
 * item asks for highlighting, with text and background colors parsed from the item's color
 * strings. The layout id given to the constructor is inflated for every row and must contain
 * itemIcon and itemName views.
 */
package com.zenrivex.ruconest.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrivex.ruconest.R;

import java.util.List;

public class MenuListAdapter extends ArrayAdapter<NavDrawerItem> {

    private static final String TAG = "MenuListAdapter";
    private final int _layoutId;

    public MenuListAdapter(@NonNull Context context, int resource, @NonNull List<NavDrawerItem> objects) {
        super(context, resource, objects);
        _layoutId = resource;
    }

    @Override
    public void notifyDataSetChanged() {
        // Logs each refresh before the standard notification so list updates can be traced.
        Log.d(TAG, "#notifyDataSetChanged()");
        super.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is not reused; each call inflates a fresh row, so no state from a previous
        // item can leak in.
        View root = inflater.inflate(_layoutId, parent, false);
        NavDrawerItem item = getItem(position);

        ImageView typeIcon = root.findViewById(R.id.itemIcon);
        TextView itemName = root.findViewById(R.id.itemName);

        typeIcon.setImageResource(item._icon);

        if (item._highlightText) {
            SpannableString span = new SpannableString(item._itemName);
            // Bold style spans the whole label, from 0 to its length.
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), 0);
            itemName.setText(span);
        } else {
            itemName.setText(item._itemName);
        }
        // Color strings must be in a form Color.parseColor accepts, such as "#RRGGBB"; anything
        // else throws IllegalArgumentException. The background is applied to both the label and
        // the row so they match.
        itemName.setTextColor(Color.parseColor(item._textColor));
        itemName.setBackgroundColor(Color.parseColor(item._background));
        root.setBackgroundColor(Color.parseColor(item._background));

        return root;
    }

}
