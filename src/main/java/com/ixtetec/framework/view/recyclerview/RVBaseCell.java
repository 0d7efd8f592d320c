/*
 * Provides the base for list cells that own their data and, while bound, the holder's data
 * binding. Binding links a cell and a holder in both directions through mHolder and
 * holder.lastCell, and releases whichever cell held that holder before. By default a bound cell is
 * registered with EventBus, and releaseResource undoes the registration together with the holder
 * link. Subclasses supply the layout and fill views in onRvBaseCellBind.
 */
package com.ixtetec.framework.view.recyclerview;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixtetec.framework.event.Event;
import com.ixtetec.framework.event.EventBusUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * 默认订阅EventBus事件
 * @param <T> 数据类型
 * @param <B> 绑定类型
 */
public abstract class RVBaseCell<T, B extends ViewDataBinding> implements ICell {
    protected final String TAG = getClass().getSimpleName();

    protected T mData;
    protected B mBinding;
    protected RVBaseViewHolder mHolder = null;

    public RVBaseCell(@NotNull T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    @Override
    public int getViewType() {
        // The view type is the layout id, so all cells sharing a layout share one holder pool.
        return getLayoutId();
    }
    /**
     * 是否注册EventBus
     * {@link #receiveEvent(Event)}处理事件
     */
    protected boolean isRegisterEventBus() { return true; }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()),
                getLayoutId(), viewGroup, false);
        return new RVBaseViewHolder(binding);
    }

    @Override
    @CallSuper
    public void onBindViewHolder(@NonNull RVBaseViewHolder holder, int position) {
        // A recycled holder may still point at a different cell; releasing that cell clears its
        // binding and EventBus registration so it stops touching the reused views.
        if (holder.lastCell != null && holder.lastCell != this) {
            holder.lastCell.releaseResource();
        }
        // 已绑定到该holder时不重复绑定
        if (holder.lastCell != this) {
            // This drops any holder this cell was previously bound to, so one cell is never linked
            // to two holders at once.
            releaseResource();
            holder.lastCell = this;
            mHolder = holder;
            // The cast is unchecked; B has to match the binding class generated for getLayoutId.
            mBinding = (B) holder.itemBinding;

            // onRvBaseCellBind runs only with non-null data and a binding, so subclasses can use
            // both without null checks.
            if (mData != null && mBinding != null) {
                onRvBaseCellBind(holder, position);
            }

            // Registration happens on each new binding, and releaseResource unregisters, so
            // pairing the two keeps registration tied to being bound.
            if (isRegisterEventBus()) {
                EventBusUtil.register(this);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RVBaseViewHolder holder, int position, @NonNull List<Object> payloads) { }

    @Override
    @CallSuper
    public void releaseResource() {
        if (isRegisterEventBus()) {
            EventBusUtil.unregister(this);
        }
        mBinding = null;
        if (mHolder != null) {
            // Clearing the holder's back link stops attach and detach events from reaching this
            // cell after release.
            mHolder.lastCell = null;
            mHolder = null;
        }
    }

    @Override
    public void onViewAttachedToWindow() { }

    @Override
    public void onViewDetachedFromWindow() { }

    // methods used in adapter
    @Override
    public boolean onItemClick() { return false; }

    @Override
    public boolean onItemLongClick() { return false; }

    protected void onRvBaseCellBind(@NonNull RVBaseViewHolder holder, int position) { }

    @Override
    public boolean areItemsTheSame(ICell cell) {
        if (this == cell) return true;
        if (cell.getLayoutId() != this.getLayoutId()) return false;
        if (mData == null) return false;
        // This casts to RVBaseCell, so a cell compared here must be an RVBaseCell with the same
        // layout id.
        if (!mData.equals(((RVBaseCell)cell).mData)) return false;
        return true;
    }

    @Override
    public boolean areContentsTheSame(ICell cell) {
        return true;
    }

    @Override
    public Object getChangePayload(ICell cell) {
        return null;
    }

    /**
     * Delivered on the main thread, and only while the cell is registered, meaning bound when
     * isRegisterEventBus is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(Event event) { }
}
