/*
 * The item_none layout's binding: mapBindings files the views into their slots, and the constructor
 * hands them to ItemNoneBinding. No variables, so executeBindings only clears the flags.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

/**
 * Binding of a bare FrameLayout root with no views found by id. The base constructor gets no
 * views, and mboundView0 keeps the root.
 */
public class ItemNoneBindingImpl extends ItemNoneBinding {

    /**
     * Both statics are null because there are no included layouts and no mapped ids, so only slot
     * 0 is filled.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ItemNoneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Length 1: the root's slot alone.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ItemNoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the tag mapBindings matched on before setRootTag records this binding on the
        // root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Raises the one flag and requests a rebind, so executeBindings runs later and only clears
        // it.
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
        // There are no variables to hold, so any id is reported as set and then ignored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so no change leads to a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * All bits are set when super() returns, then the value becomes 0x1 after invalidateAll in the
     * constructor.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
