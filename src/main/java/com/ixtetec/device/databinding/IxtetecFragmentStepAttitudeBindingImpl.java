/*
 * Finds the step attitude screen's views and wires them into the parent binding's fields. The id
 * table gives each view a slot from 1 to 8, mapBindings fills a nine-slot array from the root, and
 * the private constructor casts each slot to its field type. Slot 0, the root LinearLayout, is
 * found by its tag. No data is bound, so the remaining methods only maintain a single dirty flag
 * that a rebind clears.
 */
package com.ixtetec.device.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixtetec.device.R;

public class IxtetecFragmentStepAttitudeBindingImpl extends IxtetecFragmentStepAttitudeBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.head, 1);
        sViewsWithIds.put(R.id.ctrl_scroll, 2);
        sViewsWithIds.put(R.id.ctrl_layout, 3);
        sViewsWithIds.put(R.id.rl_date_root, 4);
        sViewsWithIds.put(R.id.iv_left, 5);
        sViewsWithIds.put(R.id.iv_right, 6);
        sViewsWithIds.put(R.id.tv_date, 7);
        sViewsWithIds.put(R.id.viewpager, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public IxtetecFragmentStepAttitudeBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots cover the root in slot 0 plus the eight ids mapped above, whose highest slot
        // is 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private IxtetecFragmentStepAttitudeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are listed in the superclass constructor's parameter order, not in slot order. For
        // example, slot 3 comes first and becomes ctrlLayout as a CursorLinearLayout.
        super(bindingComponent, root, 0
            , (com.ixtetec.framework.view.CursorLinearLayout) bindings[3]
            , (android.widget.HorizontalScrollView) bindings[2]
            , (com.ixtetec.framework.view.UIHead) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (com.ixtetec.framework.view.TDViewPager) bindings[8]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag used to find the root, the only view here that the id table does not
        // cover.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag value with the single dirty bit and schedules the
        // first rebind.
        invalidateAll();
    }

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

    /**
     * Stores nothing for any id and always returns true.
     */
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
     * Only resets the dirty flag under the lock, which makes hasPendingBindings report false.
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
}
