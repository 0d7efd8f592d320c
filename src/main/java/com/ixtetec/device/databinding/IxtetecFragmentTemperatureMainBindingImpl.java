/*
 * Locates the temperature screen's views and hands them to the parent binding. Ids map to slots 1
 * through 9, mapBindings fills a ten-slot array from the root, and the private constructor casts
 * the slots into the superclass fields in parameter order. Slot 0 holds the ConstraintLayout root,
 * which is found by its tag and then has that tag cleared. With no variables or observed fields,
 * rebinding only resets one dirty flag.
 */
package com.ixtetec.device.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixtetec.device.R;

public class IxtetecFragmentTemperatureMainBindingImpl extends IxtetecFragmentTemperatureMainBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.include_line, 1);
        sViewsWithIds.put(R.id.ui_head, 2);
        sViewsWithIds.put(R.id.tv_temperature, 3);
        sViewsWithIds.put(R.id.tv_recently, 4);
        sViewsWithIds.put(R.id.tv_max_temperature_title, 5);
        sViewsWithIds.put(R.id.tv_min_temperature_title, 6);
        sViewsWithIds.put(R.id.tv_max_temperature, 7);
        sViewsWithIds.put(R.id.tv_min_temperature, 8);
        sViewsWithIds.put(R.id.view_pager, 9);
    }

    public IxtetecFragmentTemperatureMainBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots hold the root in slot 0 plus the views up to view_pager, the highest mapped
        // slot, 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private IxtetecFragmentTemperatureMainBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, tv_max_temperature maps to slot 7, and slot 7 is cast to TextView as the
        // second view argument, which fills tvMaxTemperature.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (com.ixtetec.framework.view.UIHead) bindings[2]
            , (com.ixtetec.framework.view.TDViewPager) bindings[9]
            );
        // The cast requires the layout's top element to be a ConstraintLayout.
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the single dirty bit under the lock and schedules a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Clears the flag under the lock; there are no views or values to update.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Root view from slot 0, held here so its tag can be cleared; Java allows this final field to
     * be assigned in the constructor even though it is declared at the end.
     */
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
}
