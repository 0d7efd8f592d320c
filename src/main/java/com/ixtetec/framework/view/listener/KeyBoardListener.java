/*
 * Detects the soft keyboard opening and closing by checking the visible display frame height of
 * the activity's decor view on every global layout. A drop in height is reported as keyBoardShow
 * and a rise as keyBoardHide, each with the size of the change. After each report the stored
 * height is updated, so the next change is measured from it. The static setListener is the way to
 * attach a callback, and removeListener detaches from the view tree.
 */
package com.ixtetec.framework.view.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyBoardListener {
    private View mRootView;
    private int mRootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener mOnSoftKeyBoardChangeListener;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public KeyBoardListener(Activity activity) {
        //获取整个View 顶级View
        mRootView = activity.getWindow().getDecorView();
        //获取View可见区域的高度
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        // Can be 0 if the window has not been laid out yet. In that case the layout callback takes
        // the first real height as the baseline and reports nothing.
        mRootViewVisibleHeight = r.height();

        //注册布局改变监听器
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void removeListener() {
        if (mRootView == null) return;
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Private, so setListener is the only way to attach a callback.
     */
    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        mOnSoftKeyBoardChangeListener = listener;
    }

    public static KeyBoardListener setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        KeyBoardListener softKeyBoardListener = new KeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);

        return softKeyBoardListener;
    }

    /**
     * Initialised with the other fields before the constructor body runs, so it is non-null when
     * the constructor registers it. Example: a height of 1920 then 1100 reports keyBoardShow(820),
     * and going back to 1920 reports keyBoardHide(820).
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //获取当前根视图在屏幕上回显的部分
            if (mRootView == null) return;
            Rect r = new Rect();
            mRootView.getWindowVisibleDisplayFrame(r);

            //获取根视图的显示高度
            int visibleHeight = r.height();
            if (mRootViewVisibleHeight == 0) {
                mRootViewVisibleHeight = visibleHeight;
                return;
            }

            //根视图显示高度没有变化，可以不看键盘弹出
            if (mRootViewVisibleHeight == visibleHeight) {
                return;
            }

            //根视图显示高度变小，键盘弹出
            if (mRootViewVisibleHeight - visibleHeight > 0) {
                if (mOnSoftKeyBoardChangeListener != null)
                    mOnSoftKeyBoardChangeListener.keyBoardShow(mRootViewVisibleHeight - visibleHeight);

                mRootViewVisibleHeight = visibleHeight;
                return;
            }

            //根视图显示高度变大，键盘收起
            if (visibleHeight - mRootViewVisibleHeight > 0) {
                if (mOnSoftKeyBoardChangeListener != null)
                    mOnSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - mRootViewVisibleHeight);

                mRootViewVisibleHeight = visibleHeight;
                return;
            }
        }
    };
}
