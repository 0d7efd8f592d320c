package app.ui.listener;

import android.view.View;

/**
 * Ignores clicks that arrive within 500 ms of the previously handled one.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // abs() also lets a click through when the clock has moved back by 500 ms or more.
        if (Math.abs(currentTime - lastClickTime) >= 500) {
            lastClickTime = currentTime;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View view);
}
