/*
 * Clips the layout's drawing to a circle that grows out of, or shrinks into, a point, giving a
 * reveal or hide effect. startAni sizes the circle to reach the farthest corner, then setRoundPath
 * rebuilds the circle from the elapsed time and reposts itself through post() until the duration
 * has passed. After that it calls the callback. draw() clips only while the flag is set, and rectF
 * comes from onLayout, so layout must have happened before startAni.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CurtainRelativeLayout extends RelativeLayout {

    private Point endPos;          // 结束点
    private int radius;             // 辐射最大范围，以半径表示
    private boolean startAni;       // 是否开始动画效果
    private long begin;             // 标记开始时间
    private int delay;              // 持续时长
    private boolean isOut;          // 是渐显还是渐隐效果
    private RectF rectF;            // 裁剪范围
    private Path roundPath;         // 显示的圆形裁剪路径

    private  Callback mCallback;    //动画完成后回调接口

    public CurtainRelativeLayout(Context context) {
        this(context, null);
    }

    public CurtainRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        roundPath = new Path();
        rectF = new RectF();
        endPos = new Point();
        delay = 0;
        begin = 0;
        radius = 0;
        startAni = false;
        isOut = false;
        mCallback=null;
    }

    /**
     * 以(x,y)为圆心开始圆形展开或收起的动画
     *
     * @param x        圆心x坐标
     * @param y        圆心y坐标
     * @param time     动画持续时长（毫秒）
     * @param out      true为渐显，false为渐隐
     * @param callback 动画完成后回调，可为null
     */
    public void startAni(int x,int y,int time,boolean out,Callback callback) {
        endPos.set(x,y);
        delay = time;
        begin = System.currentTimeMillis();
        // The radius is the distance to the farthest corner, so the full circle covers the whole
        // layout. Example: 100x200 layout, centre (0,0), farthest corner (100,200), radius 223.
        radius=(int)Math.max(Math.sqrt((rectF.top-y)*(rectF.top-y)+(rectF.left-x)*(rectF.left-x)),
                Math.sqrt((rectF.bottom-y)*(rectF.bottom-y)+(rectF.left-x)*(rectF.left-x)));
        radius=(int)Math.max(Math.sqrt((rectF.top-y)*(rectF.top-y)+(rectF.right-x)*(rectF.right-x)),radius);
        radius=(int)Math.max(Math.sqrt((rectF.bottom-y)*(rectF.bottom-y)+(rectF.right-x)*(rectF.right-x)),radius);
        startAni=true;
        mCallback=callback;
        this.isOut=out;
        setRoundPath();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        rectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        if (startAni)
            canvas.clipPath(roundPath);
        super.draw(canvas);
    }

    private void setRoundPath() {
        roundPath.reset();
        // Progress is elapsed time divided by duration; it is capped at 1 and, for the reveal
        // effect, the flag is cleared on that frame.
        float percent = (float) (System.currentTimeMillis() - begin) / delay;
        boolean finished = false;
        if (percent > 1) {
            percent = 1;
            finished = true;
            startAni = !isOut;
        }
        // For the hide effect the progress is reversed, so the circle shrinks from full size to
        // zero.
        if (!isOut)
            percent =  1 -percent;
        roundPath.addCircle(endPos.x, endPos.y, radius * percent, Path.Direction.CW);
        invalidate();
        // Each frame schedules the next on the UI thread, and the callback fires once, on the
        // frame that reaches full progress.
        if (!finished) {
            post(new Runnable() {
                @Override
                public void run() {
                    setRoundPath();
                }
            });
        } else {
            if (null != mCallback)
                mCallback.AniComplete();
        }
    }

    public interface Callback {
        void AniComplete();
    }
}
