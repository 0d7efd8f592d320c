/*
 * Concrete step-attitude page binding that binds no variables: the constructor fills a 21-slot
 * array of views, passes slots 2 to 20 to the parent in its parameter order, keeps slots 0 and 1
 * itself, and marks itself dirty. The three lifecycle overrides share one dirty flag:
 * invalidateAll sets it before requesting a rebind, hasPendingBindings reads it, and
 * executeBindings clears it.
 */
package com.ixtetec.device.databinding;

import android.view.View;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.databinding.ViewDataBinding;

import com.ixtetec.device.R;

public class IxtetecUiStepAttitudePageBindingImpl extends IxtetecUiStepAttitudePageBinding  {

    @Nullable
    public static ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ids map to slots 2 through 20; slots 0 and 1 have no id entry and hold the ScrollView
        // and LinearLayout the constructor keeps as mboundView0 and mboundView1.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ly_top_root, 2);
        sViewsWithIds.put(R.id.tx_top_title, 3);
        sViewsWithIds.put(R.id.tx_top_num, 4);
        sViewsWithIds.put(R.id.tx_top_unit, 5);
        sViewsWithIds.put(R.id.tx_top_state, 6);
        sViewsWithIds.put(R.id.ly_top_root1, 7);
        sViewsWithIds.put(R.id.chart_top, 8);
        sViewsWithIds.put(R.id.tv_loading, 9);
        sViewsWithIds.put(R.id.tv_nodata, 10);
        sViewsWithIds.put(R.id.ly_top_root2, 11);
        sViewsWithIds.put(R.id.tx_step_type1, 12);
        sViewsWithIds.put(R.id.tx_step_type2, 13);
        sViewsWithIds.put(R.id.speed_unit, 14);
        sViewsWithIds.put(R.id.tx_step_type3, 15);
        sViewsWithIds.put(R.id.tx_proposal_title, 16);
        sViewsWithIds.put(R.id.tx_proposal, 17);
        sViewsWithIds.put(R.id.tx_desc_title, 18);
        sViewsWithIds.put(R.id.tx_desc, 19);
        sViewsWithIds.put(R.id.iv_desc, 20);
    }
    // views
    @NonNull
    public final android.widget.ScrollView mboundView0;
    @NonNull
    public final android.widget.LinearLayout mboundView1;

    public IxtetecUiStepAttitudePageBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots cover indexes 0 to 20, one more than the highest slot in the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    public IxtetecUiStepAttitudePageBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the superclass parameters, so chart_top (slot 8, a IxtetecLineChart)
        // comes first. If the layout changes a view's class without the matching cast,
        // construction fails.
        super(bindingComponent, root, 0
            , (com.ixtetec.device.view.ui.IxtetecLineChart) bindings[8]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        // The root ScrollView and the LinearLayout are kept in this class rather than the parent,
        // and each tag is cleared once mapping has used it.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flag is only ever compared with zero, so 1 is enough to mark a pending
                // rebind.
                mDirtyFlags = 0x1L;
        }
        // Asks the data binding framework to schedule executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings runs, since the field starts as all
            // ones and the constructor sets it to 1.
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With nothing to bind, executing only clears the flag; every read and write of the
            // flag holds this object's lock.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
