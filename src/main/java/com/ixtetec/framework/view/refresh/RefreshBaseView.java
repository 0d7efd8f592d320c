/*
 * Pull-to-refresh container: a vertical LinearLayout whose first child is the header view that a
 * subclass builds, kept above the top edge by a negative top margin, followed by the scrolling
 * content. A downward drag that starts while the content can't scroll up is taken over: each move
 * hands the header's layout params and the new top margin (half the drag) to doMovement, and the
 * release hands them to doMoveUp. animRefreshView slides the header to where it shows while
 * refreshing (-1) or back out of sight (any other value); finishRefresh shows the result, then
 * hides the header.
 */
package com.ixtetec.framework.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class RefreshBaseView extends LinearLayout {

    protected Context mContext;
    protected RefreshListener mRefreshListener;
    /**
     * 0 pull down, 1 release to refresh, 2 refreshing, 3 refresh ok, 4 refresh failed
     */
    protected int mRefreshState = 0;

    private View mHeaderView;
    private int mTouchSlop;
    private float mDownY;
    private boolean mIsDragging = false;

    public RefreshBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        onInit(context, attrs);
    }

    protected abstract View getRefreshHeaderView();

    /**
     * @return the part of the header above its tips, which stays hidden while refreshing
     */
    protected abstract int getRefreshMarginTop();

    protected abstract void onInit(Context context, AttributeSet attrs);

    protected abstract void doMovement(LayoutParams param, int marginTop);

    protected abstract void doMoveUp(LayoutParams param);

    public abstract void pullDownToRefresh();

    public abstract void pullUpToRefresh();

    public abstract void refreshing();

    public abstract void refreshOK();

    public abstract void refreshFailed();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initHeader();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initHeader();
    }

    // The header is added once, in front of the content, and measured to hide it exactly.
    private void initHeader() {
        if (mHeaderView != null)
            return;
        mHeaderView = getRefreshHeaderView();
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.topMargin = getHiddenMarginTop();
        addView(mHeaderView, 0, param);
    }

    private int getHiddenMarginTop() {
        return -mHeaderView.getMeasuredHeight();
    }

    private LayoutParams getHeaderParams() {
        return (LayoutParams) mHeaderView.getLayoutParams();
    }

    // The content is the child after the header; the drag is ours only while it is at its top.
    private boolean canPull() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return mHeaderView != null && mRefreshState != 2
                && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop && canPull()) {
                    mIsDragging = true;
                }
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && ev.getY() - mDownY > mTouchSlop && canPull()) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    LayoutParams param = getHeaderParams();
                    doMovement(param, getHiddenMarginTop() + (int) Math.max(0, ev.getY() - mDownY) / 2);
                    mHeaderView.setLayoutParams(param);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    doMoveUp(getHeaderParams());
                }
                break;
        }
        return true;
    }

    /**
     * Slides the header: to -1 its tips show under the top edge, to any other value it hides.
     */
    protected void animRefreshView(int duration, int to) {
        final LayoutParams param = getHeaderParams();
        int target = to == -1 ? -getRefreshMarginTop() : getHiddenMarginTop();
        ValueAnimator animator = ValueAnimator.ofInt(param.topMargin, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                param.topMargin = (int) animation.getAnimatedValue();
                mHeaderView.setLayoutParams(param);
            }
        });
        animator.start();
    }

    public void finishRefresh(boolean success) {
        if (mHeaderView == null)
            return;
        if (success) {
            refreshOK();
        } else {
            refreshFailed();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animRefreshView(300, -3);
            }
        }, 500);
    }

    protected void setRefreshState(int state) {
        mRefreshState = state;
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
