/*
 * Stand-in for MPAndroidChart's Transformer: maps chart values to pixels of the content rectangle
 * and back. x grows to the right and y upwards; a horizontal transformer (horizontal bar chart)
 * puts y along the width and x down the height.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {

    protected final ViewPortHandler mViewPortHandler;
    private final boolean mHorizontal;
    private float mXMin, mXRange = 1f, mYMin, mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler, boolean horizontal) {
        mViewPortHandler = viewPortHandler;
        mHorizontal = horizontal;
    }

    public void prepareMatrix(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        mXRange = xMax - xMin;
        mYMin = yMin;
        mYRange = yMax - yMin;
    }

    /** Maps x,y pairs in place: pts[0] x, pts[1] y, pts[2] x ... */
    public void pointValuesToPixel(float[] pts) {
        RectF r = mViewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float fx = (pts[i] - mXMin) / mXRange;
            float fy = (pts[i + 1] - mYMin) / mYRange;
            if (mHorizontal) {
                pts[i] = r.left + fy * r.width();
                pts[i + 1] = r.top + fx * r.height();
            } else {
                pts[i] = r.left + fx * r.width();
                pts[i + 1] = r.bottom - fy * r.height();
            }
        }
    }

    /** Maps a rectangle given as (x1, y1, x2, y2) values to pixels. */
    public void rectValueToPixel(RectF rect) {
        float[] pts = {rect.left, rect.top, rect.right, rect.bottom};
        pointValuesToPixel(pts);
        rect.set(pts[0], pts[1], pts[2], pts[3]);
        rect.sort();
    }
}
