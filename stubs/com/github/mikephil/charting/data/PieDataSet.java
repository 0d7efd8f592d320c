/*
 * Stand-in for MPAndroidChart's PieDataSet: the slices of a pie, one colour each. Slice gaps and
 * the selection shift are not drawn by the stand-in.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
    }
}
