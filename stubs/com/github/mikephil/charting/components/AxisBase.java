/*
 * Stand-in for MPAndroidChart's AxisBase: an axis' range, label values and look. calculate sets
 * the range from the data unless the app fixed a minimum or maximum; the labels are then either
 * the forced count spread evenly over the range, or round steps (1, 2 or 5 times a power of ten,
 * no finer than the granularity) inside it.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    public float mAxisMinimum;
    public float mAxisMaximum;
    public float[] mEntries = new float[0];
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;

    private ValueFormatter mValueFormatter = new ValueFormatter() {
    };
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mGranularity;
    private float mCustomMinimum = Float.NaN;
    private float mCustomMaximum = Float.NaN;
    protected float mSpacePercentTop;
    protected float mSpacePercentBottom;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private int mGridColor = Color.GRAY;
    private DashPathEffect mGridDashPathEffect;

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setAxisMinimum(float min) {
        mCustomMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMaximum = max;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    /** No limit lines are ever added here, so there are none to remove. */
    public void removeAllLimitLines() {
    }

    public boolean isCenterAxisLabelsEnabled() {
        return false;
    }

    /** Sets the range from the data's min and max and computes the label values. */
    public void calculate(float dataMin, float dataMax) {
        if (dataMax <= dataMin) {
            dataMin -= 1f;
            dataMax += 1f;
        }
        float range = dataMax - dataMin;
        mAxisMinimum = Float.isNaN(mCustomMinimum) ? dataMin - range * mSpacePercentBottom / 100f : mCustomMinimum;
        mAxisMaximum = Float.isNaN(mCustomMaximum) ? dataMax + range * mSpacePercentTop / 100f : mCustomMaximum;
        if (mAxisMaximum <= mAxisMinimum) {
            mAxisMaximum = mAxisMinimum + 1f;
        }
        range = mAxisMaximum - mAxisMinimum;

        // The library's setLabelCount keeps the count between 2 and 25, so it never sees a count
        // below 2. Here a count of 0 or 1 gives a single label at the minimum.
        if (mForceLabels || mLabelCount < 2) {
            mEntryCount = Math.max(mLabelCount, 1);
            mEntries = new float[mEntryCount];
            for (int i = 0; i < mEntryCount; i++) {
                mEntries[i] = mEntryCount == 1 ? mAxisMinimum : mAxisMinimum + range * i / (mEntryCount - 1);
            }
        } else {
            double raw = range / mLabelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double step = raw / magnitude;
            // Steps here are only 1, 2 or 5 times a power of ten. The library rounds the raw step
            // to one significant digit instead. For example, a range of 20 with 6 labels gives a
            // raw step of 3.33, magnitude 1, rounded up to 5 here, while the library would use 3.
            double interval = (step <= 1 ? 1 : step <= 2 ? 2 : step <= 5 ? 5 : 10) * magnitude;
            interval = Math.max(interval, mGranularity);
            double first = Math.ceil(mAxisMinimum / interval) * interval;
            mEntryCount = (int) Math.floor((mAxisMaximum - first) / interval + 1e-4) + 1;
            mEntries = new float[mEntryCount];
            for (int i = 0; i < mEntryCount; i++) {
                mEntries[i] = (float) (first + i * interval);
            }
        }
    }
}
