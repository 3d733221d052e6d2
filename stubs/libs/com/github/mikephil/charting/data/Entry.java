// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (library not served here):
// one value of a data set.
package com.github.mikephil.charting.data;

public class Entry {

    private final float value;
    private final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getValue() {
        return value;
    }
}
