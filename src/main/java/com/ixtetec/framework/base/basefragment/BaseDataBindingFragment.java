/*
 * Inflates a data-binding layout chosen by the subclass, keeps both the binding and its root view,
 * and then calls a hook so subclasses can set up widgets before the root goes back to the fragment
 * system.
 */
package com.ixtetec.framework.base.basefragment;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 封装的DataBinding Fragment基类
 */

public abstract class BaseDataBindingFragment<B extends ViewDataBinding> extends BaseFragment {

    @LayoutRes
    protected abstract int getLayoutId();

    protected B mBinding;//布局绑定实体

    protected void onViewInit(@Nullable Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //DataBinding初始化,View返回了DataBinding的根目录，即起初的根目录。所以这里无需setContentView
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), null, false);
        // Stored in the inherited mView so BaseFragment code and subclasses work with the same
        // root.
        mView = mBinding.getRoot();
        //UI初始化
        onViewInit(savedInstanceState);
        return mView;
    }



}
