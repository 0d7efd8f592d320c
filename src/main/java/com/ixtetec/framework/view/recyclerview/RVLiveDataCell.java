/*
 * Provides a cell base that ties LiveData observers to the bound state instead of using EventBus.
 * Subclasses fill mObservers; each bind asks the view model for a LiveData per observer and
 * observes it with the fragment lifecycle. Release, which RVBaseCell also triggers before every
 * rebind, detaches those observers and hands the LiveData back to the view model.
 */
package com.ixtetec.framework.view.recyclerview;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.databinding.ViewDataBinding;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.ixtetec.framework.base.BaseActivity;
import com.ixtetec.framework.base.BaseModelData;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.base.baseviewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class RVLiveDataCell<T, B extends ViewDataBinding> extends RVBaseCell<T, B> {
    protected BaseActivity<?> mContext;
    protected BaseFragment mOwner;
    protected BaseViewModel mViewModel;
    protected boolean mIsInit;
    /**
     * Must be filled before binding; observers added later are not attached until the next bind.
     */
    protected List<BaseModelData.ModelDataObserver<? extends BaseModelData>> mObservers = new ArrayList<>();
    /**
     * Maps each active observer to the LiveData it watches so releaseResource can undo exactly
     * what the last bind set up.
     */
    private final Map<Observer<? extends BaseModelData>, LiveData<? extends BaseModelData>> mLiveData = new HashMap<>();

    public RVLiveDataCell(@NotNull BaseActivity<?> context, @NotNull BaseFragment owner, @NotNull BaseViewModel viewModel, T data) {
        super(data);
        mContext = context;
        mOwner = owner;
        mViewModel = viewModel;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RVBaseViewHolder holder, int position) {
        // mIsInit is false only for the duration of a bind, so observer callbacks that fire during
        // binding can tell they are part of setup.
        mIsInit = false;
        super.onBindViewHolder(holder, position);
        mIsInit = true;
    }

    @Override
    public void onBindViewHolder(@NonNull RVBaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        mIsInit = false;
        super.onBindViewHolder(holder, position, payloads);
        mIsInit = true;
    }

    @Override
    @CallSuper
    protected void onRvBaseCellBind(@NonNull RVBaseViewHolder holder, int position) {
        // Each observer's aClass and dataId select the LiveData to create, and its lifecycle
        // follows mOwner, the fragment.
        for (BaseModelData.ModelDataObserver modelDataObserver : mObservers) {
            LiveData liveData = mViewModel.createLiveData(modelDataObserver.aClass, modelDataObserver.dataId);
            liveData.observe(mOwner, modelDataObserver);
            mLiveData.put(modelDataObserver, liveData);
        }
    }

    @Override
    @CallSuper
    public void releaseResource() {
        // The super call runs first, then each recorded observer is removed from its LiveData.
        super.releaseResource();
        for (Observer observer : mLiveData.keySet()) {
            LiveData liveData = mLiveData.get(observer);

            if (liveData == null) {
                continue;
            }

            liveData.removeObserver(observer);
            // The LiveData is also handed back to the view model, so each bind's createLiveData is
            // matched by one removal.
            mViewModel.removeLiveData(liveData);
        }
        // Clearing the map stops a later release from removing the same observers twice.
        mLiveData.clear();
    }
}
