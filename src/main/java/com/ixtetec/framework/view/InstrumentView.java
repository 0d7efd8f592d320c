/*
 * A gauge: an arc track and a progress arc over it, with optional dial ticks inside. Angles count
 * clockwise from the bottom of the view, so a start of 30 and a sweep of 300 leave a 60 degree gap
 * at the bottom. Progress runs 0 to 100 over the sweep; values past either end are drawn clamped.
 * The progress arc is one colour, or a sweep gradient along the arc when several are given.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.ixtetec.framework.utils.DisplayUtil;

public class InstrumentView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private boolean mDrawDial = true;                   // 是否画刻度盘
    private float mInCircleWidth = DisplayUtil.dp2px(6); // 圆弧宽度
    private float mStartAngle = 0;                      // 起始角度，从底部顺时针
    private float mAllAngle = 360;                      // 总角度
    private int mColorBg = Color.parseColor("#FFE6E6E6");
    private int[] mColorProgress = new int[]{Color.parseColor("#FF2EB872")};
    private float mProgress = 0;                        // 0 - 100

    public InstrumentView(Context context) {
        super(context);
    }

    public InstrumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawDialEnable(boolean enable) {
        mDrawDial = enable;
        invalidate();
    }

    public void setInCircleWidth(float width) {
        mInCircleWidth = width;
        invalidate();
    }

    public void setStartAngle(float angle) {
        mStartAngle = angle;
        invalidate();
    }

    public void setAllAngle(float angle) {
        mAllAngle = angle;
        invalidate();
    }

    public void setColor_progress(int color) {
        mColorProgress = new int[]{color};
        invalidate();
    }

    public void setColor_progresss(int[] colors) {
        mColorProgress = colors;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0)
            return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2f - mInCircleWidth / 2f;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        // Canvas angles start at 3 o'clock; the bottom is 90.
        float start = 90 + mStartAngle;

        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mInCircleWidth);
        mPaint.setColor(mColorBg);
        canvas.drawArc(mRect, start, mAllAngle, false, mPaint);

        float sweep = mAllAngle * Math.max(0, Math.min(mProgress, 100)) / 100f;
        if (sweep > 0) {
            if (mColorProgress.length > 1) {
                // The gradient runs along the arc from its start, so the first colour sits at the
                // start angle.
                SweepGradient gradient = new SweepGradient(cx, cy, mColorProgress, null);
                Matrix matrix = new Matrix();
                matrix.setRotate(start, cx, cy);
                gradient.setLocalMatrix(matrix);
                mPaint.setShader(gradient);
            } else {
                mPaint.setColor(mColorProgress[0]);
            }
            canvas.drawArc(mRect, start, sweep, false, mPaint);
            mPaint.setShader(null);
        }

        if (mDrawDial) {
            // Eleven ticks, one every tenth of the sweep, inside the arc.
            mPaint.setStrokeWidth(DisplayUtil.dp2px(1));
            mPaint.setColor(mColorBg);
            float rOut = r - mInCircleWidth;
            float rIn = rOut - DisplayUtil.dp2px(6);
            for (int i = 0; i <= 10; i++) {
                double a = Math.toRadians(start + mAllAngle * i / 10f);
                canvas.drawLine(cx + (float) (rIn * Math.cos(a)), cy + (float) (rIn * Math.sin(a)),
                        cx + (float) (rOut * Math.cos(a)), cy + (float) (rOut * Math.sin(a)), mPaint);
            }
        }
    }
}
