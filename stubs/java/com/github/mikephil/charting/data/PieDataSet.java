// Stand-in for com.github.mikephil.charting.data.PieDataSet from MPAndroidChart (not available
// here): the entries and the colour and value-text settings TrendsFragment makes.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only the entries and their styling; MPAndroidChart's data set also has slice spacing and
 * selection settings, which are absent here.
 */
public class PieDataSet {

    private final List<PieEntry> _entries;
    private final String _label;
    private List<Integer> _colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private List<Integer> _valueTextColors = new ArrayList<>(Collections.singletonList(Color.BLACK));
    private Typeface _valueTypeface;
    private float _valueTextSize = 17f;

    public PieDataSet(List<PieEntry> entries, String label) {
        _entries = entries == null ? new ArrayList<>() : entries;
        _label = label;
    }

    public String getLabel() {
        return _label;
    }

    public List<PieEntry> getValues() {
        return _entries;
    }

    public int getEntryCount() {
        return _entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return _entries.get(index);
    }

    /**
     * The sum of all entry values.
     */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry entry : _entries) {
            sum += entry.getValue();
        }
        return sum;
    }

    /**
     * colors are colour resource ids, resolved against the context.
     */
    public void setColors(int[] colors, Context context) {
        List<Integer> resolved = new ArrayList<>();
        for (int color : colors) {
            resolved.add(context.getResources().getColor(color, context.getTheme()));
        }
        _colors = resolved;
    }

    public List<Integer> getColors() {
        return _colors;
    }

    /**
     * Slice colours repeat when there are more entries than colours.
     */
    public int getColor(int index) {
        return _colors.get(index % _colors.size());
    }

    public void setValueTextColors(List<Integer> colors) {
        _valueTextColors = colors;
    }

    public int getValueTextColor(int index) {
        return _valueTextColors.get(index % _valueTextColors.size());
    }

    public void setValueTypeface(Typeface typeface) {
        _valueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return _valueTypeface;
    }

    /**
     * Size in dp.
     */
    public void setValueTextSize(float size) {
        _valueTextSize = size;
    }

    public float getValueTextSize() {
        return _valueTextSize;
    }
}
