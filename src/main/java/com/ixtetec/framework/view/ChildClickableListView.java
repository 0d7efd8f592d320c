/*
 * Lets a ListView block touches to its rows and their views. When childClickable is false, every
 * event is intercepted before it reaches a child.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ChildClickableListView extends ListView {

    /**
     * Defaults to true, so touches reach rows normally until this is turned off.
     */
    private boolean childClickable = true;

    public ChildClickableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChildClickableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildClickableListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True claims the event for the list itself, so no child sees it.
        return !childClickable;
    }

    public void setChildClickable(boolean childClickable) {
        this.childClickable = childClickable;
    }
}
