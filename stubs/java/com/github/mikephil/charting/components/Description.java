// Stand-in for com.github.mikephil.charting.components.Description from MPAndroidChart (not
// available here). The stand-in PieChart draws no description; only enabling is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
