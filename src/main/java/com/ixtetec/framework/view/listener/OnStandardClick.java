/*
 * A click listener base that calls click only if at least 500 ms have passed since this instance
 * last did, so double taps are dropped.
 */
package com.ixtetec.framework.view.listener;

import android.view.View;

public abstract class OnStandardClick implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 500;

    private long lastClickTime = 0;

    public abstract void click(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Math.abs also lets a click through if the clock jumped back by 500 ms or more.
        if (Math.abs(currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            click(v);
        }
    }
}
