/*
 * Stand-in for MPAndroidChart's ChartTouchListener: turns a chart's touches into gesture
 * callbacks. A gesture starts on the first finger down and ends when the finger lifts; a long
 * press and a single tap are reported, and a tap highlights the value under it when the chart
 * highlights per tap.
 */
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.Chart;

public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener {

    public enum ChartGesture {
        NONE, SINGLE_TAP, LONG_PRESS
    }

    private final Chart<?> mChart;
    private final GestureDetector mGestureDetector;
    private ChartGesture mLastGesture = ChartGesture.NONE;

    public ChartTouchListener(Chart<?> chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
    }

    public boolean onTouch(MotionEvent event) {
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGesture = ChartGesture.NONE;
            if (l != null) {
                l.onChartGestureStart(event, mLastGesture);
            }
        }
        mGestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && l != null) {
            l.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        if (mChart.isHighlightPerTapEnabled()) {
            mChart.highlightValue(mChart.getHighlightByTouchPoint(e.getX(), e.getY()), true);
        }
        return true;
    }
}
