/*
 * Draws a rounded bar along the bottom of a LinearLayout as an indicator under its visible
 * children, placed by a fractional index. onDraw blends the position and width of the child at the
 * whole part of the index with the next visible child, so a changing index slides and resizes the
 * bar. The animated setter drives that index through setCursorPos frame by frame. GONE children
 * are skipped in both counting and indexing, while INVISIBLE ones still count.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class CursorLinearLayout extends LinearLayout {
    protected final String TAG = getClass().getSimpleName();

    private Paint mPaint = new Paint();//光标画笔
    /**
     * A fractional index into the visible children: 1.5 sits halfway between the second and third.
     */
    private float mPos = 0; //当前光标位置

    /**
     * A value of zero or less means the width follows the children.
     */
    private int mWidth = 0;     //光标宽度
    private int mHeight = 5;    //光标高度
    private int mColor = 0;     //光标颜色
    private int mRadius = 0;    //光标弧度
    /**
     * The fraction trimmed from each side of the automatic width; 0.15 leaves 70%.
     */
    private float mSpace = 0.15f;//光标边界间距

    public CursorLinearLayout(Context context) {
        this(context, null);
    }

    public CursorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 定位光标位置，从0.0~页面中可见子控件的个数-1，0为第一个子控件，1为第二个子控件
     */
    public void setCursorPos(float p) {
        mPos = p;
        // With no visible children the upper bound is -1, so the index ends at -1 and onDraw draws
        // nothing.
        mPos = mPos < 0 ? 0 : mPos;
        mPos = mPos > getVisChildCount() - 1 ? getVisChildCount() - 1 : mPos;
        invalidate();
    }

    /**
     * 光标动画，参数同setCursorPos
     */
    public void setCursorPosAni(final float pos) {
        Animation ani = new Animation() {
            // The start is captured when the animation object is built, so each call animates from
            // the position at that moment.
            float startPro = getCursorPos();

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // This is a linear blend of start and target; setCursorPos clamps it again and
                // redraws each frame.
                setCursorPos(startPro + (pos - startPro) * interpolatedTime);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        ani.setDuration(300);
        // Clearing first lets a new call replace an animation still running.
        clearAnimation();
        setAnimation(ani);
    }

    public float getCursorPos() {
        return mPos;
    }

    /**
     * 设置当前光标宽度，<=0根据子控件自适应
     */
    public void setCursorWidth(int w) {
        mWidth = w;
        invalidate();
    }

    /**
     * 设置当前光标像素高度
     */
    public void setHeight(int h) {
        mHeight = h;
        invalidate();
    }

    /**
     * 设置当前颜色
     */
    public void setColor(int color) {
        mColor = color;
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        invalidate();
    }

    /**
     * 设置两边间隔占比
     */
    public void setSpace(float s) {
        mSpace = s;
        invalidate();
    }

    /**
     * 设置光标弧度
     */
    public void setRadius(int r) {
        // No invalidate here, so the change shows at the next redraw.
        mRadius = r;
    }

    /**
     * 获得当前容器中可见的View个数
     */
    public int getVisChildCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.GONE)
                continue;
            count++;
        }
        return count;
    }

    /**
     * 获得当前容器中可见的View
     */
    public View getVisChildAt(int index) {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.GONE)
                continue;
            if (count == index)
                return getChildAt(i);
            count++;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPos < 0 || mPos >= getVisChildCount())
            return;
        int lowerCenterX = (getVisChildAt((int) mPos).getLeft() + getVisChildAt((int) mPos).getRight()) / 2;
        int lowerWidth = getVisChildAt((int) mPos).getWidth();
        int upperCenterX = lowerCenterX;
        int upperWidth = lowerWidth;
        // On the last child both ends are the same child, so the bar stays under it.
        if (mPos != getVisChildCount() - 1) {
            upperCenterX = (getVisChildAt((int) mPos + 1).getLeft() + getVisChildAt((int) mPos + 1).getRight()) / 2;
            upperWidth = getVisChildAt((int) mPos + 1).getWidth();
        }
        float scale = mPos - (int) mPos;
        // Example: index 1.25, child widths 100 and 140: 100*0.75 + 140*0.25 = 110, times (1 -
        // 0.3) = 77.
        int w = mWidth > 0 ? mWidth : (int) ((lowerWidth * (1 - scale) + upperWidth * scale) * (1 - mSpace * 2));
        int x = (int) (lowerCenterX + (upperCenterX - lowerCenterX) * scale);
        // Height in the view's own coordinates, so the bar's bottom edge sits on the layout's
        // bottom.
        int y = getBottom() - getTop();
        canvas.drawRoundRect(new RectF(x - w / 2, y - mHeight, x + w / 2, y), mRadius, mRadius, mPaint);
    }
}
