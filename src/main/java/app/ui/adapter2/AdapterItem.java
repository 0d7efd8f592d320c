/*
 * Contract for one RecyclerView row: the item gives its view type and layout, builds its own
 * holder, binds into a holder, and is told when it unbinds, attaches or detaches.
 */
package app.ui.adapter2;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

public interface AdapterItem {

    int getViewType();

    int getLayoutId();

    ItemViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindItem(@NonNull ItemViewHolder holder, int position);

    void bindItem(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads);

    void unbind();

    void onAttached();

    void onDetached();


    /**
     * When true, ItemAdapter ignores clicks on the item and consumes its long clicks.
     */
    boolean isLocked();


    interface ItemListener {
        void onItemClick(AdapterItem item);

        boolean onItemLongClick(AdapterItem item);
    }

}
