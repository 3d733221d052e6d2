// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (library not served here):
// the slice values and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> entries;
    private final String label;
    private float sliceSpace;
    private List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.GRAY);
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    /**
     * The colours are used as given, one per slice in turn.
     */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }
}
