/*
 * Stand-in for MPAndroidChart's YAxis: a value axis with its labels left or right of the data
 * (outside the chart), in a column between the min and max width (dp). The range computed from
 * the data is widened by the space top and bottom (percent of the range, 10 by default).
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private float mMinWidth;
    private float mMaxWidth = Float.MAX_VALUE;

    public YAxis() {
        mSpacePercentTop = 10f;
        mSpacePercentBottom = 10f;
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    public void setMinWidth(float width) {
        mMinWidth = Utils.convertDpToPixel(width);
    }

    public void setMaxWidth(float width) {
        mMaxWidth = Utils.convertDpToPixel(width);
    }

    /** The label column's width for labels of the given pixel width. */
    public float getRequiredWidth(float labelWidth) {
        return Math.max(mMinWidth, Math.min(mMaxWidth, labelWidth));
    }
}
