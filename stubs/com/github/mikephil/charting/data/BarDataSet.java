/*
 * Stand-in for MPAndroidChart's BarDataSet: the bars of a bar chart; a stacked bar takes one
 * colour per stack part, a single-value bar the colour of its index.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setBarBorderWidth(float width) {
    }
}
