/*
 * Stand-in for MPAndroidChart's base of the line and bar charts: an x axis, a left and a right
 * y axis and the data drawn between them. Each draw computes the axis ranges from the data (or
 * the fixed minimum and maximum), the content rectangle (offsets plus label space), then draws
 * the grid, the data (clipped to the content), the highlighted values as vertical lines and the
 * labels. The whole range is always shown: there is no drag or zoom. The right axis' labels are
 * not drawn; the app turns it off on every chart.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.IHighlighter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    // Set in init, which the Chart constructor runs before these fields could be initialised.
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected Paint mPaint;
    private boolean mDrawGridBackground;
    private int mGridBackgroundColor;
    private float mMinOffset, mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mLeftAxisTransformer = new Transformer(mViewPortHandler, false);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridBackgroundColor = 0xFFF0F0F0;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public IHighlighter getHighlighter() {
        return this::getHighlightByTouchPoint;
    }

    /** The entry whose x lies nearest the touch, among the data sets with highlighting on. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        float[] pt = new float[2];
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                pt[0] = e.getX();
                pt[1] = e.getY();
                mLeftAxisTransformer.pointValuesToPixel(pt);
                if (Math.abs(pt[0] - x) < bestDistance) {
                    bestDistance = Math.abs(pt[0] - x);
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    /** The x range the data needs; bar charts widen it by half a bar. */
    protected float[] getXRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) {
                min = Math.min(min, set.getXMin());
                max = Math.max(max, set.getXMax());
            }
        }
        return min > max ? new float[]{0f, 0f} : new float[]{min, max};
    }

    /** The y range the data needs; bar charts include 0, where their bars start. */
    protected float[] getYRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) {
                min = Math.min(min, set.getYMin());
                max = Math.max(max, set.getYMax());
            }
        }
        return min > max ? new float[]{0f, 0f} : new float[]{min, max};
    }

    protected abstract void drawData(Canvas c);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the library draws its no-data text in the middle of the view; here nothing
        // is drawn.
        if (mData == null) {
            return;
        }
        // Unlike the library, no legend or description is drawn here, and they take no room in the
        // offsets.
        float[] xRange = getXRange();
        float[] yRange = getYRange();
        mXAxis.calculate(xRange[0], xRange[1]);
        mAxisLeft.calculate(yRange[0], yRange[1]);

        // Offsets: the app's extra offsets (dp) plus the room the labels take.
        mPaint.setTextSize(mAxisLeft.getTextSize());
        float labelWidth = 0f;
        for (int i = 0; i < mAxisLeft.mEntryCount; i++) {
            String label = mAxisLeft.getValueFormatter().getFormattedValue(mAxisLeft.mEntries[i], mAxisLeft);
            labelWidth = Math.max(labelWidth, mPaint.measureText(label));
        }
        float gap = Utils.convertDpToPixel(4f);
        float left = mAxisLeft.isEnabled() ? mAxisLeft.getRequiredWidth(labelWidth + gap) : 0f;
        float bottom = mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? mXAxisRenderer.getLabelHeight() : 0f;
        float min = Utils.convertDpToPixel(mMinOffset);
        // The library takes the larger of the minimum offset and each side's own offset, with a
        // default minimum of 15dp; this adds the minimum, which starts at 0, to every side: a 10dp
        // minimum with 4dp extra and no labels gives 14dp here and 10dp there.
        mViewPortHandler.restrainViewPort(min + Utils.convertDpToPixel(mExtraLeftOffset) + left,
                min + Utils.convertDpToPixel(mExtraTopOffset),
                min + Utils.convertDpToPixel(mExtraRightOffset),
                min + Utils.convertDpToPixel(mExtraBottomOffset) + bottom);
        mLeftAxisTransformer.prepareMatrix(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        RectF content = mViewPortHandler.getContentRect();

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(content, mPaint);
        }
        drawGridAndAxisLines(canvas, content);

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        drawHighlights(canvas, content);
        canvas.restore();

        if (mAxisLeft.isEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            float[] pt = new float[2];
            for (int i = 0; i < mAxisLeft.mEntryCount; i++) {
                pt[1] = mAxisLeft.mEntries[i];
                mLeftAxisTransformer.pointValuesToPixel(pt);
                String label = mAxisLeft.getValueFormatter().getFormattedValue(mAxisLeft.mEntries[i], mAxisLeft);
                canvas.drawText(label, content.left - gap, pt[1] + mPaint.getTextSize() / 3f, mPaint);
            }
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
        mXAxisRenderer.renderAxisLabels(canvas);
    }

    private void drawGridAndAxisLines(Canvas c, RectF content) {
        mPaint.setStyle(Paint.Style.STROKE);
        // Lines are always 1px here, and the axis lines take the grid colour; the library uses
        // each axis' own grid and axis-line widths and its axis-line colour.
        mPaint.setStrokeWidth(1f);
        float[] pt = new float[2];
        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getGridColor());
            mPaint.setPathEffect(mAxisLeft.getGridDashPathEffect());
            for (int i = 0; mAxisLeft.isDrawGridLinesEnabled() && i < mAxisLeft.mEntryCount; i++) {
                pt[1] = mAxisLeft.mEntries[i];
                mLeftAxisTransformer.pointValuesToPixel(pt);
                c.drawLine(content.left, pt[1], content.right, pt[1], mPaint);
            }
            mPaint.setPathEffect(null);
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                c.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
            for (int i = 0; mXAxis.isDrawGridLinesEnabled() && i < mXAxis.mEntryCount; i++) {
                pt[0] = mXAxis.mEntries[i];
                mLeftAxisTransformer.pointValuesToPixel(pt);
                c.drawLine(pt[0], content.top, pt[0], content.bottom, mPaint);
            }
            mPaint.setPathEffect(null);
            if (mXAxis.isDrawAxisLineEnabled()) {
                c.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
            }
        }
    }

    private void drawHighlights(Canvas c, RectF content) {
        if (mIndicesToHighlight == null) {
            return;
        }
        float[] pt = new float[2];
        mPaint.setStyle(Paint.Style.STROKE);
        // Every chart gets one vertical line per highlight here; the library's line charts also
        // draw a horizontal line by default, and its bar charts shade the bar instead.
        for (Highlight h : mIndicesToHighlight) {
            if (h.getDataSetIndex() >= mData.getDataSetCount()) {
                continue;
            }
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (!set.isHighlightEnabled() || e == null) {
                continue;
            }
            pt[0] = e.getX();
            mLeftAxisTransformer.pointValuesToPixel(pt);
            mPaint.setColor(set.getHighLightColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getHighlightLineWidth()));
            c.drawLine(pt[0], content.top, pt[0], content.bottom, mPaint);
        }
    }
}
