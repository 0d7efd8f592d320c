/*
 * Stand-in for the wheelview library's WheelUtils (served by no registry here): dp to pixels.
 */
package com.wx.wheelview.util;

import android.content.Context;

public final class WheelUtils {

    private WheelUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
