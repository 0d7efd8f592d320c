/*
 * Concrete binding for dialog_sport_setting_distance that looks up its four id-bearing views once
 * through mapBindings and passes them to the parent constructor. Each view id is tied to a fixed
 * array slot in the static table, and slot 0 holds the root LinearLayout. With no variables or
 * observed fields, only the dirty flags change: the constructor marks them, hasPendingBindings
 * reads them and executeBindings clears them.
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

public class DialogSportSettingDistanceBindingImpl extends DialogSportSettingDistanceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots: 1 layoutEdit, 2 etDistance, 3 tvError, 4 btnSure; the private constructor's casts
        // depend on these numbers.
        sViewsWithIds.put(R.id.layout_edit, 1);
        sViewsWithIds.put(R.id.et_distance, 2);
        sViewsWithIds.put(R.id.tv_error, 3);
        sViewsWithIds.put(R.id.btn_sure, 4);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public DialogSportSettingDistanceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the array size: the root in slot 0 plus four mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private DialogSportSettingDistanceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent takes btnSure, etDistance, layoutEdit and tvError in that order, so the casts
        // read slots 4, 2, 1 and 3.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[4]
                , (android.widget.EditText) bindings[2]
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.TextView) bindings[3]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Value 1 stays pending until executeBindings resets it to 0.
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
        // Returns true for any id without storing anything.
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
        // Reading and zeroing share one lock, so a concurrent invalidateAll cannot be lost between
        // the two steps.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits set at first; the constructor's invalidateAll then overwrites this with 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
