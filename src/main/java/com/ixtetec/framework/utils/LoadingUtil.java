/*
 * Keeps one process-wide loading dialog in a static field and routes every show, text, progress
 * and dismissal call to it. The dialog is bound to the context that created it. A show call from
 * the same context reuses it, while a call from another context closes it and builds a new one.
 * Update calls do nothing when no dialog exists, and each dismissal path clears the field so the
 * next show starts fresh.
 */
package com.ixtetec.framework.utils;

import android.app.Activity;
import android.content.Context;

public class LoadingUtil {

    /**
     * The only dialog this class manages; null means none is open. Holding it keeps its context
     * reachable until a close or dismiss clears it.
     */
    private static ZProgressHUD mDialog = null;

    public static void show(Context context) {
        // Contexts are compared by identity, so two instances of the same activity class each get
        // their own dialog.
        if (mDialog != null) {
            if (mDialog.context == context) {
                // 如果是同样的页面, 则只触发一次显示
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                return;
            } else {
                // The old dialog belongs to another screen, so it is dismissed and cleared before
                // being replaced.
                close();
            }
        }
        mDialog = new ZProgressHUD(context);
        mDialog.setCancelable(false);//点击，进度窗不消失
        mDialog.show();
    }

    public static void show(Context context, String message) {
        if (mDialog != null) {
            if (mDialog.context == context) {
                // 如果是同样的页面, 则只触发一次显示
                mDialog.setMessage(message);
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                return;
            } else {
                close();
            }
        }
        mDialog = new ZProgressHUD(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(false);//点击，进度窗不消失
        mDialog.show();

    }

    public static void close() {
        if (mDialog != null) {
            // Dismissing can throw IllegalArgumentException when the dialog's window is no longer
            // attached. The finally block clears the field either way, so a failed dismiss never
            // leaves a stale dialog behind.
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                mDialog = null;
            }

        }
    }

    public static void destroyActivity(Activity activity) {
        // Closes only when the dialog was created for this activity, so tearing down one screen
        // leaves another screen's dialog alone.
        if (mDialog != null && mDialog.context == activity) {
            close();
        }
    }

    public static void setText(String text) {
        if (mDialog != null) {
            mDialog.setMessage(text);
            // Updating the text also brings a hidden dialog back on screen; setProgress and
            // hideProgress do the same.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    public static int getCurrentProgress() {
        // Returns 0 when no dialog exists, so callers cannot tell that case from real zero
        // progress.
        return mDialog != null ? mDialog.getProgress() : 0;
    }

    public static void setProgress(final int progress) {
        if (mDialog != null) {
            mDialog.setProgress(progress);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    public static void hideProgress() {
        if (mDialog != null) {
            mDialog.hideProgress();
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    public static void dismissWithSuccess(String text) {
        if (mDialog != null) {
            if(mDialog.isShowing()) {
                mDialog.dismissWithSuccess(text);
            }
            // The reference is dropped even when the dialog was not showing, so a later show
            // always creates a new dialog instead of reusing this one.
            mDialog = null;
        }

    }

    public static void dismissWithFailure(String text) {
        if (mDialog != null) {
            if(mDialog.isShowing()) {
                mDialog.dismissWithFailure(text);
            }
            mDialog = null;
        }

    }
}
