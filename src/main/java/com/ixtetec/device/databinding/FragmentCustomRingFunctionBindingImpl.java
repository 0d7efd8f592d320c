/*
 * The fragment_custom_ring_function layout's binding: mapBindings files the views into their slots,
 * and the constructor hands them to FragmentCustomRingFunctionBinding. No variables, so
 * executeBindings only clears the flags.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.ixtetec.device.R;

/**
 * Binds a layout with a LinearLayout root, a UIHead and a RecyclerView. The views are found once,
 * in the public constructor, and nothing is ever bound into them.
 */
public class FragmentCustomRingFunctionBindingImpl extends FragmentCustomRingFunctionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Gives each view id its slot in the array that mapBindings returns: layout_title goes to
        // slot 1 and rv to slot 2. Slot 0 holds the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_title, 1);
        sViewsWithIds.put(R.id.rv, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentCustomRingFunctionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the array size: the root slot plus two id'd views. A smaller count would put
        // bindings[2] out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private FragmentCustomRingFunctionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ixtetec.framework.view.UIHead) bindings[1]
            , (android.support.v7.widget.RecyclerView) bindings[2]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and asks for a rebind, so hasPendingBindings answers true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock makes a flag written on one thread visible to hasPendingBindings and
        // executeBindings on another.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to write into views, so a rebind only clears the flags.
            mDirtyFlags = 0;
        }
    }

    /**
     * This initializer runs as soon as the super constructor returns, before the constructor body,
     * so invalidateAll's 0x1 replaces it at once.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
