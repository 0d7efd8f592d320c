/*
 * HorizontalScrollView that forwards each scroll-position change to one optional listener, passing
 * itself with the new and previous offsets.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TDHorizontalScrollView extends HorizontalScrollView {

    private OnScrollChangedListener onScrollChangedListener = null;

    public TDHorizontalScrollView(Context context) {
        super(context);
    }

    public TDHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TDHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first so the view's own scroll handling is done before the listener hears of
        // it; with no listener set nothing is forwarded.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(HorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
