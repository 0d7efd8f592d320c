/*
 * The fragment_sport_setting layout's binding: mapBindings files the views into their slots, and
 * the constructor hands them to FragmentSportSettingBinding. No variables, so executeBindings only
 * clears the flags.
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
 * Fills FragmentSportSettingBinding from a LinearLayout root whose twelve id'd views are found
 * once, at construction. It has no variables or observed fields, so nothing is ever bound into
 * these views.
 */
public class FragmentSportSettingBindingImpl extends FragmentSportSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers follow the views' order in the layout. They start at 1 because slot 0 holds
        // the root, and the private constructor reads these same numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_title, 1);
        sViewsWithIds.put(R.id.iv_image, 2);
        sViewsWithIds.put(R.id.btn_target, 3);
        sViewsWithIds.put(R.id.tv_outdoor_target, 4);
        sViewsWithIds.put(R.id.btn_run_interval, 5);
        sViewsWithIds.put(R.id.tv_outdoor_remind_interval, 6);
        sViewsWithIds.put(R.id.btn_free_target, 7);
        sViewsWithIds.put(R.id.tv_free_target, 8);
        sViewsWithIds.put(R.id.btn_free_interval, 9);
        sViewsWithIds.put(R.id.tv_free_remind_interval, 10);
        sViewsWithIds.put(R.id.btn_steps_target, 11);
        sViewsWithIds.put(R.id.tv_steps_target, 12);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentSportSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 13 is the twelve id'd views plus the root slot. A smaller count would make
        // bindings[12] fail.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private FragmentSportSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The super constructor wants the views in field-name order, so the slots are read out of
        // order. For example, bindings[9], mapped from btn_free_interval, goes first to
        // btnFreeInterval, and bindings[7] goes next to btnFreeTarget.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[3]
            , (com.ixtetec.framework.view.NetworkImageView) bindings[2]
            , (com.ixtetec.framework.view.UIHead) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[12]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag, which mapBindings has already read.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil.getBinding(root) can find it
        // later.
        setRootTag(root);
        // Starts with one pending rebind. Since executeBindings only clears the flag, this rebind
        // writes nothing.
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
        // Returns true for every id and keeps no value, as the layout declares no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * The all-ones value lasts only until the constructor body calls invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
