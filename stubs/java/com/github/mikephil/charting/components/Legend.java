// Stand-in for com.github.mikephil.charting.components.Legend from MPAndroidChart (not available
// here): the settings TrendsFragment makes. The stand-in PieChart draws the legend as one row (or
// column, when VERTICAL) of colour boxes and labels under the pie.
package com.github.mikephil.charting.components;

/**
 * Keeps only layout settings, with MPAndroidChart's defaults; drawInside is stored, but the chart
 * here never reads it.
 */
public class Legend extends ComponentBase {

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    private LegendHorizontalAlignment _horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment _verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation _orientation = LegendOrientation.HORIZONTAL;
    private boolean _drawInside;
    private boolean _wordWrapEnabled;

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        _horizontalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return _horizontalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        _verticalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return _verticalAlignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        _orientation = orientation;
    }

    public LegendOrientation getOrientation() {
        return _orientation;
    }

    public void setDrawInside(boolean drawInside) {
        _drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return _drawInside;
    }

    public void setWordWrapEnabled(boolean enabled) {
        _wordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return _wordWrapEnabled;
    }
}
