/*
 * A click listener that drops clicks arriving within 500 ms of the last accepted one. The
 * timestamp is static, so one accepted click blocks every instance.
 */
package com.ixtetec.device.view.ui;

import android.view.View;

public abstract class IxtetecOnMultiClickListener implements View.OnClickListener {
	private static final int MIN_CLICK_DELAY_TIME = 500;
	private static long lastClickTime = 0;

	public abstract void onMultiClick(View v);

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		if (Math.abs(currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onMultiClick(v);
		}
	}
}
