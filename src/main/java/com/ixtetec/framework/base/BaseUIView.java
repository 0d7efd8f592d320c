/*
 * Base of a reusable piece of a page (e.g. UIRecyclerView): it keeps the hosting activity, the
 * fragment that owns it (the LifecycleOwner its observers use) and its data binding. A null
 * binding is inflated from getLayoutId(), unattached, for the caller to add to a parent.
 */
package com.ixtetec.framework.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;

import com.ixtetec.framework.base.basefragment.BaseFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 页面中的UI部件基类
 * @param <B> 界面绑定类
 */
public abstract class BaseUIView<B extends ViewDataBinding> {
    /**
     * 所属activity
     */
    protected BaseActivity<?> mContext;
    /**
     * 所属fragment
     */
    protected BaseFragment mOwner;
    /**
     * 界面绑定实例
     */
    protected B mBinding;

    public BaseUIView(@NotNull BaseActivity<?> activity, @NotNull BaseFragment fragment, @Nullable B binding) {
        mContext = activity;
        mOwner = fragment;
        mBinding = binding != null ? binding
                : DataBindingUtil.<B>inflate(LayoutInflater.from(activity), getLayoutId(), null, false);
    }

    /**
     * 布局id, used only when no binding is passed in
     */
    protected abstract int getLayoutId();
}
