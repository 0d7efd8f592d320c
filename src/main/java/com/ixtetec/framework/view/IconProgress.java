/*
 * Draws a fixed-size bitmap trailing the current progress point of a progress bar, and switches to
 * a second bitmap once progress reaches the maximum.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixtetec.framework.utils.DisplayUtil;

public class IconProgress extends ProgressBar
{
    /**
     * Kept so the icon setters can decode resources after construction.
     */
    private Context mContext = null;
    private Bitmap mBitmap = null;
    private Bitmap mFinishBitmap = null;
    private RectF  mRectf = new RectF();

    public IconProgress(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }

    public IconProgress(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public IconProgress(Context context){
        super(context);
        mContext = context;
    }

    public void SetIcon(final int resId)
    {
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public void SetFinishIcon(final int resId)
    {
        mFinishBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Bitmap target = mBitmap;
        // At full progress the finish icon is used even if it was never set, and the null check
        // below then draws no icon.
        if(getProgress() == getMax()){
            target = mFinishBitmap;
        }
        if(target == null)
            return;

        // For example, progress 30 of max 100 gives 0.3, so on a 200 px wide bar cur_x is 60.
        float rate  = getProgress()*1.0f/getMax();
        int   cur_x = (int)(getWidth()*rate);
        int   cur_y = getHeight()/2;
        // The icon is always scaled to 15 by 15 dp, whatever the bitmap's own size.
        int   width = DisplayUtil.dp2px(15.0f);
        int   height= DisplayUtil.dp2px(15.0f);
        int   margin= DisplayUtil.dp2px(5.0f);

        // icon sits just left of the current progress position, vertically centred
        mRectf.set(cur_x-width-margin,cur_y-height/2,cur_x-margin,cur_y+height/2);
        // A null source rectangle scales the whole bitmap into mRectf.
        canvas.drawBitmap(target, null, mRectf, null);
    }
}
