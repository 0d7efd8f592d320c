/*
 * Caches display measurements from an Activity in static fields for size and dp/px work across the
 * app. init must run before the other values are read; until then density stays 1.0 and the
 * conversions treat dp as px. The status-bar height is found in three ways, each tried when the
 * one before fails: reflection on the platform's internal dimension class, a resource lookup, and
 * finally the top of the window's visible frame. setTitleBarHeight builds on that height plus 44
 * dp.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>Description: 屏幕相关的辅助工具</p>
 */
public class ScreenUtils {
    /**
     * Set at the start of init, before the values below are filled in.
     */
    public static boolean initialized = false;

    /**
     * Short and long sides do not depend on orientation, so the values hold after rotation.
     */
    public static int screenShortSide;

    public static int screenLongSide;

    /** 状态栏高度 */
    public static int statusBarHeight;

    public static int toolbarHeight;

    /** 屏幕像素密度 */
    public static int densityDpi;

    /** 屏幕密度系数 */
    public static float density = 1.0f;

    /** 字体缩放密度 */
    public static float scaledDensity;

    public static int screenSizeLevel;

    public static void init(Activity activity) {
        initialized = true;

        // The real metrics include system decor elements (e.g. soft navigation keys).
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, including areas taken by system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            // The field holds a resource id; any failure here, from reflection or parsing, drops
            // to the catch.
            int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        } catch (Throwable e) {
            int i = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (i > 0)
                statusBarHeight = activity.getResources().getDimensionPixelOffset(i);
            else {
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                statusBarHeight = rect.top;
            }
        }

        screenShortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenLongSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        densityDpi = metrics.densityDpi;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;

        // Levels by short side in pixels: below 480 is 0, 480-719 is 1, 720-1079 is 2, the rest 3.
        if (screenShortSide < 480)
            screenSizeLevel = 0;
        else if (screenShortSide >= 480 && screenShortSide < 720)
            screenSizeLevel = 1;
        else if (screenShortSide >= 720 && screenShortSide < 1080)
            screenSizeLevel = 2;
        else
            screenSizeLevel = 3;

        // Must come after density is set above; at density 3.0 this gives 150 px.
        toolbarHeight = dp2px(50);
    }

    /**
     * 根据手机的分辨率从px(像素)转成为dp
     */
    public static int px2dp(final float dpValue) {
        // Divides, so it turns px into dp: 150 px at density 3.0 gives 50. Adding 0.5 rounds
        // positive values to the nearest whole number.
        return (int) (dpValue / density + 0.5f);
    }

    public static int dp2px(final float dpValue) {
        // Example: 44 dp at density 2.75 is 121 + 0.5, truncated to 121.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从dp转成为px(像素)
     */
    public static int dip2px(final float ipValue) {
        return (int) (ipValue * ScreenUtils.density + 0.5f);
    }

    public static void setTitleBarHeight(View titleBar) {
        // The bar reaches up under the status bar, so its height is the status bar plus 44 dp.
        int barHeight = statusBarHeight + dp2px(44);
        final ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        if (lp == null)
            titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        else
            lp.height = barHeight;
        // Needed in both branches so the new height takes effect.
        titleBar.requestLayout();
    }
}
