/*
 * Stand-in for MPAndroidChart's BarChart: draws each bar as a rectangle from 0 to its value,
 * the data's bar width wide (x units), centred on its x; a stacked bar as one rectangle per stack
 * part. The x range always takes half a bar on each side, so the outer bars are never clipped.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The outer bars always fit here (see the class comment). */
    public void setFitBars(boolean enabled) {
    }

    @Override
    protected float[] getXRange() {
        float[] range = super.getXRange();
        float half = mData.getBarWidth() / 2f;
        return new float[]{range[0] - half, range[1] + half};
    }

    @Override
    protected float[] getYRange() {
        float[] range = super.getYRange();
        return new float[]{Math.min(range[0], 0f), Math.max(range[1], 0f)};
    }

    @Override
    protected void drawData(Canvas c) {
        float half = mData.getBarWidth() / 2f;
        RectF bar = new RectF();
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] vals = e.getYVals();
                if (vals == null) {
                    bar.set(e.getX() - half, 0f, e.getX() + half, e.getY());
                    mLeftAxisTransformer.rectValueToPixel(bar);
                    mPaint.setColor(set.getColor(j));
                    c.drawRect(bar, mPaint);
                    continue;
                }
                float base = 0f;
                for (int k = 0; k < vals.length; k++) {
                    bar.set(e.getX() - half, base, e.getX() + half, base + vals[k]);
                    base += vals[k];
                    mLeftAxisTransformer.rectValueToPixel(bar);
                    mPaint.setColor(set.getColor(k));
                    c.drawRect(bar, mPaint);
                }
            }
        }
    }
}
