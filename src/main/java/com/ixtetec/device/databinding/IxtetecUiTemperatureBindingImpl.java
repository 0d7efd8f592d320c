/*
 * The ixtetec_ui_temperature layout's binding: mapBindings files the views into their slots, and
 * the constructor hands them to IxtetecUiTemperatureBinding. No variables, so executeBindings only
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
 * Binds a RelativeLayout root and four views found by id. The root is passed up to the base
 * constructor along with them, so this class keeps no view field of its own.
 */
public class IxtetecUiTemperatureBindingImpl extends IxtetecUiTemperatureBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The ids take slots 1 to 4, and slot 0 stays for the root.
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.title_text, 2);
        sViewsWithIds.put(R.id.state_temperature_num, 3);
        sViewsWithIds.put(R.id.state_temperature_recently, 4);
    }

    public IxtetecUiTemperatureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the array length: the root plus four mapped slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private IxtetecUiTemperatureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the type of the view in its slot; a mismatch throws
        // ClassCastException during construction.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
        );
        // this.root names a field inherited from the base class, not the View parameter root. The
        // tag mapBindings matched on is cleared on the view that field holds.
        this.root.setTag(null);
        setRootTag(root);
        // Raises the single flag and asks for executeBindings to run later.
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
        // There are no variables, so any id is accepted and nothing is stored.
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
     * All bits are set right after super() returns, then the value becomes 0x1 once invalidateAll
     * runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
