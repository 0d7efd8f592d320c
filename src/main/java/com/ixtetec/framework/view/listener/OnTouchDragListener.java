/*
 * Turns a touch sequence on a view into a drag along one axis. Once the finger moves past half the
 * system touch slop in an allowed direction, that axis is locked, and each later move is reported
 * as a fraction of the view's width or height. mDraggingOri holds the locked axis from ACTION_DOWN
 * to ACTION_UP and gates onStart, onDrag and onEnd so they arrive in that order.
 */
package com.ixtetec.framework.view.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OnTouchDragListener implements View.OnTouchListener {

    /**
     * Bit flags, so orientation can combine them: 3 allows either axis, and the first axis past
     * the slop wins.
     */
    private static final int HORIZONTAL = 0x1;
    private static final int VERTICAL = 0x2;

    private final OnDragListener mListener;
    private final int mOrientation;
    private float mStartX;
    private float mStartY;
    private int mDraggingOri = 0;

    public interface OnDragListener {
        void onStart(int orientation);

        void onDrag(float progress);

        void onEnd(int orientation);
    }

    public OnTouchDragListener(Context context, OnDragListener listener) {
        this(context, listener, HORIZONTAL);
    }

    public OnTouchDragListener(Context context, OnDragListener listener, int orientation) {
        mListener = listener;
        mOrientation = orientation;
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Half the platform slop, so a drag starts after less movement than a normal scroll needs.
        mScaledTouchSlop = vc.getScaledTouchSlop() / 2;
    }

    private int mScaledTouchSlop = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false for disabled views, so the touch falls through to other handlers.
        if(!v.isEnabled()){
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mStartX = event.getX();
                mStartY = event.getY();
                mDraggingOri = 0;
                if (v.getParent() != null) {
                    // Stops parents such as scroll containers from intercepting a gesture that
                    // started on this view.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float deltaX = event.getX() - mStartX;
                final float deltaY = event.getY() - mStartY;
                if (mDraggingOri == 0) {
                    // Horizontal is tested first, so if both deltas pass the slop on the same
                    // move, the drag locks horizontally.
                    if ((mOrientation & HORIZONTAL) != 0 && Math.abs(deltaX) > mScaledTouchSlop) {
                        mDraggingOri = HORIZONTAL;
                    } else if ((mOrientation & VERTICAL) != 0 && Math.abs(deltaY) > mScaledTouchSlop) {
                        mDraggingOri = VERTICAL;
                    }
                    if (mDraggingOri != 0 && mListener != null) {
                        mListener.onStart(mDraggingOri);
                    }
                }
                if (mDraggingOri != 0) {
                    float progressX = 0;
                    float progressY = 0;
                    if (mDraggingOri == HORIZONTAL) {
                        // A signed fraction measured from the down point. Moving 150 px left on a
                        // 600 px wide view gives -0.25, and the value can pass ±1 if the finger
                        // leaves the view.
                        progressX = deltaX / v.getWidth();
                    } else if (mDraggingOri == VERTICAL) {
                        progressY = deltaY / v.getHeight();
                    }
                    if (mListener != null) {
                        mListener.onDrag(mDraggingOri == HORIZONTAL ? progressX : mDraggingOri == VERTICAL ? progressY : 0);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mDraggingOri != 0 && mListener != null) {
                    mListener.onEnd(mDraggingOri);
                }
                mDraggingOri = 0;
                // Runs on every ACTION_UP whether or not a drag happened, so an attached
                // OnClickListener also fires after a drag.
                v.performClick();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mDraggingOri != 0 && mListener != null) {
                    mListener.onEnd(mDraggingOri);
                }
                mDraggingOri = 0;
                break;
            }
        }
        // Consuming every event on an enabled view keeps the later MOVE and UP events coming to
        // this listener.
        return true;
    }
}
