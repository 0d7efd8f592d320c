/*
 * Stand-in for MPAndroidChart's LineChart: draws each line data set as a polyline through its
 * entries in their order, in the set's colour and width (dp), filled down to the bottom with the
 * fill drawable or colour when filling is on, with circles on the points when they are on.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas c) {
        RectF content = mViewPortHandler.getContentRect();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            // The stand-in's LineDataSet is the only ILineDataSet.
            LineDataSet set = (LineDataSet) mData.getDataSetByIndex(i);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            float[] pts = new float[count * 2];
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                pts[j * 2] = e.getX();
                pts[j * 2 + 1] = e.getY();
            }
            mLeftAxisTransformer.pointValuesToPixel(pts);
            Path line = new Path();
            line.moveTo(pts[0], pts[1]);
            for (int j = 1; j < count; j++) {
                line.lineTo(pts[j * 2], pts[j * 2 + 1]);
            }

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(pts[count * 2 - 2], content.bottom);
                fill.lineTo(pts[0], content.bottom);
                fill.close();
                if (set.getFillDrawable() != null) {
                    c.save();
                    c.clipPath(fill);
                    set.getFillDrawable().setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    set.getFillDrawable().draw(c);
                    c.restore();
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getFillColor());
                    c.drawPath(fill, mPaint);
                }
            }
            // The line is skipped at a width of 0 or less and drawn wholly in colour 0. The
            // library raises widths below 0.2 dp to 0.2 and colours each straight segment by its
            // entry when the set has several colours.
            if (set.getLineWidth() > 0f) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(set.getColor(0));
                mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
                c.drawPath(line, mPaint);
            }
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                for (int j = 0; j < count; j++) {
                    // Circles here are solid with a fixed 3 dp radius. The library sizes them by
                    // the set's circle radius.
                    c.drawCircle(pts[j * 2], pts[j * 2 + 1], Utils.convertDpToPixel(3f), mPaint);
                }
            }
        }
    }
}
