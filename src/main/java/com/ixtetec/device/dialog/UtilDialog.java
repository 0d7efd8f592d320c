/*
 * Builds and shows two kinds of overlay: an AlertDialog sized as a fraction of the screen, and a
 * PopupWindow configured from a PopupParam bundle of options. The public showPopupWindow with a
 * content view first builds the popup with getPopupWindow, then shows it over the activity's
 * content view and dims the activity window. A dismiss listener restores the window's opacity and
 * posts a keyboard hide. The soft-input helpers show or hide the keyboard either at once or
 * through a Runnable posted to a view's queue.
 */
package com.ixtetec.device.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixtetec.device.R;
import com.ixtetec.framework.utils.DisplayUtil;

public class UtilDialog {
    /**
     * The context is cast to Activity, so the view must come from an Activity context. If the
     * activity is finishing, the dialog is returned without being shown or sized. A scale of zero
     * or less keeps the default size; for example, a width scale of 0.8 on a 1080 px screen gives
     * 864 px.
     */
    public static AlertDialog showDialog(View view, float dialog_width_scale, float dialog_height_scale, boolean isCancelable) {
        AlertDialog dialog = null;
        Context context = view.getContext();
        dialog = new AlertDialog.Builder(context).create();
        if (!((Activity)context).isFinishing()) {
            dialog.show();
            Window window = dialog.getWindow();
            if (window == null) {
                return dialog;
            }

            // An empty ColorDrawable replaces the dialog's default background, so only the content
            // view's own background is visible.
            window.setBackgroundDrawable(new ColorDrawable());
            // Clearing FLAG_ALT_FOCUSABLE_IM lets an EditText inside the content view raise the
            // keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams Layoutparams = window.getAttributes();
            if (dialog_width_scale > 0) {
                Layoutparams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * dialog_width_scale);
            }
            if (dialog_height_scale > 0) {
                Layoutparams.height = (int) (context.getResources().getDisplayMetrics().heightPixels * dialog_height_scale);
            }
            window.setAttributes(Layoutparams);
            dialog.setCancelable(isCancelable);
            window.setContentView(view);
        }
        return dialog;
    }

    /**
     * The defaults give a full-width, wrap-content popup at bottom centre on a white background,
     * dismissible from outside, with the activity dimmed to half opacity. A widthScale of 0 means
     * widthLayoutParams is used as is.
     */
    public static class PopupParam {
        public int widthLayoutParams = ViewGroup.LayoutParams.MATCH_PARENT;
        public int heightLayoutParams = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        public boolean isOutsideCancel = true;
        public boolean isResize = true;
        public boolean needSoftInput = true;
        public Drawable backgroundDrawable = new ColorDrawable(Color.WHITE);
        public int animationStyleId = R.style.popwindow_anim_style;
        public float backgroundAlpha = 0.5f;
        public float widthScale = 0;
        public int topOffset = 0;
        public int leftOffset = 0;
    }

    public static PopupWindow showPopupWindow(Activity activity, View contentView, PopupParam param) {
        PopupWindow popWindow = getPopupWindow(activity, contentView, param);
        showPopupWindow(activity, popWindow, param);
        return popWindow;
    }

    public static PopupWindow getPopupWindow(Activity activity, View contentView, PopupParam param) {
        int width = DisplayUtil.screenWidth;
        int layout_width = param.widthLayoutParams;
        // For example, a widthScale of 0.9 with a screenWidth of 1080 gives 972 px and overrides
        // widthLayoutParams.
        if (param.widthScale != 0) {
            layout_width = (int)(width * param.widthScale);
        }
        // The final true makes the popup focusable, so it can take key and touch input.
        PopupWindow popWindow = new PopupWindow(contentView, layout_width, param.heightLayoutParams, true);

        if (param.isResize) {
            popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (param.needSoftInput) {
            popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        }

        if (param.isOutsideCancel) {
            // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
            popWindow.setBackgroundDrawable(param.backgroundDrawable);
        }
        // An id of 0 keeps the PopupWindow's default animation.
        if (param.animationStyleId != 0) {
            popWindow.setAnimationStyle(param.animationStyleId);
        }
        return popWindow;
    }

    public static void showPopupWindow(Activity activity, PopupWindow popWindow, PopupParam param) {
        // The popup is anchored to the activity's content view, and gravity and the offsets are
        // applied within that view's window.
        final View parent = activity.findViewById(android.R.id.content);
        popWindow.showAtLocation(parent, param.gravity, param.leftOffset, param.topOffset);

        final Window window = activity.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The alpha dims the whole activity window while the popup is showing; the default of 0.5
        // halves its opacity.
        wl.alpha = param.backgroundAlpha;
        window.setAttributes(wl);
        // This listener runs on every dismissal, so the window's alpha always returns to 1.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.alpha = 1f;
                window.setAttributes(wl);
                // 隐藏键盘
                postHideSoftInput(activity, parent);
            }
        });
    }

    public static void showSoftInput(final Context context, final EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void postShowSoftInput(final Context context, final EditText editText) {
        // Posting defers the request until the EditText's message queue runs it, after any work
        // already queued.
        editText.post(new Runnable() {
            @Override
            public void run() {
                showSoftInput(context, editText);
            }
        });
    }

    public static void hideSoftInput(Activity activity) {
        // A null activity, or a window without a decor view yet, makes this a no-op.
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().peekDecorView();
        if (null != view) {
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void postHideSoftInput(Activity activity, View parent) {
        final Activity ctx = activity;
        parent.post(new Runnable() {
            @Override
            public void run() {
                hideSoftInput(ctx);
            }
        });
    }
}
