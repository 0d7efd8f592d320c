/*
 * Color helpers. createColorStateList maps view states to four colors. interpolateColor blends
 * linearly, channel by channel, along a list of colors set at equal spacing.
 */
package com.ixtetec.framework.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * <p>Description: 色彩相关的程序实用工具</p>
 */
public class ColorUtil {

    public static ColorStateList createColorStateList(int normal, int pressed, int checked, int unable) {
        int[] colors = new int[]{pressed, checked, normal, unable, normal};
        int[][] states = new int[5][];
        // ColorStateList uses the first matching state set, so this order counts: pressed wins,
        // then selected and enabled, then plain enabled. The window_focused entry gives unable to
        // disabled views, and the empty set falls back to normal.
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_window_focused};
        states[4] = new int[]{};
        return new ColorStateList(states, colors);
    }

    public static int interpolateColor(int[] colors, float fraction) {
        if (colors != null && colors.length >= 1) {
            if (colors.length < 2)
                return colors[0];

            // Each pair of neighbors spans an equal share of 100; with 3 colors, 50.
            float itemPercent = 100f / (colors.length - 1);

            // Truncated to a whole percent in 0..100, so 0.756 becomes 75.
            fraction = Math.max(0, Math.min((int) (fraction * 100), 100));

            // Example with 3 colors: 75 / 50 gives segment 1 with 25 left over, so the result is
            // halfway from colors[1] to colors[2]. At 100 the index is clamped to 1, and the
            // leftover 50 gives exactly colors[2].
            int firstIndex = Math.min((int) (fraction / itemPercent), colors.length - 2);
            int secondIndex = firstIndex + 1;

            float percent = fraction - firstIndex * itemPercent;

            int firstA = Color.alpha(colors[firstIndex]);
            int firstR = Color.red(colors[firstIndex]);
            int firstG = Color.green(colors[firstIndex]);
            int firstB = Color.blue(colors[firstIndex]);

            int secondA = Color.alpha(colors[secondIndex]);
            int secondR = Color.red(colors[secondIndex]);
            int secondG = Color.green(colors[secondIndex]);
            int secondB = Color.blue(colors[secondIndex]);

            int a = (int) (firstA + (secondA - firstA) * percent / itemPercent);
            int r = (int) (firstR + (secondR - firstR) * percent / itemPercent);
            int g = (int) (firstG + (secondG - firstG) * percent / itemPercent);
            int b = (int) (firstB + (secondB - firstB) * percent / itemPercent);

            return Color.argb(a, r, g, b);
        }

        // Reached when colors is null or empty.
        return Color.WHITE;
    }
}
