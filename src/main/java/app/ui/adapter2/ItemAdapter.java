/*
 * RecyclerView adapter over a list of AdapterItem objects, with an optional header before them and
 * an optional footer after them. Holder creation, binding and window callbacks are passed to the
 * item at each position. The mutators keep the list and the RecyclerView notifications in step,
 * using toAdapterPosition to turn item indexes into adapter positions. Clicks reach itemListener
 * through a throttled listener unless the item is locked.
 */
package app.ui.adapter2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    public final String className = getClass().getSimpleName();

    public AdapterItem.ItemListener itemListener = null;

    public AdapterItem header = null;

    public AdapterItem footer = null;

    /**
     * Holds only the middle rows; withExtraCount adds the header and footer.
     */
    public List<AdapterItem> items = new ArrayList<>();

    public static AdapterItem.ItemListener getItemListener(ItemAdapter adapter) {
        return adapter.itemListener;
    }

    public void setItemListener(AdapterItem.ItemListener listener) {
        this.itemListener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an item's layout id by default, so the first item with that type inflates
        // the holder. An unknown type throws.
        if (this.header != null && viewType == this.header.getViewType()) {
            return this.header.createViewHolder(parent, viewType);
        } else if (this.footer != null && viewType == this.footer.getViewType()) {
            return this.footer.createViewHolder(parent, viewType);
        } else {
            for (int i = 0; i < items.size(); ++i) {
                if (viewType == this.items.get(i).getViewType()) {
                    return this.items.get(i).createViewHolder(parent, viewType);
                }
            }
            throw new RuntimeException("Can't found viewType.");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Position map, shared with getItemViewType: with a header and 3 items, 0 is the header, 1
        // to 3 are items 0 to 2 and 4 is the footer. Without a header, 0 to 2 are items and 3 is
        // the footer.
        AdapterItem item = null;
        if (position == 0 && this.header != null) {
            item = this.header;
        } else if (this.header != null && position <= this.items.size()) {
            item = this.items.get(position - 1);
        } else if (this.header == null && position < this.items.size()) {
            item = this.items.get(position);
        } else if (this.footer != null) {
            item = this.footer;
        }
        if (item != null) {
            item.bindItem(holder, position);
            if (this.itemListener != null) {
                AdapterItem item1 = item;
                // Listeners are set again on every bind, so they target the item now in this
                // recycled view. They are set only when itemListener is present at bind time.
                holder.itemView.setOnClickListener(new ThrottledClickListener() {
                    public void onThrottledClick(View v) {
                        if (!item1.isLocked()) {
                            ItemAdapter.getItemListener(ItemAdapter.this).onItemClick(item1);
                        }
                    }
                });

                AdapterItem item2 = item;
                // A locked item still returns true, which consumes the long click.
                holder.itemView.setOnLongClickListener((view) -> {
                    if (!item2.isLocked()) {
                        return itemListener.onItemLongClick(item2);
                    }
                    return true;
                });
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind. Otherwise only the item's payload overload runs, which
        // in BaseItem is empty and leaves holder.boundItem as it was.
        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        } else {
            AdapterItem item = null;
            if (position == 0 && this.header != null) {
                item = this.header;
            } else if (this.header != null && position <= this.items.size()) {
                item = this.items.get(position - 1);
            } else if (this.header == null && position < this.items.size()) {
                item = this.items.get(position);
            } else if (this.footer != null) {
                item = this.footer;
            }

            if (item != null) {
                item.bindItem(holder, position, payloads);
            }
        }

    }

    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.boundItem != null) {
            holder.boundItem.onAttached();
        }
    }

    public void onViewDetachedFromWindow(@NonNull ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.boundItem != null) {
            holder.boundItem.onDetached();
        }
    }

    @Override
    public int getItemCount() {
        int count = this.items == null ? 0 : this.items.size();
        return this.withExtraCount(count);
    }

    public int withExtraCount(int count) {
        count += this.footer == null ? 0 : 1;
        count += this.header == null ? 0 : 1;
        return count;
    }

    /**
     * Returns -1 for a position past all items when there is no footer.
     */
    public int getItemViewType(int position) {
        if (position == 0 && this.header != null) {
            return this.header.getViewType();
        } else if (this.header != null && position <= this.items.size()) {
            return this.items.get(position - 1).getViewType();
        } else if (this.header == null && position < this.items.size()) {
            return this.items.get(position).getViewType();
        } else {
            return this.footer != null ? this.footer.getViewType() : -1;
        }
    }

    /**
     * Turns an index in items into an adapter position by skipping the header, e.g. index 2
     * becomes 3 with a header.
     */
    public int toAdapterPosition(int position) {
        position += this.header == null ? 0 : 1;
        return position;
    }


    public void setFooter(AdapterItem newFooter) {
        // The footer sits at toAdapterPosition(items.size()), e.g. 4 with a header and 3 items.
        // Setting the same instance does nothing. Otherwise the old footer is unbound and the
        // change is announced as a removal, an insertion or a change.
        AdapterItem old = this.footer;
        if (old != newFooter) {
            if (old != null) {
                this.footer.unbind();
            }
            boolean wasNull = this.footer == null;
            this.footer = newFooter;
            if (newFooter == null && !wasNull) {
                this.notifyItemRemoved(this.toAdapterPosition(this.items.size()));
            } else if (wasNull) {
                this.notifyItemInserted(this.toAdapterPosition(this.items.size()));
            } else {
                this.notifyItemChanged(this.toAdapterPosition(this.items.size()));
            }

        }
    }

    /**
     * position is an index in items. Values out of range are ignored, and the removed item is
     * unbound.
     */
    public void removeItem(final int position) {
        if (position >= 0 && position < this.items.size()) {
            this.items.remove(position).unbind();
            this.notifyItemRemoved(this.toAdapterPosition(position));
        }
    }

    public void addAll(List<? extends AdapterItem> items) {
        this.insertAll(this.items.size(), items);
    }

    /**
     * Null or empty lists are ignored, and an empty adapter list goes through setAll. position is
     * an index in items, and ArrayList.addAll throws outside 0 to size.
     */
    public void insertAll(int position, List<? extends AdapterItem> newItems) {
        if (newItems != null && newItems.size() != 0) {
            if (this.items.isEmpty()) {
                this.setAll(newItems);
            } else {
                this.items.addAll(position, newItems);
                this.notifyItemRangeInserted(this.toAdapterPosition(position), newItems.size());
            }

        }
    }

    public void setAll(List<? extends AdapterItem> newItems) {
        // With no items and no header, items are added and notifyDataSetChanged redraws
        // everything, footer included.
        if (this.items.size() == 0 && this.header == null) {
            this.items.addAll(newItems);
            this.notifyDataSetChanged();
        } else {
            int prev = this.items.size();
            // Old items not in newItems (compared by equals) are unbound; items that are kept stay
            // bound.
            for (AdapterItem old : this.items) {
                if (!newItems.contains(old)) {
                    old.unbind();
                }
            }
            this.items.clear();
            this.items.addAll(newItems);
            // Example: 5 old items and 3 new ones give a removal at 3 for 2 rows and a change of
            // rows 0 to 2. 2 old and 4 new give a change of 2 rows and an insertion at 2 for 2
            // rows. With a header, all positions shift by 1.
            if (prev > this.items.size()) {
                this.notifyItemRangeRemoved(this.toAdapterPosition(this.items.size()), prev - this.items.size());
            }

            this.notifyItemRangeChanged(this.toAdapterPosition(0), Math.min(this.items.size(), prev));
            if (prev < this.items.size()) {
                this.notifyItemRangeInserted(this.toAdapterPosition(prev), this.items.size() - prev);
            }

        }
    }

    /**
     * Returns the live list; changing it directly skips the notifications.
     */
    public List<AdapterItem> getItems() {
        return this.items;
    }
}
