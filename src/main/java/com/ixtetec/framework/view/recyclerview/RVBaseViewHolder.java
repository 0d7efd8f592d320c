/*
 * Holds an inflated data binding for one row and remembers which cell is currently bound to it.
 */
package com.ixtetec.framework.view.recyclerview;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class RVBaseViewHolder extends RecyclerView.ViewHolder {
    public final ViewDataBinding itemBinding;
    public ICell lastCell = null;

    public RVBaseViewHolder(ViewDataBinding itemBinding) {
        super(itemBinding.getRoot());
        this.itemBinding = itemBinding;
    }

}
