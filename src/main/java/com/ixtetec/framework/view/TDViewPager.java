/*
 * A ViewPager whose swipe paging stays off until setSlide(true); while it is off, the pager
 * neither intercepts nor consumes touches, which leaves them to the children of its pages.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TDViewPager extends ViewPager {
	/**
	 * 是否允许滑动
	 */
	private boolean isSlide = false;

	public void setSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}

	public TDViewPager(Context context) {
		super(context);
	}

	public TDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isSlide) {
			return super.onTouchEvent(ev);
		} else {
			return isSlide;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isSlide) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return isSlide;
		}
	}

    /**
     * A child whose class name matches the map view is always treated as horizontally scrollable,
     * so drags on it move the map rather than the page.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v.getClass().getName().equals("com.amap.api.maps.MapView")) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
