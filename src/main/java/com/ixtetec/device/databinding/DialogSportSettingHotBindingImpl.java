/*
 * Concrete binding for dialog_sport_setting_hot that resolves its four id-bearing views once via
 * mapBindings and passes them up to the parent constructor. The static table gives each view id a
 * fixed slot in the result array, and slot 0 holds the root LinearLayout. No variables or observed
 * fields exist here, so the remaining logic only sets, tests and clears the dirty flags that mark
 * a pending rebind.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetec.device.R;

public class DialogSportSettingHotBindingImpl extends DialogSportSettingHotBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots: 1 layoutEdit, 2 etHot, 3 tvError, 4 btnSure; the private constructor's casts rely
        // on these numbers.
        sViewsWithIds.put(R.id.layout_edit, 1);
        sViewsWithIds.put(R.id.et_hot, 2);
        sViewsWithIds.put(R.id.tv_error, 3);
        sViewsWithIds.put(R.id.btn_sure, 4);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public DialogSportSettingHotBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the array size: the root in slot 0 plus four mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private DialogSportSettingHotBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order btnSure, etHot, layoutEdit, tvError means the casts read slots 4, 2, 1,
        // 3.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[4]
                , (android.widget.EditText) bindings[2]
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.TextView) bindings[3]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tag is cleared first so that setRootTag can record this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Value 1 keeps hasPendingBindings true until executeBindings zeroes it.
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
        // Any variable id is reported as set, though nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
            }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Holding one lock for both the read and the reset keeps a concurrent invalidateAll from
        // being lost between them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /**
     * Every bit starts set; the constructor's invalidateAll then replaces the value with 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
