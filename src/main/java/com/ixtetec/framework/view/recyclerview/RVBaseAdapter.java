/*
 * Adapts a list of ICell rows, plus an optional head cell and foot cell, to a RecyclerView. The
 * head, when present, always sits at position 0, the data cells follow, and the foot comes last.
 * Every lookup maps adapter positions back onto this layout, and creation and binding are
 * delegated to the cells themselves. Mutators change mData first and then send the matching notify
 * call, translating data indexes into adapter positions through getCellPosition.
 */
package com.ixtetec.framework.view.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetec.framework.view.listener.OnStandardClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器类
 */
public class RVBaseAdapter extends RecyclerView.Adapter<RVBaseViewHolder> {
    private final String TAG = getClass().getSimpleName();

    /**
     * When null, no click or long-click listeners are installed on rows during binding.
     */
    private ICell.ItemClickListener mItemClickListener = null;

    /**
     * Head and foot live outside mData and are counted only by getItemCount, so data indexes never
     * include them.
     */
    protected ICell mHeadCell = null;
    protected ICell mFootCell = null;
    protected List<ICell> mData = new ArrayList<>();

    public void setICellListener(ICell.ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @NonNull
    @Override
    public RVBaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // A view type is matched to whichever cell reports it; because RVBaseCell uses the layout
        // id, any cell with the same layout can inflate the holder.
        if (mHeadCell != null && viewType == mHeadCell.getViewType()) {
            return mHeadCell.onCreateViewHolder(viewGroup, viewType);
        }
        if (mFootCell != null && viewType == mFootCell.getViewType()) {
            return mFootCell.onCreateViewHolder(viewGroup, viewType);
        }
        for (int i = 0; i < mData.size(); i++) {
            if (viewType == mData.get(i).getViewType()) {
                return mData.get(i).onCreateViewHolder(viewGroup, viewType);
            }
        }

        // This is reached when no head, foot or data cell reports the requested view type.
        throw new RuntimeException("Can't found viewType.");
    }

    @Override
    public void onBindViewHolder(@NonNull final RVBaseViewHolder holder, int position) {
        ICell cell = null;
        // With a head and 3 data cells: position 0 is the head, positions 1 to 3 map to mData[0]
        // to mData[2], and position 4 falls through to the foot.
        if (position == 0 && mHeadCell != null) cell = mHeadCell;
        else if (mHeadCell != null && position <= mData.size()) cell = mData.get(position-1);
        else if (mHeadCell == null && position < mData.size()) cell = mData.get(position);
        else if (mFootCell != null) cell = mFootCell;

        if (cell != null) {
            cell.onBindViewHolder(holder, position);
            if (mItemClickListener != null) {
                final ICell finalCell = cell;
                // Listeners are reinstalled on every full bind so the closure always refers to the
                // cell now shown in this recycled view.
                holder.itemView.setOnClickListener(new OnStandardClick() {
                    @Override
                    public void click(View v) {
                        if (!finalCell.onItemClick()) {
                            mItemClickListener.itemOnClick(finalCell);
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener's long-click result is returned only when the cell's
                        // onItemLongClick does not return true; otherwise the event is reported as
                        // consumed.
                        if (!finalCell.onItemLongClick()) {
                            return mItemClickListener.itemOnLongClick(finalCell);
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RVBaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, so this delegates to the two-argument
        // overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ICell cell = null;
            if (position == 0 && mHeadCell != null) cell = mHeadCell;
            else if (mHeadCell != null && position <= mData.size()) cell = mData.get(position - 1);
            else if (mHeadCell == null && position < mData.size()) cell = mData.get(position);
            else if (mFootCell != null) cell = mFootCell;

            if (cell != null) {
                cell.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RVBaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // lastCell is set by RVBaseCell binding, so attach and detach reach the cell currently
        // owning this holder.
        if (holder.lastCell != null) {
            holder.lastCell.onViewAttachedToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RVBaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.lastCell != null) {
            holder.lastCell.onViewDetachedFromWindow();
        }
    }

    @Override
    public int getItemCount() {
        return getItemCount(mData == null ? 0 : mData.size());
    }

    /**
     * Adds one slot for each non-null head or foot to the given data count; for example, 3 cells
     * with both present gives 5.
     */
    public int getItemCount(int count) {
        return count
                + (mFootCell == null ? 0 : 1)
                + (mHeadCell == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mHeadCell != null) return mHeadCell.getViewType();
        if (mHeadCell != null && position <= mData.size()) return mData.get(position-1).getViewType();
        if (mHeadCell == null && position < mData.size()) return mData.get(position).getViewType();
        if (mFootCell != null) return mFootCell.getViewType();

        // -1 is returned only when a position matches neither the head, a data cell, nor the foot.
        return -1;
    }

    /**
     * Converts a data index to an adapter position; with a head, data index 0 becomes position 1.
     */
    public int getCellPosition(int position) {
        return position + (mHeadCell == null ? 0 : 1);
    }

    public int getDataPosition(int position) {
        return position - (mHeadCell == null ? 0 : 1);
    }

    public void add(ICell cell) {
        mData.add(cell);
        // The cell is appended, so the notified position is the last index in mData.
        notifyItemInserted(getCellPosition(mData.size() - 1));
    }

    public void add(int position, ICell cell) {
        mData.add(position, cell);
        notifyItemInserted(getCellPosition(position));
    }

    public void set(int position, ICell cell) {
        mData.set(position, cell);
        notifyItemChanged(getCellPosition(position));
    }

    /**
     * Leaves mData unchanged and only notifies, so the payload reaches the payload bind overload
     * of the cell at that index.
     */
    public void set(int position, @Nullable Object payload) {
        notifyItemChanged(getCellPosition(position), payload);
    }

    /**
     * Replaces existing entries in place starting at startPosition, so startPosition +
     * newData.size() must not exceed mData.size().
     */
    public <T extends ICell> void setAll(int startPosition, List<T> newData) {
        if (newData == null || newData.size() < 1) {
            return;
        }
        int index = startPosition;
        for (ICell item : newData) {
            mData.set(index++, item);
        }
        notifyItemRangeChanged(getCellPosition(startPosition), newData.size());
    }

    public void removeAll(List<ICell> items) {
        for (ICell cell : items) {
            remove(cell);
        }
    }

    public void updateHeadCell(ICell cell) {
        // Passing the current head does nothing; this also covers setting null when there is no
        // head.
        if (mHeadCell == cell) { return; }
        if (mHeadCell != null) {
            mHeadCell.releaseResource();
        }
        // wasEmpty is true when there was no head before, which selects an insert rather than a
        // change notification.
        boolean wasEmpty = mHeadCell == null;
        mHeadCell = cell;
        if (mHeadCell == null && wasEmpty == false) { // 走到这里，mHeadCell一定是null了
            notifyItemRemoved(0);
        } else if (wasEmpty) { // 走到这里，mHeadCell一定不是null了
            notifyItemInserted(0);
        } else {
            notifyItemChanged(0);
        }
    }

    public void updateFootCell(ICell cell) {
        if (mFootCell == cell) {
            return;
        }
        if (mFootCell != null) {
            mFootCell.releaseResource();
        }
        // The foot always sits right after the data, at getCellPosition(mData.size()); with a head
        // and 3 cells that is position 4.
        boolean wasEmpty = mFootCell == null;
        mFootCell = cell;
        if (mFootCell == null && wasEmpty == false) {
            notifyItemRemoved(getCellPosition(mData.size()));
        } else if (wasEmpty) {
            notifyItemInserted(getCellPosition(mData.size()));
        } else {
            notifyItemChanged(getCellPosition(mData.size()));
        }
    }

    public void remove(ICell cell) {
        int index = mData.indexOf(cell);
        if (index >= 0) {
            remove(index);
        }
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position).releaseResource();
        notifyItemRemoved(getCellPosition(position));
    }

    public void remove(int positionStart, int itemCount) {
        // A negative start is clamped to 0, and the whole call is skipped when the range would run
        // past the end of mData.
        int start = Math.max(0, positionStart);
        if (start + itemCount > mData.size()) {
            return;
        }
        int count = 0;
        while (itemCount > count) {
            ++count;
            // Removing at the same index each time works because the list shifts left; for
            // example, remove(1, 3) on 5 cells takes the original indexes 1, 2 and 3.
            mData.remove(start);
        }
        notifyItemRangeRemoved(getCellPosition(start), itemCount);
    }

    public void addAll(List<? extends ICell> newData) {
        addAll(mData.size(), newData);
    }

    public void addAll(int position, List<? extends ICell> newData) {
        if (newData == null || newData.size() == 0) {
            return;
        }
        // With no existing cells the position is ignored, and the call goes through setCells.
        if (mData.isEmpty()) {
            setCells(newData);
        } else {
            mData.addAll(position, newData);
            notifyItemRangeInserted(getCellPosition(position), newData.size());
        }
    }

    public void clear() {
        // Only the data cells are removed; the head and foot remain and keep their rows.
        int oldCount = mData.size();
        mData.clear();
        notifyItemRangeRemoved(getCellPosition(0), oldCount);
    }

    public void setCells(List<? extends ICell> data) {
        // When nothing is shown except possibly a foot, a full refresh is used instead of range
        // notifications.
        if (mData.size() == 0 && mHeadCell == null) {
            mData.addAll(data);
            notifyDataSetChanged();
        } else {
            int oldCount = mData.size();
            for (ICell old : mData) {
                if (!data.contains(old)) {
                    old.releaseResource();
                }
            }
            mData.clear();
            mData.addAll(data);

            // For example, going from 5 cells to 3 first removes the 2 trailing rows, then marks
            // the first 3 as changed; going from 3 to 5 changes 3 and inserts 2.
            if (oldCount > mData.size()) {
                notifyItemRangeRemoved(getCellPosition(mData.size()), oldCount - mData.size());
            }

            notifyItemRangeChanged(getCellPosition(0), Math.min(mData.size(), oldCount));

            if (oldCount < mData.size()) {
                notifyItemRangeInserted(getCellPosition(oldCount), mData.size() - oldCount);
            }
        }
    }

    /**
     * Returns the live list, so changes made through it bypass all adapter notifications.
     */
    public List<ICell> getCells() {
        return mData;
    }

}
