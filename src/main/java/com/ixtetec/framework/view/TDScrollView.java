/*
 * Extends ScrollView with a rubber-band effect: when a vertical drag starts while the content sits
 * at the top or bottom edge, dispatchTouchEvent moves the single child by re-laying it out at an
 * eased offset instead of scrolling. When the finger lifts, endMove starts MoveBack, which steps
 * the child back to its resting rectangle over ten posted frames. Both directions stay off until
 * SetCanReboundDown or SetCanReboundUp enables them. During the drag and the return, the offset is
 * copied into the child's topMargin so a layout pass mid-effect keeps it in place. The offset is
 * also reported through onScrollChanged as a scroll top of minus the offset, with onScrollBegin
 * and onScrollEnd around the effect, while a global layout listener pads the child's bottom so the
 * scroll range never falls below mMinScrollY.
 */
package com.ixtetec.framework.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * 带橡皮筋效果的ScrollView,当滑动到顶端或底部时，会有一个反弹的效果
 */
public class TDScrollView extends ScrollView {
    /**
     * Set by casting the constructor's Context, so the view must be created with an Activity
     * context; MoveBack posts its animation frames to this Activity's decor view.
     */
    private Activity ScrollContext;

    /**
     * 拖动距离的系数
     */
    private static final float MOVE_FACTOR = 0.5f;

    /**
     * 回弹动画时间
     */
    private static final int ANIM_TIME = 100;

    /**
     * 滚动视图的内容视图
     */
    private View contentView;

    /**
     * 开始拖动时的y坐标
     */
    private float startY;



    public TDScrollView(Context context) {
        super(context);
        ScrollContext = (Activity) context;
    }
    public TDScrollView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        ScrollContext = (Activity) context;
    }
    public TDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollContext = (Activity) context;
    }

    public interface OnScrollChangedListener {
        void onScrollBegin(TDScrollView view);
        void onScrollEnd(TDScrollView view);
        void onScrollChanged(TDScrollView view, int left, int top, int oldLeft, int oldTop);
    }

    private OnScrollChangedListener onScrollChangedListener = null;

    public void setOnScrollChangedListener(OnScrollChangedListener scrollLinstener)
    {
        onScrollChangedListener = scrollLinstener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null)
        {
            onScrollChangedListener.onScrollChanged(this,l,t,oldl,oldt);
        }
    }

    /**
     * Child bounds at rest, reset on every layout to (0, 0, width, height); drag offsets and the
     * return animation are measured from it.
     */
    private Rect originalRect = new Rect();

    /**
     * 开始拖动时的x坐标
     */
    private float startX;

    /**
     * 滑动时的最后一个y坐标
     */
    private float lastY;

    /**
     * 滑动时的最后一个x坐标
     */
    private float lastX;

    /**
     * 是否可以下拉,如果此时滚动视图滚动到最顶部，就可以下拉
     */
    private boolean canPullDown = false;

    /**
     * 是否可以上拉，如果此时滚动视图滚动到最底部，就可以上拉
     */
    private boolean canPullUp = false;

    /**
     * 是否开始拖动了
     */
    private boolean startDrag = false;

    /**
     * 记录是否不用滑动
     */
    private boolean unableToDrag = false;

    /**
     * 当前是否已经移动了视图
     */
    private boolean isMoved = false;

    /**
     * 当前是否循环回弹状态
     */
    private boolean isBack = false;

    /**
     * When false, dispatchTouchEvent skips all rebound handling and the view behaves like a plain
     * ScrollView.
     */
    private boolean canScroll = true;

    /**
     * Allows pushing the content up past the bottom edge; it is false by default, as is
     * canReboundDown, so no rebound happens until one of them is set.
     */
    private boolean canReboundUp = false;

    public void SetCanReboundUp(boolean val)
    {
        canReboundUp = val;
    }

    public boolean IsCanReboundUp()
    {
        return canReboundUp;
    }

    private boolean canReboundDown = false;

    public void SetCanReboundDown(boolean val)
    {
        canReboundDown = val;
    }

    public boolean IsCanReboundDown()
    {
        return canReboundDown;
    }

    /**
     * Minus the child's current top, so pulling down 20 px gives -20; it is passed as the old top
     * in synthetic onScrollChanged calls and used to recover the previous offset in the easing
     * step.
     */
    private int curDeltay = 0;

    /**
     * Half of the finger's y distance at the previous move event, so each move adds only the new
     * part of the drag to the offset.
     */
    private int lasyDeltay = 0;

    /**
     * Pixel limit of the rebound; the easing factor falls toward zero as the offset nears it, and
     * moves that would reach it are swallowed.
     */
    private int reboundMaxDeltay = 200;

    public void SetReboundMaxDeltay(int val)
    {
        reboundMaxDeltay = val;
    }

    public int GetReboundMaxDeltay()
    {
        return reboundMaxDeltay;
    }

    /**
     * Pointer id captured on ACTION_DOWN; moves are read at this pointer's index, and -1 means no
     * gesture is being tracked.
     */
    private int mActivePointerId = -1;

    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    /**
     * Per-frame step of the return animation, set by endMove; MoveBack places the child at
     * moveDelta times the remaining frame count in moveTime.
     */
    private int moveDelta = 0;

    private int moveTime = 0;

    /**
     * 最小滚动值
     */
    private int mMinScrollY = 0;

    /**
     * Stores the minimum scroll range and, once the child exists, applies at once the same bottom
     * padding the global layout listener would compute.
     */
    public void setMinScrollY(int minScrollY)
    {

        mMinScrollY = minScrollY;

        if ( contentView == null )
        {
            return;
        }

        // Scroll range without the extra padding. Example: a child 1000 high with padding 0 in an
        // 800 view gives 200, so with mMinScrollY 500 the padding becomes 300.
        int defPadding = contentView.getHeight() - this.getHeight() - contentView.getPaddingBottom();
        defPadding = mMinScrollY - defPadding;
        defPadding = Math.max(defPadding,0);

        // Skipping an unchanged value avoids calling setPadding, which would request another
        // layout and fire the layout listener again.
        if ( defPadding == contentView.getPaddingBottom() )
        {
            return;
        }

        //00 计算空白高度
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                contentView.getPaddingRight(), defPadding);
    }

    public void setCanScroll(boolean Scroll)
    {
        canScroll = Scroll;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is used as the moving content; without a child, contentView stays
        // null and dispatchTouchEvent falls back to ScrollView handling.
        if (getChildCount() > 0)
        {
            contentView = getChildAt(0);
        }
    }
    @Override
    public void requestLayout() {
        super.requestLayout();
        // While the child is displaced, copying its current top into topMargin makes the next
        // layout pass place it at the dragged position instead of snapping it back.
        if (contentView != null && isMoved)
        {
            LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
            lp.topMargin = contentView.getTop();
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (contentView == null) return;
        // 初始化时记录contentView位置
        originalRect.set(0, 0,contentView.getWidth(), contentView.getHeight());

    }
    /**
     * Runs one frame of the return animation as a task posted with no delay, and re-posts itself
     * until moveTime reaches 0. Example: released at top 47, endMove sets moveDelta to 4, so the
     * frames place the child at 36, 32, … 4, and the last frame snaps it to originalRect.
     */
    private void MoveBack()
    {
        ScrollContext.getWindow().getDecorView().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A new drag (isMoved set again) or a finished count stops the chain without
                // touching the child.
                if ( isMoved || moveTime == 0 )
                {
                    moveDelta = 0;
                    return;
                }
                // If the child is already back at either edge, finish early: report the rest
                // position, notify onScrollEnd and clear the margin.
                if (contentView.getTop() == originalRect.top || contentView.getBottom() == originalRect.bottom )
                {
                    moveDelta = 0;
                    onScrollChanged(originalRect.left, originalRect.top,originalRect.left,curDeltay);
                    if (onScrollChangedListener != null)
                    {
                        onScrollChangedListener.onScrollEnd(TDScrollView.this);
                    }

                    LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
                    lp.topMargin = 0;
                    return;
                }

                moveTime--;
                if ( moveTime != 0 )
                {
                    contentView.layout(originalRect.left, originalRect.top + moveDelta * moveTime,
                            originalRect.right, originalRect.bottom + moveDelta * moveTime);
                    LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
                    lp.topMargin = originalRect.top + moveDelta * moveTime;

                    // Reports the intermediate offset as a scroll top, with the previous frame's
                    // value as the old top, so listeners can follow the bounce.
                    onScrollChanged(originalRect.left,-originalRect.top - moveDelta*moveTime,originalRect.left,curDeltay);

                    curDeltay = -originalRect.top - moveDelta*moveTime;
                    MoveBack();
                }
                else
                {
                    contentView.layout(originalRect.left, originalRect.top,
                            originalRect.right, originalRect.bottom);
                    LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
                    lp.topMargin = 0;

                    if (onScrollChangedListener != null)
                    {
                        onScrollChangedListener.onScrollEnd(TDScrollView.this);
                    }

                    onScrollChanged(originalRect.left, originalRect.top,originalRect.left,curDeltay);
                    curDeltay = originalRect.top;
                }
            }
        },0);
    }

    /**
     * 回到初始位置
     */
    public boolean endMove()
    {
        // 将视图移到原本的位置上
        if ( !isMoved )
        {
            return false;
        }

        // Clearing the drag flags first means the next move must pass the drag-start test again
        // before another rebound begins.
        canPullDown = false;
        canPullUp = false;
        isMoved = false;

        startDrag = false;

        // 如果视图没有归位，则播放回弹动画
        //0，判断是否再最顶部
        if (getScrollY() > 0 && contentView.getTop() == originalRect.top)
        {
            // When scrolled away from the top with the child at rest, only the flags are reset;
            // no return animation starts, and false lets ScrollView receive the event.
            return false;
        }

        // Ten frames; integer division drops the remainder, and the final frame absorbs it by
        // snapping to originalRect.
        moveTime = 10;
        moveDelta = (contentView.getTop() - originalRect.top)/moveTime;
        MoveBack();
        return true;
    }

    /**
     * Re-applies the minimum-scroll padding after each global layout while the view is visible; a
     * zero mMinScrollY leaves the current padding untouched. It is registered on attach and
     * removed on detach.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        public void onGlobalLayout()
        {
            if ( getVisibility() != View.VISIBLE ||
                    contentView == null || mMinScrollY == 0 )
            {
                return;
            }

            int defPadding = contentView.getHeight() - TDScrollView.this.getHeight() - contentView.getPaddingBottom();
            defPadding = mMinScrollY - defPadding;
            defPadding = Math.max(defPadding,0);

            if ( defPadding == contentView.getPaddingBottom() )
            {
                return;
            }

            //00 计算空白高度
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    contentView.getPaddingRight(), defPadding);

        }
    };

    private ObjectAnimator mAnim = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (contentView == null || !canScroll)
            return super.dispatchTouchEvent(ev);

        // getAction() keeps the pointer-index bits, so UP, CANCEL and all secondary-pointer
        // actions fall to default, which ends any rebound; a true result consumes the event and
        // ScrollView receives a cancel in its place.
        switch (ev.getAction())
        {
            default:
            {
                if ( endMove() )
                {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_DOWN:
            {
                // Records the first pointer and its position; startX and startY are the
                // reference for deciding the drag direction until a drag starts.
                mActivePointerId = ev.getPointerId(0);
                unableToDrag = false;
                startDrag = false;
                float x0 = ev.getX(0);
                float y0 = ev.getY(0);
                lastX = x0;
                lastY = y0;
                startX = x0;
                startY = y0;
            }
            break;
            case MotionEvent.ACTION_MOVE:
            {
                if ( unableToDrag )
                {
                    break;
                }
                final int activePointerId = mActivePointerId;
                if (activePointerId == -1)
                {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1)
                {
                    break;
                }
                float x = ev.getX(pointerIndex);
                float y = ev.getY(pointerIndex);

                float xDiff = Math.abs(x - startX);
                float yDiff = Math.abs(y - startY);

                if ( !startDrag )
                {
                    // A drag starts only when vertical travel from the press passes the slop and
                    // exceeds horizontal travel; a mostly horizontal move past the slop disables
                    // dragging for the rest of the gesture.
                    if (yDiff > touchSlop && yDiff > xDiff)
                    {
                        if ( mAnim != null )
                        {
                            mAnim.removeAllUpdateListeners();
                            mAnim.cancel();
                            mAnim = null;
                        }
                        canPullDown = isCanPullDown();
                        canPullUp = isCanPullUp();

                        startDrag = true;
                        lasyDeltay = 0;
                        startX = x;
                        startY = y;
                        // Picks up any offset left over from a return animation, so the new drag
                        // continues from it.
                        curDeltay = -contentView.getTop();
                    }
                    else if ( xDiff > touchSlop )
                    {
                        unableToDrag = true;
                    }
                }

                lastX = x;
                lastY = y;

                // With neither direction enabled, the gesture is plain scrolling.
                if ( !startDrag || (!canReboundUp && !canReboundDown))
                {
                    break;
                }

                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();

                // Away from both edges, the start point follows the finger, so once an edge is
                // reached the rebound distance is measured from there and not from where the drag
                // began.
                if (!canPullDown && !canPullUp)
                {
                    startY = ev.getY();
                    isMoved = false;

                    LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
                    lp.topMargin = 0;
                    break;
                }
                // 手指在y方向的拖动距离
                int deltay = (int) (y - startY);

                // Pulling down needs the top edge and downward motion, pulling up needs the bottom
                // edge and upward motion, and each is gated by its own switch.
                boolean doMove = (canPullDown && deltay > 0 && canReboundDown) ||
                        (canPullUp && deltay < 0 && canReboundUp);
                // Reversing direction while displaced snaps the child straight back and consumes
                // the event, so the content and the scroll never move together.
                if ( !doMove &&
                        (contentView.getTop() != originalRect.top ||
                                contentView.getLeft() != originalRect.left ||
                                contentView.getRight() != originalRect.right ||
                                contentView.getBottom() != originalRect.bottom) )
                {
                    curDeltay = -contentView.getTop();
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

                    LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
                    lp.topMargin = originalRect.top;

                    onScrollChanged(originalRect.left,originalRect.top,originalRect.left,curDeltay);
                    curDeltay = originalRect.top;
                    return true;
                }
                else if ( doMove )
                {
                    // Easing: last is the current offset, and the factor shrinks linearly as it
                    // nears reboundMaxDeltay. Example with a maximum of 200: at deltay 40 from
                    // rest, offset = 20; then at deltay 100, last 20, factor 0.9, offset = (50 −
                    // 20) × 0.9 + 20 = 47.
                    int last = -curDeltay - originalRect.top;
                    float fact = (float)(reboundMaxDeltay - Math.abs(last)) / reboundMaxDeltay;

                    int offset = (int) ((deltay * MOVE_FACTOR - lasyDeltay) * fact);
                    offset += last;


                    // Caps the offset at half the finger distance.
                    offset = (int) (deltay > 0 ? Math.min(offset, deltay * MOVE_FACTOR)
                            : Math.max(offset, deltay * MOVE_FACTOR));
                    lasyDeltay = (int) (deltay * MOVE_FACTOR);



                    // A move that would reach the limit is consumed without moving the child.
                    if ( (canPullDown && offset >= reboundMaxDeltay) ||
                            (canPullUp && -offset >= reboundMaxDeltay))
                    {
                        return true;
                    }

                    contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right, originalRect.bottom + offset);

                    LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
                    lp.topMargin = originalRect.top + offset;
                    curDeltay = -originalRect.top - offset;

                    // onScrollBegin fires once per rebound, on the first frame that moves the
                    // child.
                    if ( !isMoved )
                    {
                        isMoved = true;

                        if (onScrollChangedListener != null)
                        {
                            onScrollChangedListener.onScrollBegin(this);
                        }
                    }

                    onScrollChanged(originalRect.left,-originalRect.top - offset,originalRect.left,curDeltay);
                    return true;
                }
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
    /**
     * 判断是否滚动到顶部
     */
    public boolean isCanPullDown()
    {
        // Besides being at the top, this is also true when the content ends above the bottom of
        // the visible area.
        return getScrollY() == 0
                || contentView.getHeight() < getHeight() + getScrollY();
    }

    /**
     * 判断是否滚动到底部
     */
    public boolean isCanPullUp()
    {
        // True when the content's bottom lies within the visible area, which also holds for
        // content shorter than the view, so short content can be pulled either way.
        return contentView
                .getHeight() <= getHeight() + getScrollY();

    }
}
