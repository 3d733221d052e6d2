// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.PercentFormatter (library not served
// here): writes a value as a percentage with one decimal, e.g. "75.0 %".
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
