/*
 * NestedScrollView that adds an elastic pull at its top and bottom edges and a slowed fling. It
 * treats its first child as the content: once a vertical drag passes the touch slop at an edge
 * whose rebound flag is on, dispatchTouchEvent moves the child with layout() and a matching
 * topMargin at half finger speed, damped toward reboundMaxDeltay. On release endMove starts
 * MoveBack, which returns the child in ten posted steps. Displacements are reported through
 * onScrollChanged and the listener's begin and end callbacks.
 */
package com.ixtetec.framework.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

@SuppressWarnings("unused")
public class TDNestedScrollView extends NestedScrollView {

    private OnScrollChangedListener onScrollChangedListener = null;

    public TDNestedScrollView(Context context) {
        super(context);
        // Paging touch slop is the distance one move must exceed to be read as a vertical drag or
        // a horizontal swipe.
        touchSlop = ViewConfiguration.get(context)
                .getScaledPagingTouchSlop();
    }

    public TDNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context)
                .getScaledPagingTouchSlop();
    }

    public TDNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context)
                .getScaledPagingTouchSlop();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The rebound code also calls this itself with the child's displacement negated as y, so
        // listeners see a pull as a scroll offset.
        super.onScrollChanged(x, y, oldX, oldY);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollBegin(TDNestedScrollView scrollView);

        void onScrollEnd(TDNestedScrollView scrollView);

        void onScrollChanged(TDNestedScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Skipping super while canScroll is false keeps the scroll offset from being applied here.
        if (!canScroll) {
            return;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Divisor for fling speed; setVelocity accepts only positive values, so fling never divides by
     * zero.
     */
    private int mVelocity = 1;

    @SuppressWarnings("unused")
    public void setVelocity(int velocity) {
        if (velocity <= 0) {
            return;
        }
        mVelocity = velocity;
    }

    private int touchSlop;

    // 移动因子, 是一个百分比，比如手指移动了100px, 那么View就只移动50px
    // 目的是达到一个延迟移动的效果
    private static final float MOVE_FACTOR = 0.5f;

    private static final int ANIM_TIME = 100;

    // ScrollView的子View， ContentView
    private View contentView;

    private float startX, startY;

    private float lastX, lastY;
    // 用于记录正常的布局位置
    private Rect originalRect = new Rect();
    // 是否可以下拉
    private boolean canPullDown = false;
    // 是否可以上拉
    private boolean canPullUp = false;
    // 是否已开始拖动
    private boolean startDrag = false;

    /**
     * Set when a move first passes the slop horizontally; blocks any drag until the next
     * ACTION_DOWN.
     */
    private boolean unableToDrag = false;
    // 在手指移动时，内容区域是否已经移动了
    private boolean isMoved = false;

    private boolean isBack = false;
    // 界面是否可以滚动
    private boolean canScroll = true;

    private Activity ScrollContext;

    public void SetCanReboundUp(boolean canRebound) {
        canReboundUp = canRebound;
    }

    public boolean IsCanReboundUp() {
        return canReboundUp;
    }

    public void SetCanReboundDown(boolean canRebound) {
        canReboundDown = canRebound;
    }

    public boolean IsCanReboundDown() {
        return canReboundDown;
    }

    private boolean canReboundUp = false;
    private boolean canReboundDown = false;

    /**
     * curDeltay holds the child's negated top offset; lasyDeltay the half-scaled finger travel at
     * the previous move, so each move adds only its new part.
     */
    private int curDeltay = 0;
    private int lasyDeltay = 0;

    private int reboundMaxDeltay = 200;

    public void SetReboundMaxDeltay(int maxDeltay) {
        reboundMaxDeltay = maxDeltay;
    }

    public int GetReboundMaxDeltay() {
        return reboundMaxDeltay;
    }

    private int moveTime = 0;
    private int moveDelta = 0;
    private ObjectAnimator mAnim = null;

    /**
     * 设置是否可以滚动
     */
    @SuppressWarnings("SameParameterValue")
    public void setCanScroll(boolean flag) {
        this.canScroll = flag;
    }

    public boolean getCanScroll() {
        return canScroll;
    }

    /**
     * contentView is only set here, so without a child at inflation it stays null and every event
     * goes to NestedScrollView.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public void requestLayout() {
        // While the child is displaced its current top is copied into topMargin, so a relayout
        // keeps it where the drag put it; NestedScrollView, being a FrameLayout, gives its
        // children FrameLayout params.
        if (contentView != null) {
            if (isMoved) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                params.topMargin = contentView.getTop();
            }
        }

        super.requestLayout();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView == null) {
            return;
        }
        // 记录ContentView的正常位置
        originalRect.set(0, 0, contentView.getWidth(), contentView.getHeight());
    }

    private int mActivePointerId = -1;

    /**
     * Each posted run decrements moveTime and lays the child at originalRect.top + moveDelta *
     * moveTime, then posts itself again. A 100 px pull gives moveDelta 10, passing 90, 80 … 10 and
     * settling at 0 on the tenth run; division truncates, so 95 px steps by 9 from 81.
     */
    private void MoveBack(){
            postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new drag sets isMoved again and stops the return here.
                if (!isMoved && moveTime != 0) {
                    // If the child already touches its rest top or bottom, the return ends at once
                    // with a zero report and onScrollEnd.
                    if (contentView.getTop() == originalRect.top
                            || contentView.getBottom() == originalRect.bottom) {
                        moveDelta = 0;
                        onScrollChanged(originalRect.left,originalRect.top,originalRect.left,curDeltay);
                        if (null != onScrollChangedListener) {
                            onScrollChangedListener.onScrollEnd(TDNestedScrollView.this);
                        }
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        params.topMargin = 0;
                        return;
                    } else {
                        //执行动画.
                        moveTime--;
                        if (moveTime != 0) {
                            contentView.layout(originalRect.left, originalRect.top + moveDelta * moveTime,
                                              originalRect.right, originalRect.bottom + moveDelta * moveTime);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            params.topMargin = originalRect.top + moveDelta * moveTime;
                            onScrollChanged(originalRect.left,-originalRect.top - moveDelta * moveTime,originalRect.left,curDeltay);
                            curDeltay = -originalRect.top - moveDelta * moveTime;
                            MoveBack();
                            return;
                        } else {
                            contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            params.topMargin = 0;
                            if (null != onScrollChangedListener) {
                                onScrollChangedListener.onScrollEnd(TDNestedScrollView.this);
                            }
                            onScrollChanged(originalRect.left,originalRect.top,originalRect.left,curDeltay);
                            curDeltay = originalRect.top;
                            return;
                        }
                    }
                } else {
                    moveDelta = 0;
                }
            }
        }, 0);
    }

    /**
     * Clears the drag flags first so MoveBack's isMoved check lets it run. Returns true only when
     * a displaced child starts returning, so dispatchTouchEvent consumes the ending event; with
     * getScrollY above 0 and the child at rest nothing runs and false is returned.
     */
    public boolean endMove() {
        if(!isMoved){
            return false;
        }
        canPullDown = false;
        canPullUp = false;
        isMoved = false;
        startDrag = false;
            if (getScrollY() > 0 && contentView.getTop() == originalRect.top) {
                return false;
            } else {
                moveTime = 10;
                moveDelta = (contentView.getTop() - originalRect.top)/moveTime;
                MoveBack();
            }
        return true;
    }

    /**
     * 在触摸事件中, 处理上拉和下拉的逻辑
     */

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null || !canScroll) {
            return super.dispatchTouchEvent(ev);
        }

        int index;
        float deltaX, deltaY;
        float x, y;
        // Actions other than DOWN and MOVE, including UP and CANCEL, reach the default branch and
        // end the pull; an event that ends a pull reaches NestedScrollView as a cancel.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                unableToDrag = false;
                startDrag = false;
                lastX = ev.getX(0);
                lastY = ev.getY(0);
                startX = lastX;
                startY = lastY;
                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerId = mActivePointerId;
                if (unableToDrag) {
                    break;
                }
                if (pointerId == -1) {
                    break;
                }
                index = ev.findPointerIndex(pointerId);
                if (index == -1) {
                    break;
                }
                x = ev.getX(index);
                y = ev.getY(index);
                // Distances are from the press, not the previous move. With a slop of 16, travel
                // of 20 down and 5 across starts a drag; 20 across first locks dragging off.
                deltaX = Math.abs(x - startX);
                deltaY = Math.abs(y - startY);
                if (!startDrag) {
                    if (deltaY > touchSlop && deltaY > deltaX) {

                        if (mAnim != null) {
                            mAnim.removeAllUpdateListeners();
                            mAnim.cancel();
                            mAnim = null;
                        }

                            // curDeltay picks up any displacement left by an unfinished return, so
                            // the pull continues from there.
                            canPullDown = isCanPullDown();
                        canPullUp = isCanPullUp();
                        startDrag = true;
                        lasyDeltay = 0;
                        startX = x;
                        startY = y;
                        curDeltay = -contentView.getTop();
                    } else if (deltaX > touchSlop) {
                        Log.d("dispatchTouchEvent", "dispatchTouchEvent: touchSlop");
                        unableToDrag = true;
                    }
                }
                lastX = x;
                lastY = y;
                if (startDrag && (canReboundUp || canReboundDown)) {
                    {
                        // Edges are rechecked on every move; at neither edge, startY follows the
                        // finger so the pull counts from where the edge is reached, and the event
                        // goes to normal scrolling.
                        canPullDown = isCanPullDown();
                        canPullUp = isCanPullUp();
                        if(!canPullDown && !canPullUp) {
                            startY = ev.getY();
                            isMoved = false;
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            params.topMargin = 0;
                        }else {
                            int rel_y = (int) (y - startY);

                            // This local shadows the field: a downward pull needs the top plus
                            // canReboundDown, an upward pull the bottom plus canReboundUp.
                            boolean canScroll = (canPullDown && rel_y > 0 && canReboundDown) || (canPullUp && rel_y < 0 && canReboundUp);

                            // Moving the disallowed way while displaced snaps the child to rest,
                            // reports a zero offset and consumes the event.
                            if (!canScroll && (contentView.getTop() != originalRect.top
                                    || contentView.getLeft() != originalRect.left
                                    || contentView.getRight() != originalRect.right
                                    || contentView.getBottom() != originalRect.bottom)) {
                                curDeltay = -contentView.getTop();
                                contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                                params.topMargin = originalRect.top;

                                onScrollChanged(originalRect.left,originalRect.top,originalRect.left,curDeltay);
                                curDeltay = originalRect.top;
                                return true;
                            } else {
                                if (!canScroll)
                                    break;

                                // With reboundMaxDeltay 200 and offset 50, offsetRate is 0.75; if
                                // rel_y is 120 and lasyDeltay 40, the new half-travel 20 scales to
                                // 15 and the offset becomes min(65, 60) = 60, never more than half
                                // the finger travel.
                                int cur_deltay = -curDeltay - originalRect.top;

                                float offsetRate = ((float) reboundMaxDeltay - (float) Math.abs(cur_deltay)) / (float) reboundMaxDeltay;

                                int offsetDeltaY_tmp = (int) ((rel_y * MOVE_FACTOR - (float) lasyDeltay) * offsetRate);
                                int offsetDeltaY = (int) (rel_y > 0 ? Math.min(cur_deltay + offsetDeltaY_tmp, rel_y * MOVE_FACTOR)
                                        : Math.max(cur_deltay + offsetDeltaY_tmp, rel_y * MOVE_FACTOR));
                                lasyDeltay = (int) (rel_y * MOVE_FACTOR);

                                // A downward offset reaching reboundMaxDeltay at the top, or an
                                // upward one at the bottom, is consumed without moving the child.
                                if (canPullDown && offsetDeltaY >= reboundMaxDeltay
                                        || (canPullUp && -offsetDeltaY >= reboundMaxDeltay))
                                    return true;

                                contentView.layout(originalRect.left, originalRect.top + offsetDeltaY, originalRect.right, originalRect.bottom + offsetDeltaY);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                                params.topMargin = originalRect.top + offsetDeltaY;
                                curDeltay = -originalRect.top - offsetDeltaY;

                                if (isMoved == false) {
                                    isMoved = true;
                                    if (null != onScrollChangedListener) {
                                        onScrollChangedListener.onScrollBegin(TDNestedScrollView.this);
                                    }
                                }

                                onScrollChanged(originalRect.left,-originalRect.top - offsetDeltaY,originalRect.left,curDeltay);
                            }
                            // Pull moves are consumed, so neither NestedScrollView nor the child
                            // scrolls with them.
                            return true;
                        }
                    }
                }
                break;
            default:
                if (endMove()) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否可以下拉
     */

    public boolean isCanPullDown() {
        // True at the top or when the content ends above the viewport bottom; needs contentView
        // set.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();

    }

    /**
     * fling()实现，控制滑速，滑速控制因子>0
     */
    public void fling(int velocityY) {
        // Example: with mVelocity 2, a fling of 3000 runs as 1500.
        super.fling(velocityY / mVelocity);
    }



    /**
     * 判断是否可以上拉
     */
    public boolean isCanPullUp() {
        // A 1000 px child in a 600 px view qualifies once scrollY reaches 400.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

}
