/*
 * The ui_recycler_view layout's binding: mapBindings files the views into their slots, and the
 * constructor hands them to UiRecyclerViewBinding. No variables, so executeBindings only clears the
 * flags.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.ixtetec.device.R;

public class UiRecyclerViewBindingImpl extends UiRecyclerViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // refresh_view takes slot 1 and rv slot 2; the root RelativeLayout is slot 0 and becomes
        // the public root field.
        sViewsWithIds.put(R.id.refresh_view, 1);
        sViewsWithIds.put(R.id.rv, 2);
    }

    public UiRecyclerViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: root, refresh view, list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private UiRecyclerViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order is refreshView 1, root 0, rv 2.
        super(bindingComponent, root, 0
            , (com.ixtetec.framework.view.refresh.TDRefreshView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.support.v7.widget.RecyclerView) bindings[2]
        );
        // this.root is the RelativeLayout field from slot 0, while setRootTag gets the View
        // parameter of the same name; this clears the view's layout tag before the binding tag is
        // set.
        this.root.setTag(null);
        setRootTag(root);
        // Leaves the flags at 0x1 with a rebind queued.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // True for any id; nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never asks for a rebind, as no observable is registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clears the pending state read by hasPendingBindings.
            mDirtyFlags = 0;
        }
    }

    /**
     * Replaced with 0x1 by the constructor's invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
