// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (library not served here):
// a FrameLayout hosting EazeGraph's PieChart (org.eazegraph, served), which draws the slices in their
// colours with their labels, plus a TextView for the description. The centre of the pie shows the
// value of the slice in focus, as a percentage of all slices once setUsePercentValues(true).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import org.eazegraph.lib.communication.IOnItemFocusChangedListener;
import org.eazegraph.lib.models.PieModel;

import java.util.List;

public class PieChart extends FrameLayout {

    private final org.eazegraph.lib.charts.PieChart pieChart;
    private final TextView descriptionView;
    private final Legend legend;
    private PieData data;
    private boolean highlightEnabled = true;
    private boolean usePercentValues;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        pieChart = new org.eazegraph.lib.charts.PieChart(context);
        pieChart.setUseCustomInnerValue(true);
        pieChart.setOnItemFocusChangedListener(new IOnItemFocusChangedListener() {
            @Override
            public void onItemFocusChanged(int position) {
                showValueOf(position);
            }
        });
        addView(pieChart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        descriptionView = new TextView(context);
        addView(descriptionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        legend = new Legend(pieChart);
    }

    /**
     * One slice per entry: its label from the x values, its colour from the data set's colours in
     * turn (used as given). Null clears the chart.
     */
    public void setData(PieData data) {
        this.data = data;
        pieChart.clearChart();
        if (data != null) {
            List<Entry> entries = data.getDataSet().getEntries();
            List<Integer> colors = data.getDataSet().getColors();
            for (int i = 0; i < entries.size(); i++) {
                pieChart.addPieSlice(new PieModel(data.getXVals().get(i), entries.get(i).getValue(), colors.get(i % colors.size())));
            }
        }
        showValueOf(pieChart.getCurrentItem());
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setDescriptionTypeface(Typeface typeface) {
        descriptionView.setTypeface(typeface);
    }

    /**
     * The size is in pixels.
     */
    public void setDescriptionTextSize(float size) {
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setCenterTextColor(int color) {
        pieChart.setValueTextColor(color);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        pieChart.setAnimationTime(Math.max(durationMillisX, durationMillisY));
        pieChart.startAnimation();
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        pieChart.setUsePieRotation(enabled);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        showValueOf(pieChart.getCurrentItem());
    }

    /**
     * The value as a percentage of the sum of all slices.
     */
    public float getPercentOfTotal(float value) {
        float sum = 0;
        if (data != null) {
            for (Entry entry : data.getDataSet().getEntries()) {
                sum += entry.getValue();
            }
        }
        return value / sum * 100f;
    }

    public void setRotationAngle(float angle) {
        pieChart.setPieRotation((int) angle);
    }

    public Legend getLegend() {
        return legend;
    }

    private void showValueOf(int position) {
        if (data == null || position < 0 || position >= data.getDataSet().getEntries().size()) {
            pieChart.setInnerValueString("");
            return;
        }
        float value = data.getDataSet().getEntries().get(position).getValue();
        if (usePercentValues) {
            value = getPercentOfTotal(value);
        }
        if (data.getValueFormatter() != null) {
            pieChart.setInnerValueString(data.getValueFormatter().getFormattedValue(value));
        } else {
            pieChart.setInnerValueString(String.valueOf(value));
        }
    }
}
