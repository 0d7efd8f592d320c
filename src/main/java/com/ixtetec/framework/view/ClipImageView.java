/*
 * Lets the user drag and pinch this image view against a fixed crop rectangle, then cuts the
 * matching part out of its bitmap. Touch events go to small handlers that record the pointer
 * count, a start point and, when a second finger lands, the view's bounds. Move events then call
 * layout() to shift or resize the view while keeping it over the crop rectangle. SetViewRect (in
 * the same parent coordinates as getLeft()/getTop()) and setImageBitmap must both be called before
 * ClipImage, because both feed the view-to-bitmap mapping.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtetec.framework.utils.LogUtil;

public class ClipImageView extends AppCompatImageView {
    private final String TAG = getClass().getSimpleName();
    private  Rect  mViewRect=new Rect();//修剪区域
    /**
     * Zero size means not yet recorded; once set it is the base for the zoom-in limit.
     */
    private Rect mOriginalRect=new Rect(0,0,0,0);//原始位置
    /**
     * Every pinch move scales from this snapshot rather than from the current bounds, so growth
     * does not compound across move events.
     */
    private Rect mStartRect = new Rect();//第二个点按下时记录下的原始位置
    private PointF mStartPoint=new PointF();//单点起始点
    private float mStartDis=0;                        //双点触控时起始距离
    /**
     * A move whose pointer count differs from this value is ignored.
     */
    private int mTouchCount=0;
    private Bitmap mBitmap=null;

    public ClipImageView(Context context) {
        super(context);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetViewRect(int l,int t,int r,int b)
    {
        mViewRect.set(l,t,r,b);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout with a non-zero size is recorded, so later layout() calls from
        // gestures leave it unchanged.
        if(mOriginalRect.height()==0&mOriginalRect.width()==0)
            mOriginalRect.set(getLeft(),getTop(),getRight(),getBottom());
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap=bm;
    }

    //得到修剪后区域
    private Rect GetClipRect()
    {
        // Each crop edge is mapped from view coordinates to bitmap pixels by the ratio of bitmap
        // size to view size; right and bottom are measured inward from the bitmap's far edge.
        // Example: view at left 0 and 200 wide, bitmap 1000 wide, crop left 50 gives l =
        // 50*1000/200 = 250.
        int l= (mViewRect.left-getLeft())*mBitmap.getWidth()/getWidth();
        int t= (mViewRect.top-getTop())*mBitmap.getHeight()/getHeight();
        int r= mBitmap.getWidth()-(getRight()-mViewRect.right)*mBitmap.getWidth()/getWidth();
        int b= mBitmap.getHeight()-(getBottom()-mViewRect.bottom)*mBitmap.getHeight()/getHeight();
        return new Rect(l,t,r,b);
    }


    //修剪图片，返回修剪后的图片
    public Bitmap ClipImage()
    {
        Rect r=GetClipRect();
        return Bitmap.createBitmap(mBitmap,r.left,r.top,r.width(),r.height());
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer-index bits, so POINTER_DOWN/UP match for any finger;
        // returning true keeps the rest of the gesture coming here.
        switch (event.getAction()&MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case  MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
        return true;
    }

    void onTouchDown(MotionEvent event)
    {
        mTouchCount=event.getPointerCount();
        mStartPoint.set(event.getX(),event.getY());
    }
    void onPointerDown(MotionEvent event)
    {
        mTouchCount=event.getPointerCount();
        mStartDis=distance(event);
        mStartRect.set(getLeft(),getTop(),getRight(),getBottom());
    }
    void onTouchUp(MotionEvent event)
    {
        mTouchCount=event.getPointerCount();
    }
    void onPointerUp(MotionEvent event)
    {
        mTouchCount=event.getPointerCount()-1;
        // The start point is reset so the next single-finger drag measures from here.
        int index=event.getActionIndex()==0?1:0;
        mStartPoint.set(event.getX(index),event.getY(index));
    }

    void onTouchMove(MotionEvent event)
    {
        //触摸数量改变，则停止检查
        if(mTouchCount!=event.getPointerCount())
            return;
        if(mTouchCount==1)
        {//单点移动
            // getX() is relative to this view, and layout() moves the view under the finger, so
            // the delta from the unchanged start point is only the step since the last move.
            float x=event.getX()-mStartPoint.x;
            float y=event.getY()-mStartPoint.y;
            // The move is clamped so the top never passes below the crop top and the bottom never
            // above the crop bottom. Example: top 0, crop top 30, bottom 400, crop bottom 370:
            // y=50 gives 30; y=-50 gives -30.
            float moveY=mViewRect.top-getTop()>y?y:mViewRect.top-getTop();
            moveY=mViewRect.bottom-getBottom()<moveY?moveY:mViewRect.bottom-getBottom();
            float moveX=mViewRect.left-getLeft()>x?x:mViewRect.left-getLeft();
            moveX=mViewRect.right-getRight()<moveX?moveX:mViewRect.right-getRight();
            layout(getLeft()+(int)moveX,getTop()+(int)moveY,getRight()+(int)moveX,getBottom()+(int)moveY);
        }
        else if (mTouchCount==2)
        {//双点
            float dis=distance(event);
            // Fingers closer than 10 px are ignored.
            if(dis<10)
                return;
            float scale=dis/mStartDis;
            //放大时，如果当前高度已超过原始高度三倍，则不许继续放大
            if((float)getHeight()/mOriginalRect.height()>3&&scale>1)
                return;
            LogUtil.v(TAG,"scale="+scale);
            // These are per-side growth values, damped by 3. Example: scale 1.6 and start height
            // 300 give (0.6/3)*300 = 60 per side, so the height grows by 120.
            int moveW=(int)((scale-1)/3*mStartRect.width());
            int moveH=(int)((scale-1)/3*mStartRect.height());
            //如果缩放后高度小于裁剪区域，则限制为刚好覆盖裁剪区域
            if(moveH*2<mViewRect.height()-mStartRect.height())
            {
                moveH = (mViewRect.height() - mStartRect.height()) / 2;
            }
            //计算反比放大的另一方向值
            moveW=moveH*mStartRect.width()/ mStartRect.height();
            //如果水平方向超过则水平放大
            if (moveW*2<mViewRect.width()-mStartRect.width())
            {
                moveW=(mViewRect.width() - mStartRect.width()) / 2;
                moveH=moveW*mStartRect.height()/mStartRect.width();
            }
            //如果按当前缩放后上下左右均在裁剪区域，则整体位移如果超过，则减少位移。作用缩小时抵消位移
            int realMoveTop=moveH;
            if (mStartRect.top-moveH>mViewRect.top)
                realMoveTop=mStartRect.top-mViewRect.top;
            int realMoveBottom=realMoveTop==moveH? moveH : moveH * 2 -realMoveTop;
            if (realMoveTop==moveH)
            {
                // Otherwise the bottom is checked the same way, and the top takes the remainder.
                realMoveBottom=mStartRect.bottom+moveH<mViewRect.bottom?mViewRect.bottom-mStartRect.bottom:moveH;
                realMoveTop=moveH*2-realMoveBottom;
            }
            // The same split is applied to left and right.
            int realMoveLeft=moveW;
            if (mStartRect.left-moveW>mViewRect.left)
                realMoveLeft=mStartRect.left-mViewRect.left;
            int realMoveRight=realMoveLeft==moveW? moveW : moveW * 2 -realMoveLeft;
            if (realMoveLeft==moveW)
            {
                realMoveRight=mStartRect.right+moveW<mViewRect.right?mViewRect.right-mStartRect.right:moveW;
                realMoveLeft=moveW*2-realMoveRight;
            }
            layout(mStartRect.left-realMoveLeft, mStartRect.top-realMoveTop, mStartRect.right+realMoveRight, mStartRect.bottom+realMoveBottom);
        }
    }

    private float distance(MotionEvent event) {
        // Returns -1 with fewer than two pointers.
        if (event.getPointerCount() < 2) return -1;
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }
}
