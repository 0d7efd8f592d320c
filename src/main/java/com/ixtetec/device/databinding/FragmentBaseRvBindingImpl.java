/*
 * Binds a fragment layout whose root includes a nested recycler-view binding and two frame
 * containers, and keeps the nested binding in step with the outer one. Invalidation, the
 * pending-binding check, the lifecycle owner and execution are each passed on to the included
 * binding. The outer dirty flags only track whether a rebind is due.
 */
package com.ixtetec.device.databinding;

import com.ixtetec.device.BR;

import android.util.SparseIntArray;
import android.view.View;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.databinding.ViewDataBinding;

import com.ixtetec.device.R;

public class FragmentBaseRvBindingImpl extends FragmentBaseRvBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // There are four slots: the root at 0, the included ui_recycler_view layout at 1 (attached
        // under slot 0), and the two containers at 2 and 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0
            , new String[] {"ui_recycler_view"}
            , new int[] {1}
            , new int[] {R.layout.ui_recycler_view});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_bottom_container, 2);
        sViewsWithIds.put(R.id.fl_toolbar_container, 3);
    }

    public FragmentBaseRvBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public FragmentBaseRvBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 lets the included binding be observed as field 0, which
        // onFieldChange routes to onChangeUiRecyclerView.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (com.ixtetec.device.databinding.UiRecyclerViewBinding) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // Registers the included binding as contained by this one so that their rebinding is
        // coordinated.
        setContainedBinding(this.refreshView);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full invalidation. Bit 0x1 is set separately, when the included
                // binding reports a change to all of its fields.
                mDirtyFlags = 0x2L;
        }
        refreshView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here, even when the outer flags
        // are zero.
        if (refreshView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        refreshView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUiRecyclerView((com.ixtetec.device.databinding.UiRecyclerViewBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeUiRecyclerView(com.ixtetec.device.databinding.UiRecyclerViewBinding UiRecyclerView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The outer flags are cleared first, then the included binding runs its own pending
        // bindings.
        executeBindingsOn(refreshView);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
