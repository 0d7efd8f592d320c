/*
 * Base adapter for RecyclerView lists. It lays out header views first, then either the data rows
 * or a single placeholder row, then footer views, and converts between adapter and data positions
 * by subtracting the header count. Headers, footers and the placeholder get view types in reserved
 * ranges, so creation and binding can route each row. Subclasses supply data layouts and binding
 * through getLayoutId and convert. Edits go through insertAll, removeItems and replaceAll, which
 * notify RecyclerView before changing the list and use pendingFullRefresh to swap the placeholder
 * for real rows.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetec.device.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    public List<T>              items             = new ArrayList<>();
    public List<View>           headerViews       = new ArrayList<>();
    public List<View>           footerViews       = new ArrayList<>();
    public List<Integer>        headerTypes       = new ArrayList<>();
    public List<Integer>        footerTypes       = new ArrayList<>();
    public int                  footerTypeCounter;
    public View                 emptyView;
    public View                 placeholderView;
    /**
     * Set once the placeholder row has been bound. The next insert then redraws everything instead
     * of animating a range, because the placeholder row goes away at the same moment.
     */
    public boolean              pendingFullRefresh;
    public OnItemClickListener<T>     onItemClickListener;
    public OnItemLongClickListener<T> onItemLongClickListener;
    public boolean              firstLoad         = true;
    // headers use view types from typeOffset * 3, footers from typeOffset * 2
    public int                  typeOffset        = 100000;
    /**
     * When not null, getItem and the click listeners read from this list instead of items, and
     * inserts and removals are mirrored into it.
     */
    public         List<T> filteredItems;
    public View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each clickable view must carry its data index and an action code as tags; a view
            // without them fails when the Integer is unboxed, with a NullPointerException.
            int         index  = (Integer) view.getTag(R.id.position);
            int         action = (Integer) view.getTag(R.id.what);
            OnItemClickListener<T> callback = onItemClickListener;
            if (callback != null) {
                callback.onItemClick(action, getItem(index), view, index);
            }
        }
    };
    public View.OnLongClickListener viewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int         index  = (Integer) view.getTag(R.id.position);
            int         action = (Integer) view.getTag(R.id.what);
            OnItemLongClickListener<T> callback = onItemLongClickListener;
            if (callback != null) {
                callback.onItemLongClick(action, getItem(index), view, index);
            }
            // Always reports the long click as consumed, even when no listener is set.
            return true;
        }
    };

    public abstract int getLayoutId(int viewType);

    public abstract void convert(BaseHolder holder, T item, int position, int viewType);

    public void onBindItemPayload(BaseHolder holder, T item, int position, int viewType, List<Object> payloads) {
    }

    public void onBindPlaceholder(BaseHolder holder, int position, int viewType,
                                  List<Object> payloads) {
    }

    public int getDefaultViewType(int index) {
        // Any type used for data rows must stay below typeOffset and differ from -3, or the create
        // and bind methods route the row as another kind.
        return -10;
    }

    public int getEmptyLayoutId() {
        return 0;
    }

    public void onDataChanged(List<T> items) {
    }

    public final boolean isEmptyState() {
        // Zero items produce a placeholder row only when there is a view or a layout to show for
        // it; otherwise the list just has no data rows.
        return (placeholderView != null || getEmptyLayoutId() != 0) && items.size() == 0;
    }

    public final T getItem(int index) {
        // The index is a data position, not an adapter position.
        return filteredItems != null ? filteredItems.get(index) : items.get(index);
    }

    public final void setData(List<T> items) {
        if (emptyView != null) {
            // Visibility follows this.items, not the argument; the argument is used only for the
            // null check and for the hook below.
            emptyView.setVisibility(items == null || this.items.size() <= 0 ? View.VISIBLE : View.GONE);
        }
        onDataChanged(items);
    }

    public void onItemsRemoved(int index, int count) {
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -3 marks the placeholder row; a supplied placeholderView is used in place of inflating
        // getEmptyLayoutId.
        if (viewType == -3) {
            View view = placeholderView != null ? placeholderView
                : LayoutInflater.from(parent.getContext()).inflate(getEmptyLayoutId(), parent, false);
            return new BaseHolder(view);
        } else if (viewType >= typeOffset * 3) {
            // Subtracting the offset recovers the stored type, and that type's index in
            // headerTypes is also the index of its view in headerViews.
            return new BaseHolder(headerViews.get(headerTypes.indexOf(viewType - typeOffset * 3)));
        } else if (viewType >= typeOffset * 2) {
            return new BaseHolder(footerViews.get(footerTypes.indexOf(viewType - typeOffset * 2)));
        } else {
            return createDefaultViewHolder(parent, viewType);
        }
    }

    public BaseHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new BaseHolder(view);
    }

    public boolean interceptClick(BaseHolder holder, T item, int position) {
        return false;
    }

    public void bindItem(BaseHolder holder, int position, int viewType) {
        T item = items.get(position);
        // When the subclass intercepts the click, convert is skipped and the holder keeps the item
        // and position it had before.
        if (interceptClick(holder, item, position)) {
            return;
        }
        convert(holder, item, position, viewType);
        holder.item = item;
        holder.position = position;
    }

    public void bindItemWithPayload(BaseHolder holder, int position, int viewType, List<Object> payloads) {
        T item = items.get(position);
        onBindItemPayload(holder, item, position, viewType, payloads);
        holder.item = item;
        holder.position = position;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        int adapterPosition = position;
        position = toDataPosition(position);
        int viewType = getItemViewType(adapterPosition);
        if (viewType == -3) {
            pendingFullRefresh = true;
            onBindPlaceholder(holder, position, viewType, null);
        } else if (viewType < typeOffset) {
            bindItem(holder, position, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which is how RecyclerView signals an update
        // that is not partial.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int adapterPosition = position;
            position = toDataPosition(position);
            int viewType = getItemViewType(adapterPosition);
            if (viewType == -3) {
                pendingFullRefresh = true;
                onBindPlaceholder(holder, position, viewType, payloads);
            } else if (viewType < typeOffset) {
                bindItemWithPayload(holder, position, viewType, payloads);
            }
        }
    }

    public interface OnChildChangeListener {
        void onChildBound(@NonNull RecyclerView.ViewHolder holder, int direction);
        void onChildChanged(@NonNull RecyclerView parent, @NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder);
    }

    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        // For example, 2 headers, 1 footer and no items with a placeholder give 2 + 1 + 1 = 4
        // rows; with 5 items instead, the count is 8.
        return getHeaderCount() + getFooterCount() + (isEmptyState() ? 1 : getDataCount());
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // Header positions index headerTypes directly because headers start at adapter
            // position 0.
            return headerTypes.get(position) + typeOffset * 3;
        } else if (isEmptyState() && position == getHeaderCount()) {
            return -3;
        } else if (isFooterPosition(position)) {
            // Subtracting the first footer's adapter position gives the footer's index; for
            // example, 8 rows with 1 footer put footer 0 at position 7.
            return footerTypes.get(position - (getItemCount() - getFooterCount())) + typeOffset * 2;
        }
        // Data types are looked up by data position, so getDefaultViewType never sees the header
        // offset.
        return getDefaultViewType(toDataPosition(position));
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(int position) {
        return position >= getItemCount() - getFooterCount();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int toDataPosition(int adapterPosition) {
        return adapterPosition - getHeaderCount();
    }

    public int toAdapterPosition(int dataPosition) {
        return getHeaderCount() + dataPosition;
    }

    /**
     * Receives adapter positions and runs before the items are added, so the counts here still
     * describe the old list.
     */
    public void insertRange(int start, int count) {
        if (pendingFullRefresh) {
            notifyDataSetChanged();
            pendingFullRefresh = false;
            return;
        }
        if (filteredItems != null) {
            notifyItemRangeInserted(start, count);
        } else {
            notifyItemRangeInserted(start, count);
            // Old rows from start up to the footers move down by count. For example, with 2
            // headers, 5 items and 1 footer, inserting 3 at data index 2 gives start 4 and
            // remaining 8 - 1 - 4 = 3, so rows 7 to 9 are marked changed and their stored
            // positions refresh.
            int remaining = getItemCount() - getFooterCount() - start;
            if (remaining > 0) {
                notifyItemRangeChanged(start + count, remaining);
            }
        }
    }

    public void removeRange(int start, int count) {
        if (filteredItems != null) {
            notifyItemRangeRemoved(start, count);
        } else {
            notifyItemRangeRemoved(start, count);
            // Rows after the removed range move up to start. For example, with 2 headers, 5 items
            // and 1 footer, removing 2 from adapter position 3 gives remaining 8 - 1 - 3 - 2 = 2,
            // so rows 3 and 4 are refreshed.
            int remaining = getItemCount() - getFooterCount() - start - count;
            if (remaining > 0 && items.size() > 0) {
                notifyItemRangeChanged(start, remaining);
            }
        }
        onItemsRemoved(start, count);
    }

    public void setOnListClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public void setOnListLongClickListener(OnItemLongClickListener<T> listener) {
        onItemLongClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int action, T item, View view, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(int action, T item, View view, int position);
    }

    public interface OnItemActionListener<F> {
        void onItemAction(int action, View view, int section, int position, F item);
    }

    public void replaceAll(List<T> items) {
        if (items == null) return;
        // Passing the live list makes its first element the start of the run and removes every row
        // in one call.
        removeItems(this.items);
        List<T> list = filteredItems;
        if (list != null) {
            list.clear();
        }
        appendAll(items);
        firstLoad = false;
    }

    public void appendAll(List<T> items) {
        insertAll(this.items.size(), items);
    }

    public void insertAll(int index, List<T> items) {
        if (items == null) return;
        if (items.size() > 0) {
            // Notifying before addAll keeps insertRange's arithmetic on the list as it was before
            // the insert.
            insertRange(toAdapterPosition(index), items.size());
            this.items.addAll(index, items);
            List<T> list = filteredItems;
            if (list != null) {
                list.addAll(index, items);
            }
        }
        // This is set even when the list passed in is empty, as long as it is not null.
        firstLoad = false;
        setData(this.items);
    }

    public void removeItems(List<T> items) {
        if (items == null || items.size() == 0) return;
        // Treats the given items as one contiguous run that starts where the first is found, while
        // removeAll drops every equal element wherever it sits.
        int index = this.items.indexOf(items.get(0));
        if (index >= 0) {
            removeRange(toAdapterPosition(index), items.size());
            List<T> list = filteredItems;
            if (list != null) {
                list.removeAll(items);
            }
            this.items.removeAll(items);
            // When the last row goes, the placeholder row is announced as inserted just after the
            // headers.
            if (isEmptyState()) {
                pendingFullRefresh = true;
                notifyItemInserted(getHeaderCount());
            }
            setData(this.items);
        }
    }

    public void addFooter(View view) {
        if (view != null && !footerViews.contains(view)) {
            // The new footer's position is counted before it is added, so the footer lands after
            // the existing ones.
            notifyItemInserted(getDataCount() + getHeaderCount() + getFooterCount());
            footerViews.add(view);
            // Each footer takes a fresh type from the counter, so no two footers share a type.
            footerTypes.add(footerTypeCounter);
            footerTypeCounter++;
        }
    }
}
