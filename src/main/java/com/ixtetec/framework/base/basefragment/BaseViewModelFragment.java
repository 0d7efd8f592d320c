/*
 * Pairs a data-binding fragment with a view model whose class is read from the subclass's generic
 * arguments in onCreate. onCreateView then passes the fragment arguments to that model and
 * observes its finish flag, so a model can close its page by posting true. onCreate must therefore
 * run before onCreateView, and the fragment lifecycle calls them in that order.
 */
package com.ixtetec.framework.base.basefragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetec.framework.base.baseviewmodel.BaseViewModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 集合了DataBinding和ViewModel的Fragment
 */

public abstract class BaseViewModelFragment<B extends ViewDataBinding, VM extends BaseViewModel>
        extends BaseDataBindingFragment<B> {

    protected VM mViewModel;


    @Override
    protected boolean isRegisterEventBus() {
        // The event bus is off by default here, so these fragments neither register nor
        // unregister.
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ViewModel反射
        Class<?> cls = getClass();
        while (mViewModel == null && cls != null) {
            Type type = cls.getGenericSuperclass();
            cls = cls.getSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            // Example: for a subclass declared with <MyBinding, MyViewModel>, the binding argument
            // fails the ViewModel check and the second argument creates the model;
            // NewInstanceFactory needs a public no-argument constructor.
            for (Type t : ((ParameterizedType) type).getActualTypeArguments()) {
                if (!(t instanceof Class)) {
                    continue;
                }
                Class<?> c = (Class<?>) t;
                if (ViewModel.class.isAssignableFrom(c)) {
                    mViewModel = (VM) new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get((Class<? extends ViewModel>) c);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View resultView = super.onCreateView(inflater, container, savedInstanceState);

        //ViewModel获取Bundle
        mViewModel.setBundle(getArguments());

        //监听finish操作
        mViewModel.getFinish().removeObservers(this);
        mViewModel.getFinish().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    finish();
                }
            }
        });

        return resultView;
    }
}
