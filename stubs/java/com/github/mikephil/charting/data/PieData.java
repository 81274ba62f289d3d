// Stand-in for com.github.mikephil.charting.data.PieData from MPAndroidChart (not available here).
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet _dataSet;

    public PieData(PieDataSet dataSet) {
        _dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return _dataSet;
    }
}
