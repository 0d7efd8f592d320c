/*
 * Concrete binding for the ixtetec_fragment_bluetooth_search layout. The public constructor walks
 * the inflated tree once with mapBindings, puts each view carrying a listed id into a numbered
 * slot, and passes the slots to the parent constructor as typed views. The layout has no variables
 * or observed fields, so only the dirty-flag cycle remains: invalidateAll sets the flag and
 * requests a rebind, executeBindings clears it, and hasPendingBindings reports whether it is set,
 * each under the instance lock.
 */
package com.ixtetec.device.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.ixtetec.device.R;

public class IxtetecFragmentBluetoothSearchBindingImpl extends IxtetecFragmentBluetoothSearchBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the ids
     * take slots 1 to 31.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts are resolved.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.head, 1);
        sViewsWithIds.put(R.id.bluetoothsearch_root, 2);
        sViewsWithIds.put(R.id.ll_steps, 3);
        sViewsWithIds.put(R.id.tv_step1, 4);
        sViewsWithIds.put(R.id.iv_step1, 5);
        sViewsWithIds.put(R.id.tv_step2, 6);
        sViewsWithIds.put(R.id.iv_step2, 7);
        sViewsWithIds.put(R.id.tv_step3, 8);
        sViewsWithIds.put(R.id.iv_step3, 9);
        sViewsWithIds.put(R.id.tv_step4, 10);
        sViewsWithIds.put(R.id.iv_step4, 11);
        sViewsWithIds.put(R.id.tv_step5, 12);
        sViewsWithIds.put(R.id.iv_step5, 13);
        sViewsWithIds.put(R.id.tv_step6, 14);
        sViewsWithIds.put(R.id.iv_step6, 15);
        sViewsWithIds.put(R.id.ll_step1, 16);
        sViewsWithIds.put(R.id.tv_device_name, 17);
        sViewsWithIds.put(R.id.iv_device_icon, 18);
        sViewsWithIds.put(R.id.checkbox_image, 19);
        sViewsWithIds.put(R.id.checkbox_text, 20);
        sViewsWithIds.put(R.id.ll_step2, 21);
        sViewsWithIds.put(R.id.iv_ami, 22);
        sViewsWithIds.put(R.id.ll_step3, 23);
        sViewsWithIds.put(R.id.bluetoothsearch_devices, 24);
        sViewsWithIds.put(R.id.ll_step4, 25);
        sViewsWithIds.put(R.id.link_progress_view, 26);
        sViewsWithIds.put(R.id.tv_bind_text, 27);
        sViewsWithIds.put(R.id.ll_step5, 28);
        sViewsWithIds.put(R.id.ll_step6, 29);
        sViewsWithIds.put(R.id.edit_alias, 30);
        sViewsWithIds.put(R.id.tv_next, 31);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootView;

    public IxtetecFragmentBluetoothSearchBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 32 is the root slot plus the 31 ids in sViewsWithIds, so adding an id needs both a new
        // entry and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private IxtetecFragmentBluetoothSearchBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot that sViewsWithIds gave that view's id; for example, slot 24
        // holds bluetoothsearch_devices and becomes the first argument, bluetoothsearchDevices.
        // The 0 means there are no observable fields.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[19]
            , (android.support.v7.widget.AppCompatTextView) bindings[20]
            , (android.widget.EditText) bindings[30]
            , (com.ixtetec.framework.view.UIHead) bindings[1]
            , (android.widget.ImageView) bindings[22]
            , (com.ixtetec.framework.view.NetworkImageView) bindings[18]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[15]
            , (com.ixtetec.framework.view.LinkProgressView) bindings[26]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            );
        this.rootView = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag; setRootTag then stores this binding on the root view so
        // that a later lookup from that view returns it.
        this.rootView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind, so hasPendingBindings is true
        // until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, and it stands for the whole layout because there are no
                // variables.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout has no variable ids, so nothing is stored and true is returned for every id
        // and value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered (field count 0), so no change ever invalidates the
        // binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under the lock keeps a concurrent invalidateAll from being lost; no
        // expressions remain to apply after the flags are cleared.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
