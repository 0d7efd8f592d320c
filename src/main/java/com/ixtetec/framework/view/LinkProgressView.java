/*
 * Shows how far linking to a band has got: a ring that fills clockwise from the top as the progress
 * goes from 0 to 100, with the percentage in its centre.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LinkProgressView extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress = 0;

    public LinkProgressView(Context context) {
        this(context, null);
    }

    public LinkProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(6 * density);
        mTrackPaint.setColor(0xFFE0E0E0);
        // set copies every attribute of the track paint, including its stroke style and width, so
        // it must come before the colour and cap are changed or it would overwrite them.
        mProgressPaint.set(mTrackPaint);
        mProgressPaint.setColor(0xFF2196F3);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * density);
    }

    /**
     * Progress in percent; values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0, so the sweep never exceeds one full turn.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        // The preferred side is 120 dp (240 px at density 2); resolveSize lowers it to an AT_MOST
        // limit and takes an EXACTLY size as given.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc's path, so insetting by half its width keeps the ring
        // inside the square.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        float side = Math.min(getWidth(), getHeight());
        // For a 300 by 200 view with a 12 px stroke: left 56, top 6, and a 188 px square.
        float left = (getWidth() - side) / 2 + inset;
        float top = (getHeight() - side) / 2 + inset;
        mRect.set(left, top, left + side - 2 * inset, top + side - 2 * inset);
        canvas.drawArc(mRect, 0, 360, false, mTrackPaint);
        // -90 is the top; at 25 percent the arc sweeps 90 degrees clockwise.
        canvas.drawArc(mRect, -90, 360f * mProgress / 100, false, mProgressPaint);
        // ascent is negative, so subtracting half of descent plus ascent centres the text's height
        // on the ring's centre.
        float baseline = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", mRect.centerX(), baseline, mTextPaint);
    }
}
