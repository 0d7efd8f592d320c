/*
 * Keeps input fields above the soft keyboard on pages laid out under the status bar, where the
 * window's adjustResize has no effect: while it is in place, the page content is resized to the
 * part of the window that the keyboard leaves visible. FragmentWeb sets it up when shown and takes
 * it down when hidden or destroyed.
 */
package com.ixtetec.framework.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyBoardHelper {

    private static KeyBoardHelper sInstance;

    private final Activity mActivity;
    private View mContent;
    private int mOriginalHeight;
    private int mUsableHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::resizeContent;

    private KeyBoardHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * The helper of the given activity; one for another activity replaces the current one, which
     * is taken down first.
     */
    public static KeyBoardHelper getInstance(Activity activity) {
        if (sInstance != null && sInstance.mActivity != activity) {
            onDestroy();
        }
        if (sInstance == null) {
            sInstance = new KeyBoardHelper(activity);
        }
        return sInstance;
    }

    /**
     * Starts following the layout of the activity's content; a second call does nothing.
     */
    public void init() {
        if (mContent != null) return;
        FrameLayout frame = mActivity.findViewById(android.R.id.content);
        if (frame == null || frame.getChildCount() == 0) return;
        mContent = frame.getChildAt(0);
        mOriginalHeight = mContent.getLayoutParams().height;
        mUsableHeight = 0;
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Stops following the layout and gives the content its own height back.
     */
    public static void onDestroy() {
        if (sInstance == null) return;
        View content = sInstance.mContent;
        if (content != null) {
            content.getViewTreeObserver().removeOnGlobalLayoutListener(sInstance.mLayoutListener);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.height = sInstance.mOriginalHeight;
            content.setLayoutParams(params);
        }
        sInstance = null;
    }

    /**
     * The visible part of the window ends where the keyboard starts. When it covers more than a
     * quarter of the screen, the keyboard is up and the content takes the visible height;
     * otherwise the content gets its own height back.
     */
    private void resizeContent() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        if (usableHeight == mUsableHeight) return;
        mUsableHeight = usableHeight;
        int fullHeight = mContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : mOriginalHeight;
        mContent.requestLayout();
    }
}
