/*
 * View holder that keeps a layout's binding and the AdapterItem now bound into it, set and cleared
 * by BaseItem.
 */
package app.ui.adapter2;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final ViewDataBinding binding;

    public AdapterItem boundItem = null;

    public ItemViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
