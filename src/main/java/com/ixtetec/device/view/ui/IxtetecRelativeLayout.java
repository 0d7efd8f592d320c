/*
 * Base for code-built item views. It keeps the hosting activity and fragment, and registers a
 * one-shot global layout listener that calls the overridable onGlobalLayout hook after the first
 * layout pass.
 */
package com.ixtetec.device.view.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixtetec.framework.base.basefragment.BaseFragment;

/**
 * UI基类
 */
public abstract class IxtetecRelativeLayout extends RelativeLayout {

	protected final String TAG = "======" + this.getClass().getSimpleName();
	protected FragmentActivity mContext;//Activity 上下文
	protected View mView;//当前UI布局
	protected BaseFragment mOwner;//当前 UI所在的Fragment

	public IxtetecRelativeLayout(FragmentActivity context, BaseFragment owner) {
		super(context);
		mContext = context;
		mOwner = owner;
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				IxtetecRelativeLayout.this.onGlobalLayout();
				// Removing itself makes the hook run once, on the first layout, not on every later
				// layout change.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	protected void onGlobalLayout(){}
}
