/*
 * Draws a pill-shaped on/off switch whose white knob moves by drag, by tap or by an animation
 * driven by a Handler. onMeasure derives the track geometry from the view height, and onDraw
 * paints the track in the open or closed colour with the knob at smallCenter_x. onTouchEvent and
 * the Handler both move that shared x and flip isRight. The listener hears the state when a touch
 * ends with the knob at either end.
 */
package com.ixtetec.framework.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 新的开关
 */
@SuppressWarnings("unused")
public class SwitchBtn extends View {

    private Paint paint, smallPaint;
    private int mOpenColor = Color.rgb(0x57, 0xbd, 0xfa), mCloseColor = Color.GRAY;
    private int mCirleColor = Color.WHITE;

    /**
     * Set in onMeasure: center is half the height, used as track radius and as the knob's leftmost
     * x; rec_x is its rightmost x; smallCenter is the knob radius.
     */
    private int center;
    private int rec_x;
    private int measuredHeight;
    private int measuredWidth;
    private int smallCenter;
    private float smallCenter_x;

    private float startx;
    private float endx;
    private int mid_x;

    private boolean isRight = false;

    private OnMClickListener onClickListener;

    public SwitchBtn(Context context) {
        this(context, null);
        init();
    }

    public SwitchBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public SwitchBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * When this runs, isRight already differs from right, so the assignment leaves it unchanged,
     * and startGO then animates away from that side onto the requested one.
     */
    public void initStyle(boolean right) {
        if (this.isRight == right) {
            return;
        }
        this.isRight = !right;
        startGO();
    }

    /**
     * Jumps knob and colour straight to the requested side without posting messages; the positions
     * used come from onMeasure.
     */
    public void initStyleWithoutAni(boolean right) {
        if (this.isRight == right) {
            return;
        }
        this.isRight = right;
        if (this.isRight) {
            paint.setColor(mOpenColor);
            smallCenter_x = rec_x;
            isAnimate = false;
        } else {
            paint.setColor(mCloseColor);
            smallCenter_x = center;
            isAnimate = false;
        }
        invalidate();
    }

    public void setOnMbClickListener(OnMClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isRight) {
            paint.setColor(mOpenColor);
        } else {
            paint.setColor(mCloseColor);
        }
        smallPaint.setColor(mCirleColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
        // Example: a 120 x 60 view gives center 30, rec_x 90 and knob radius 25, so the knob rests
        // at x 30 when closed and 90 when open.
        center = measuredHeight / 2;
        rec_x = measuredWidth - center;
        smallCenter = center - 5;
        smallCenter_x = rec_x;
        if (isRight) {
            smallCenter_x = measuredWidth - center;
        } else {
            smallCenter_x = center;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is two end circles of radius center joined by a rectangle; the knob is drawn
        // last so it sits on top.
        canvas.drawCircle(center, center, center, paint);
        canvas.drawRect(center, 0, rec_x, measuredHeight, paint);
        canvas.drawCircle(rec_x, center, center, paint);
        canvas.drawCircle(smallCenter_x, center, smallCenter, smallPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startx = event.getX();
                endx = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // The knob shifts by the distance from endx, is clamped to the track ends, and
                // reaching either end sets state and colour at once.
                float move = event.getX() - endx;
                endx = event.getX();
                smallCenter_x += move;
                if (smallCenter_x > rec_x) {
                    isRight = true;
                    smallCenter_x = rec_x;
                    paint.setColor(mOpenColor);
                } else if (smallCenter_x < center) {
                    smallCenter_x = center;
                    isRight = false;
                    paint.setColor(mCloseColor);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // A release within 2 px of the press counts as a tap and starts the animation
                // unless one is already running.
                if (Math.abs(event.getX() - Math.abs(startx)) < 2) {
                    if (!isAnimate)
                        startGO();
                } else {
                    // Otherwise the knob snaps to the nearer end: with center 30 and rec_x 90 the
                    // midpoint is 60, so a release at 59 closes and at 60 opens.
                    mid_x = center + ((rec_x - center) / 2);
                    if (smallCenter_x < mid_x) {
                        isRight = false;
                        smallCenter_x = center;
                        paint.setColor(mCloseColor);
                        invalidate();
                    } else {
                        isRight = true;
                        smallCenter_x = rec_x;
                        paint.setColor(mOpenColor);
                        invalidate();
                    }
                }
                // After a tap, goLeft or goRight has already flipped isRight while the knob waits
                // 40 ms at its old end, so the listener receives the new state; a tap during a
                // running animation leaves the knob mid-track and reports nothing.
                if ((smallCenter_x == rec_x || smallCenter_x == center) && null != onClickListener) {
                    onClickListener.onClick(isRight);
                }
                break;
        }
        return true;
    }

    /**
     * isRight changes before the knob moves, so the state reads as the target at once; the first
     * step runs 40 ms later.
     */
    private void goLeft() {
        isRight = false;
        handler.sendEmptyMessageDelayed(TO_LEFT, 40);
    }

    private void goRight() {
        isRight = true;
        handler.sendEmptyMessageDelayed(TO_RIGHT, 40);
    }

    public static final int TO_LEFT = 11;
    public static final int TO_RIGHT = 22;
    /**
     * True while the Handler is still stepping the knob; taps are ignored meanwhile.
     */
    private boolean isAnimate = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Each message sets the target colour, moves the knob 5 px and reposts itself after 1 ms
        // until the end is reached, where the knob is clamped and isAnimate cleared; from 30 to 90
        // takes 12 steps.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_LEFT:
                    paint.setColor(mCloseColor);
                    if (smallCenter_x > center) {
                        smallCenter_x -= 5;
                        handler.sendEmptyMessageDelayed(TO_LEFT, 1);
                        isAnimate = true;
                    } else {
                        smallCenter_x = center;
                        isAnimate = false;
                    }
                    break;
                case TO_RIGHT:
                    paint.setColor(mOpenColor);
                    if (smallCenter_x < rec_x) {
                        smallCenter_x += 5;
                        handler.sendEmptyMessageDelayed(TO_RIGHT, 1);
                        isAnimate = true;
                    } else {
                        smallCenter_x = rec_x;
                        isAnimate = false;
                    }
                    break;
            }
            invalidate();
        }
    };

    public void startGO() {
        if (isRight) {
            goLeft();
        } else {
            goRight();
        }
    }

    /**
     * Drops every pending step, leaving the knob wherever the animation had reached.
     */
    public void closeHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnMClickListener {
        void onClick(boolean isOpen);
    }

}
