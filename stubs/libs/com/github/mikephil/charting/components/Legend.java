// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (library not served here):
// the legend of the stand-in PieChart; its text colour is handed on to the EazeGraph chart's legend,
// the other settings are kept.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_RIGHT
    }

    private final org.eazegraph.lib.charts.PieChart chart;
    private LegendPosition position = LegendPosition.BELOW_CHART_RIGHT;
    private Typeface typeface;
    private float xEntrySpace;
    private float yEntrySpace;

    public Legend(org.eazegraph.lib.charts.PieChart chart) {
        this.chart = chart;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setTextColor(int color) {
        chart.setLegendColor(color);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
