/*
 * Extends BaseUIView with a BaseViewModel reference, so views built on it can read and observe
 * that ViewModel's data. The activity, fragment and binding go to BaseUIView unchanged, and the
 * ViewModel is kept in mViewModel.
 */
package com.ixtetec.framework.base;

import android.databinding.ViewDataBinding;

import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.base.baseviewmodel.BaseViewModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 持有BaseViewModel的BaseUIView类型（可以使用观察者模式）
 * @param <B> 界面绑定类
 */
public abstract class BaseLiveDataUIView<B extends ViewDataBinding> extends BaseUIView<B> {
    /**
     * viewModel绑定实例
     */
    protected BaseViewModel mViewModel;

    /**
     * 构造函数
     * @param activity 所属activity
     * @param fragment 所属fragment
     * @param binding 布局管理器
     * @param viewModel 绑定的viewModel
     */
    public BaseLiveDataUIView(@NotNull BaseActivity<?> activity, @NotNull BaseFragment fragment, @Nullable B binding, @NotNull BaseViewModel viewModel) {
        super(activity, fragment, binding);
        mViewModel = viewModel;
    }
}
