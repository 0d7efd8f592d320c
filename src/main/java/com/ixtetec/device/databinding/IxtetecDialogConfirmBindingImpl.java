/*
 * Concrete binding for the confirm dialog: it maps a LinearLayout root, the title and content
 * TextViews, and an included bottom binding, and it carries that child along with it.
 * Invalidation, pending checks, the lifecycle owner and rebinding all pass from this binding to
 * the child. A change the child reports marks flag 0x1, and executeBindings clears every flag
 * before rebinding the child.
 */
package com.ixtetec.device.databinding;

import com.ixtetec.device.BR;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.arch.lifecycle.LifecycleOwner;

import com.ixtetec.device.R;

public class IxtetecDialogConfirmBindingImpl extends IxtetecDialogConfirmBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: the root at index 0 includes ui_dialog_bottom, whose binding lands at index
        // 1, and the title and content views take 2 and 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"ui_dialog_bottom"},
            new int[] {1},
            new int[] {com.ixtetec.device.R.layout.ui_dialog_bottom});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dialog_confirm_title, 2);
        sViewsWithIds.put(R.id.dialog_confirm_content, 3);
    }
    // views
    @NonNull
    public final LinearLayout rootLayout;

    public IxtetecDialogConfirmBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public IxtetecDialogConfirmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, id 0, is the bottom binding; the array order passes content (3) before
        // title (2) to match the super constructor's parameters.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (com.ixtetec.device.databinding.UiDialogBottomBinding) bindings[1]
            );
        // Registers the child under local field 0, so its changes reach onFieldChange as case 0.
        setContainedBinding(this.bottomBinding);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidate flag; 0x1 is kept for changes from the child.
                dirtyFlags = 0x2L;
        }
        bottomBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A clean parent still reports pending work when the child has any.
        if (bottomBinding.hasPendingBindings()) {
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
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        bottomBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBottomBinding((com.ixtetec.device.databinding.UiDialogBottomBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true only when the flag was set, telling the caller that the change counts.
     */
    public final boolean onChangeBottomBinding(UiDialogBottomBinding bottomBinding, int fieldId) {
        // Only a change to the BR.dialogBottom field sets flag 0x1; any other field id
        // is ignored.
        if (fieldId == BR.dialogBottom) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
        // The child rebinds after this binding's flags are cleared, whether or not flag 0x1 was
        // set.
        executeBindingsOn(bottomBinding);
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bottomBinding
        flag 1 (0x2L): null
    flag mapping end*/
}
