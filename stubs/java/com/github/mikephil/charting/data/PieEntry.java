// Stand-in for com.github.mikephil.charting.data.PieEntry from MPAndroidChart (not available here).
package com.github.mikephil.charting.data;

/**
 * Both fields are final, unlike MPAndroidChart's settable entry.
 */
public class PieEntry {

    private final float _value;
    private final String _label;

    public PieEntry(float value, String label) {
        _value = value;
        _label = label;
    }

    public float getValue() {
        return _value;
    }

    public String getLabel() {
        return _label;
    }
}
