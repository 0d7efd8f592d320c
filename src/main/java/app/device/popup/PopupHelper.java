/*
 * Builds and shows a PopupWindow from a PopupConfig and dims the host activity while the popup is
 * open. createPopupWindow turns the config into a focusable window with soft-input, background and
 * animation settings. showPopupAt anchors it to the activity's content view, lowers the window
 * alpha, and installs a dismiss listener that restores full alpha and hides the keyboard.
 * showPopup chains these two calls. The keyboard helpers post their work to a view's message queue
 * so it runs after the current layout or dismissal pass.
 */
package app.device.popup;

import app.util.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixtetec.device.R;

public class PopupHelper {

    /**
     * Mutable settings holder whose defaults give a full-width, content-high sheet at the bottom,
     * on a white background, with the activity behind it dimmed to half opacity.
     */
    public static class PopupConfig {
        public int width = ViewGroup.LayoutParams.MATCH_PARENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        public boolean showBackground = true;
        public boolean adjustResize = true;
        public boolean needsInputMethod = true;
        public Drawable background = new ColorDrawable(Color.WHITE);
        public int animationStyle = R.style.popwindow_anim_style;
        /**
         * Alpha applied to the whole activity window while the popup shows; 1 would mean no
         * dimming.
         */
        public float alpha = 0.5f;
        /**
         * Fraction of ScreenUtils.screenWidth that overrides width when nonzero, e.g. 0.8 on a
         * 1080 px screen gives (int) 864.0 = 864.
         */
        public float widthRatio = 0;
        public int offsetX = 0;
        public int offsetY = 0;
    }

    public static PopupWindow showPopup(Activity activity, View view, PopupConfig config) {
        PopupWindow popup = createPopupWindow(activity, view, config);
        showPopupAt(activity, popup, config);
        return popup;
    }

    public static PopupWindow createPopupWindow(Activity activity, View view, PopupConfig config) {
        // The screen width is read from a static field that must already be set; it is not
        // measured here.
        int screen_w = ScreenUtils.screenWidth;
        int width = config.width;
        if (config.widthRatio != 0) {
            width = (int) (config.widthRatio * screen_w);
        }
        // The true argument makes the popup focusable, so it can take key input and show the soft
        // keyboard.
        PopupWindow popup = new PopupWindow(view, width, config.height, true);
        if (config.adjustResize) {
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // When false, the input method mode stays at the PopupWindow default.
        if (config.needsInputMethod) {
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        }
        // The config's drawable object is passed as is, so every popup built from the same config
        // shares it.
        if (config.showBackground) {
            popup.setBackgroundDrawable(config.background);
        }
        // A style of 0 leaves the platform default animation in place.
        if (config.animationStyle != 0) {
            popup.setAnimationStyle(config.animationStyle);
        }
        return popup;
    }

    public static void showPopupAt(Activity activity, PopupWindow popup, PopupConfig config) {
        // The anchor is the activity's content root, so gravity and offsets are measured against
        // the whole content area.
        View parent = activity.findViewById(android.R.id.content);

        popup.showAtLocation(parent, config.gravity, config.offsetX, config.offsetY);

        // Dimming changes the activity window's attributes, not the popup's, so the dismiss
        // listener below has to undo it.
        final Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = config.alpha;
        window.setAttributes(params);
        // A PopupWindow holds one dismiss listener, so any listener set earlier on this popup is
        // replaced here.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
                // Hiding is posted so it runs after the popup has been torn down.
                hideKeyboardDelayed(activity, parent);
            }
        });
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
     */
    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Posting defers the focus request and showSoftInput until the EditText has been attached and
     * laid out.
     */
    public static void showKeyboardDelayed(final Context context, final EditText editText) {
        editText.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context, editText);
            }
        });
    }

    /**
     * Uses the decor view's window token; if the window has no decor view yet, nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager inputMethod = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().peekDecorView();
        if (view != null && inputMethod != null) {
            inputMethod.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardDelayed(final Activity activity, View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(activity);
            }
        });
    }
}
