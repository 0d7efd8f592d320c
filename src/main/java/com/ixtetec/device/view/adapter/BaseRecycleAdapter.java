/*
 * Adapts a list of items to a RecyclerView, wrapping it with any number of header views above and
 * footer views below, plus an optional single empty row shown when the list has no items. Adapter
 * positions run heads first, then the items or the empty row, then feet; getListPositionByTotal
 * and getTotalPositionByList convert between adapter and list positions using the head count. View
 * types encode which kind of row a position holds, onCreateViewHolder decodes them, and only list
 * rows and the empty row are ever bound. Data mutators update list and the optional mirror
 * listCopy, send fine-grained notifications, and then run dataChange, which drives the inside
 * empty view and the onDataChange hook.
 */
package com.ixtetec.device.view.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetec.device.R;
import com.ixtetec.device.utils.UtilArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<RecycleHolder> implements RecyclerHeadFootI<T> {

    public static final int CLICK_ROOT = -1;
    /**
     * Mirror of list that exists only while dynamic mode is on (non-null); click models are read
     * from it, and remove(int) maps positions through it.
     */
    protected List<T> listCopy;
    protected List<T> list;
    /**
     * Head and foot views in display order; the matching position lists hold each view's view-type
     * id at the same index.
     */
    private List<View> headViews;
    private List<View> footViews;
    /**
     * A head id plus constant*3, or a foot id plus constant*2, forms the view type, so every extra
     * view gets its own type and its own holder.
     */
    private List<Integer> headPositionList;
    private List<Integer> footPositionList;
    /**
     * These counters are only ever incremented, so ids handed out stay unique after views are
     * removed.
     */
    private int headCount;
    private int footCount;
    /**
     * Optional view outside the RecyclerView whose visibility dataChange toggles according to
     * whether list is empty.
     */
    private View insideEmptyView;
    private View emptyView;
    /**
     * Set when the empty row is bound, so the next range insert does a full refresh instead,
     * because the empty row is replaced rather than shifted.
     */
    private boolean showEmpty;
    private static final int TYPE_EMPTY = -3;
    protected static final int TYPE_DEFAULT = -10;
    private OnListClickListener<T> onListClickListener;
    private OnListLongClickListener<T> onListLongClickListener;
    /**
     * True from construction until the first data-setting call.
     */
    private boolean isInit;
    /**
     * Base for the view-type bands: at least constant*3 is a head and at least constant*2 is a
     * foot, while binding handles only types below constant, so subclass types from getViewType
     * must stay below it.
     */
    private int constant;

    public BaseRecycleAdapter() {
        list = new ArrayList<>();
        isInit = true;
        constant = 100000;
        headViews = new ArrayList<>();
        footViews = new ArrayList<>();
        headPositionList = new ArrayList<>();
        footPositionList = new ArrayList<>();
    }

    @Override
    public RecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A supplied empty view takes precedence over inflating getEmptyLayoutId.
        if (viewType == TYPE_EMPTY) {
            View view = emptyView != null ? emptyView : LayoutInflater.from(parent.getContext()).inflate(getEmptyLayoutId(), parent, false);
            return new RecycleHolder(view);
        }
        // Heads are tested first because head types also pass the foot test; for example, head id
        // 2 gives type 300002, and indexOf(2) finds that view's current index even after earlier
        // heads were removed.
        if (viewType >= constant * 3) {
            return new RecycleHolder(headViews.get(headPositionList.indexOf(viewType - constant * 3)));
        }
        if (viewType >= constant * 2) {
            return new RecycleHolder(footViews.get(footPositionList.indexOf(viewType - constant * 2)));
        }
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecycleHolder holder, int position) {
        // Head and foot rows are never bound because their views arrive ready-made; only the empty
        // row and types below constant reach the binding hooks.
        int itemViewType = getItemViewType(position);
        int indexPosition = getListPositionByTotal(position);
        if (itemViewType == TYPE_EMPTY) {
            showEmpty = true;
            setEmptyView(holder, indexPosition, itemViewType, null);
        } else if (itemViewType < constant) {
            setItemView(holder, indexPosition, itemViewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind; otherwise the payload overloads run, and those do
        // nothing unless overridden.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int itemViewType = getItemViewType(position);
            int indexPosition = getListPositionByTotal(position);
            if (itemViewType == TYPE_EMPTY) {
                showEmpty = true;
                setEmptyView(holder, indexPosition, itemViewType, payloads);
            } else if (itemViewType < constant) {
                setItemView(holder, indexPosition, itemViewType, payloads);
            }
        }
    }

    public int getListCount() {
        return list.size();
    }

    @Override
    public int getItemCount() {
        // Example: 2 heads, 1 foot and 5 items give 8; an empty list with an empty view or layout
        // configured gives 4.
        return headViews.size() + footViews.size() + (isShowEmptyView() ? 1 : getListCount());
    }

    /**
     * Ids are the position itself, so they change whenever rows shift.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Example with 1 head (id 0), 3 items and 1 foot (id 0): position 0 gives 300000, positions 1
     * to 3 give getViewType(0..2), and position 4 gives foot index 4-(5-1)=0, so 200000.
     */
    public int getItemViewType(int position) {
        int viewType;
        if (isHeadView(position)) {
            viewType = headPositionList.get(position) + constant * 3;
        } else if (isShowEmptyView() && position == headViews.size()) {
            viewType = TYPE_EMPTY;
        } else if (isFootView(position)) {
            viewType = footPositionList.get(position - (getItemCount() - getFootCount())) + constant * 2;
        } else {
            viewType = getViewType(getListPositionByTotal(position));
        }
        return viewType;
    }

    /**
     * The tags carry the what code and position into one shared listener; that position is handed
     * unchanged to getClickModel, so callers pass list positions, not adapter positions.
     */
    protected void setClick(View view, int what, int position) {
        view.setTag(R.id.position, position);
        view.setTag(R.id.what, what);
        view.setOnClickListener(onItemClickListener);
    }

    protected void setLongClick(View view, int what, int position) {
        view.setTag(R.id.position, position);
        view.setTag(R.id.what, what);
        view.setOnLongClickListener(onItemLongClickListener);
    }

    /**
     * Check whether the target position is the top view,If it is the true.
     *
     * @param position position,example,getItemViewType(position)
     * @return
     */
    public boolean isHeadView(int position) {
        return position < headViews.size();
    }

    /**
     * Check whether the target position is the bottom view,If it is the true.
     *
     * @param position position,example,getItemViewType(position)
     * @return
     */
    public boolean isFootView(int position) {
        // Depends on getItemCount, so the boundary moves with the list size and with the empty
        // row.
        return position >= getItemCount() - getFootCount();
    }

    /**
     * Check whether the target view is the top view,If it is the true.
     *
     * @param view view
     * @return
     */
    public boolean isHeadView(View view) {
        return headViews.contains(view);
    }

    /**
     * Check whether the target view is the bottom view,If it is the true.
     *
     * @param view view
     * @return
     */
    public boolean isFootView(View view) {
        return footViews.contains(view);
    }

    public int getHeadCount() {
        return headViews.size();
    }

    public int getFootCount() {
        return footViews.size();
    }

    /**
     * Whether to allow dynamic changes of data
     *
     * @param dynamic
     */
    public void setDynamic(boolean dynamic) {
        // Turning dynamic mode on keeps an existing mirror or creates an empty one, not a copy of
        // list, so it fills only from later adds; turning it off drops the mirror.
        if (dynamic) {
            if (listCopy == null) {
                listCopy = new ArrayList<>();
            }
        } else {
            listCopy = null;
        }
    }

    /**
     * Full refresh plus the dataChange side effects, for callers who edited getList() directly.
     */
    public void notifyDataChange() {
        notifyDataSetChanged(); // Notice of data changes
        dataChange(list); // Convert data change callback
    }

    /**
     * When introducing a header, the original data can be obtained through this method
     *
     * @param position position,example getItemViewType(int position)
     * @return
     */
    protected int getListPositionByTotal(int position) {
        // Example: with 2 heads, adapter position 5 is list index 3; positions inside the head
        // block give negative results.
        return position - getHeadCount();
    }

    /**
     * When introducing a header, if you want to use the location of the visible part to set data,
     * you can process it through this method.
     *
     * @param position
     * @return
     */
    protected int getTotalPositionByList(int position) {
        return position + getHeadCount();
    }

    private boolean isShowEmptyView() {
        // The empty row exists only when an empty view or layout is configured and the list has no
        // items.
        return (emptyView != null || getEmptyLayoutId() != 0) && list.size() == 0;
    }

    protected void notifyRangeInserted(int positionStart, int itemCount) {
        // Inserting while the empty row is shown must replace that row, which a range insert
        // cannot express, so a full refresh is done.
        if (showEmpty) {
            notifyDataSetChanged();
            showEmpty = false;
        } else {
            if (listCopy != null) {
                notifyItemRangeInserted(positionStart, itemCount);
            } else {
                notifyItemRangeInserted(positionStart, itemCount);
                // In non-dynamic mode, rows behind the insert also get a change notice so their
                // stored positions and click tags are rebound; the count uses getItemCount at call
                // time, and addData calls this before it adds to list.
                int changeCount = getItemCount() - getFootCount() - positionStart;
                if (changeCount > 0) {
                    notifyItemRangeChanged(positionStart + itemCount, changeCount);
                }
            }
        }
    }

    protected void notifyRangeMoved(int fromPosition, int toPosition) {
        // Takes list positions; both rows are rebound after the move so their stored positions
        // follow.
        fromPosition = getTotalPositionByList(fromPosition);
        toPosition = getTotalPositionByList(toPosition);
        notifyItemMoved(fromPosition, toPosition);
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
    }

    protected void notifyRangeRemoved(int positionStart, int itemCount) {
        if (listCopy != null) {
            notifyItemRangeRemoved(positionStart, itemCount);
        } else {
            notifyItemRangeRemoved(positionStart, itemCount);
            // Example: 1 head, 4 items, no feet; remove(1) first shrinks list to 3, so
            // positionStart is 2, getItemCount is 4, changeCount is 2, and rows 2 and 3 rebind
            // with their new indices.
            int changeCount = getItemCount() - getFootCount() - positionStart;
            if (changeCount > 0 && list.size() > 0) {
                notifyItemRangeChanged(positionStart, changeCount);
            }
        }
        // onRemoved receives the adapter position, exactly as notified.
        onRemoved(positionStart, itemCount);
    }


    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both tags are unboxed to int, so this listener works only on views registered
            // through setClick or setLongClick.
            int position = (int) v.getTag(R.id.position);
            int what = (int) v.getTag(R.id.what);
            if (onListClickListener != null) {
                onListClickListener.onListClick(what, getClickModel(position), v, position);
            }
        }
    };
    private View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag(R.id.position);
            int what = (int) v.getTag(R.id.what);
            if (onListLongClickListener != null) {
                onListLongClickListener.onListLongClick(what, getClickModel(position), v, position);
            }
            // Long clicks are always consumed, even with no listener set, so no ordinary click
            // follows.
            return true;
        }
    };

    /**
     * In dynamic mode the position indexes listCopy, otherwise list.
     */
    private T getClickModel(int position) {
        if (listCopy != null) {
            return listCopy.get(position);
        } else {
            return list.get(position);
        }
    }

    private void dataChange(List<T> list) {
        if (insideEmptyView != null) {
            // Hidden when list has items, shown otherwise, including when the argument is null.
            insideEmptyView.setVisibility(list != null && this.list.size() > 0 ? View.GONE : View.VISIBLE);
        }
        onDataChange(list);
    }

    /**
     * Default holder inflates getItemLayoutId for the type; subclasses override this to build
     * their own holder class.
     */
    protected RecycleHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return new RecycleHolder(view);
    }

    /**
     * Returning true skips binding and leaves holder.model and holder.position as they were; the
     * default always binds.
     */
    protected boolean checkRepeat(RecycleHolder holder, T item, int position) {
        return false;
    }

    /**
     * position is a list index; the holder then remembers the model and index for later use.
     */
    protected void setItemView(RecycleHolder holder, int position, int viewType) {
        T item = list.get(position);
        if (!checkRepeat(holder, item, position)) {
            setItemView(holder, item, position, viewType);
            holder.model = item;
            holder.position = position;
        }
    }

    /**
     * The payload path ignores checkRepeat.
     */
    protected void setItemView(RecycleHolder holder, int position, int viewType, List<Object> payloads) {
        T item = list.get(position);
        setItemView(holder, item, position, viewType, payloads);
        holder.model = item;
        holder.position = position;
    }

    protected int getEmptyLayoutId() {
        return 0;
    }

    protected void setEmptyView(RecycleHolder holder, int position, int viewType, List<Object> payloads) {

    }

    protected int getViewType(int position) {
        return TYPE_DEFAULT;
    }

    /**
     * Heads, feet and the empty row take the full width in matchGridLayout.
     */
    protected boolean isSingleLine(int position) {
        return isHeadView(position) || isFootView(position) || isShowEmptyView() && position == headViews.size();
    }

    protected void onDataChange(List<T> list) {

    }

    protected void onRemoved(int startPosition, int itemCount) {

    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void setItemView(RecycleHolder holder, T item, int position, int viewType);

    protected void setItemView(RecycleHolder holder, T item, int position, int viewType, List<Object> payloads) {

    }

    public void setRecycleView(RecyclerView recyclerView) {
        setRecycleView(recyclerView, true);
    }

    /**
     * Always installs a vertical LinearLayoutManager and attaches this adapter; each call with
     * line set adds one more solid-colour divider decoration.
     */
    public void setRecycleView(RecyclerView recyclerView, boolean line) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(this);
        if (line) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(new ColorDrawable(0xffd2d2d2));
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Returns the live backing list; editing it sends no notifications, so follow any edit with
     * notifyDataChange.
     */
    public List<T> getList() {
        return list;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public void setOnListClickListener(OnListClickListener<T> onListClickListener) {
        this.onListClickListener = onListClickListener;
    }

    public void setOnListLongClickListener(OnListLongClickListener<T> onListLongClickListener) {
        this.onListLongClickListener = onListLongClickListener;
    }

    public void setInsideEmptyView(View view) {
        insideEmptyView = view;
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    /**
     * Old rows are range-removed first and the new items then appended, so RecyclerView sees a
     * removal plus an insertion rather than a full refresh; null is ignored and the caller's list
     * object is not kept.
     */
    public void setData(List<T> list) {
        if (list == null) return;
        remove(this.list);
        if (listCopy != null) {
            listCopy.clear();
        }
        addData(list);
        isInit = false;
    }

    /**
     * If you need to ensure that the data is refreshed after notifyDataSetChanged (), you can try to use this method
     *
     * @param list
     */
    public void setDataImmediately(List<T> list) {
        if (list == null) return;
        // Adopts the caller's list object itself, so later changes to it show up here; listCopy is
        // left as it was.
        this.list = list;
        notifyDataSetChanged();
        dataChange(list);
        isInit = false;
    }

    /**
     * Compares list with the current items and picks the smallest notification; changePosition
     * names indices whose items may differ when the sizes match.
     */
    public void setDataChange(List<T> list, int... changePosition) {
        if (list == null) return;
        // Exactly one item fewer removes the first index where they disagree; for example, old
        // [a,b,c] with new [a,c] removes b, and new [a,b] reaches index 2 past the new end and
        // removes c.
        if (this.list.size() - list.size() == 1) {
            for (int i = 0; i < this.list.size(); i++) { // Comparative deletion
                if (i < list.size() && list.get(i).equals(this.list.get(i))) continue;
                remove(i);
                break;
            }
        } else if (list.size() > this.list.size()) {
            if (list.contains(this.list)) { // Comparison increases
                // The insertion point is the first differing index, or the old end; the added
                // block is taken as contiguous, so old [a,b] with new [a,x,y,b] gives
                // firstAddPosition 1, count 2, and inserts x and y at 1.
                int firstAddPosition = this.list.size(); // First increase of the position, the default is the last
                for (int i = 0; i < this.list.size(); i++) {
                    if (!this.list.get(i).equals(list.get(i))) {
                        firstAddPosition = i;
                        break;
                    }
                }
                int count = list.size() - this.list.size();
                int endPosition = firstAddPosition + count;
                addData(firstAddPosition, list.subList(firstAddPosition, endPosition));
            } else { // Does not contain data to modify directly
                setData(list);
            }
        } else { // Consider only position changes < previous size changes are not considered
            // Same size: any differing index not listed in changePosition forces setData;
            // otherwise each listed index is replaced, so old [a,b,c], new [a,B,c] and
            // changePosition {1} refresh row 1 only.
            if (list.size() == this.list.size() && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(this.list.get(i)) || UtilArray.indexOf(changePosition, i) >= 0)
                        continue;
                    setData(list);
                    return;
                }
                for (int i : changePosition) {
                    setItem(list.get(i), i);
                }
            } else {
                // Shrinking by more than one, or both lists being empty, falls back to setData.
                setData(list);
            }
        }
        isInit = false;
    }

    public void addData(List<T> list) {
        addData(this.list.size(), list);
    }

    /**
     * The notice is sent before the items are added so notifyRangeInserted measures the old count;
     * an empty list adds nothing but still runs dataChange.
     */
    public void addData(int insertIndex, List<T> list) {
        if (list == null) return;
        if (list.size() > 0) {
            notifyRangeInserted(getTotalPositionByList(insertIndex), list.size());
            this.list.addAll(insertIndex, list);
            if (listCopy != null) {
                listCopy.addAll(insertIndex, list);
            }
        }
        isInit = false;
        dataChange(this.list);
    }

    public void addData(T t) {
        if (t == null) return;
        notifyRangeInserted(getTotalPositionByList(list.size()), 1);
        list.add(t);
        if (listCopy != null) {
            // Removing an equal element first keeps listCopy free of a duplicate and places t at
            // its end.
            listCopy.remove(t);
            listCopy.add(t);
        }
        isInit = false;
        dataChange(list);
    }

    public void refreshItem(T item) {
        // Finds the first equal item only; dataChange runs even when nothing is found.
        int position = list.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(getTotalPositionByList(position));
        }
        dataChange(list);
    }

    public void refreshItem(int position) {
        if (position >= 0) {
            notifyItemChanged(getTotalPositionByList(position));
        }
        dataChange(list);
    }

    public void setItem(T item, int position) {
        // Out-of-range positions are ignored, with no callbacks.
        if (position >= 0 && position < list.size()) {
            list.set(position, item);
        } else return;
        notifyItemChanged(getTotalPositionByList(position));
        dataChange(list);
    }

    public void clear() {
        list.clear();
        if (listCopy != null) {
            listCopy.clear();
        }
        notifyDataSetChanged();
        dataChange(list);
    }

    public void remove(int position) {
        // In dynamic mode, when the mirror and list differ in size, position is read as a listCopy
        // index and mapped to list by equality.
        if (listCopy != null) {
            if (listCopy.size() != list.size()) {
                position = list.indexOf(listCopy.get(position));
            }
        }
        // list shrinks before the notice so notifyRangeRemoved sees the new count.
        list.remove(position);
        notifyRangeRemoved(getTotalPositionByList(position), 1);
        dataChange(list);
    }

    public void remove(T item) {
        int position = list.indexOf(item);
        // dataChange runs again after a removal, and alone when nothing matched.
        if (position >= 0) {
            remove(position);
        }
        dataChange(list);
    }

    public void remove(List<T> list) {
        if (list == null || list.size() == 0) return;
        // The notice starts at the first element's index and spans list.size() rows, while
        // removeAll drops every equal element anywhere, so it matches only a contiguous run in
        // list order; nothing happens if the first element is absent.
        int position = this.list.indexOf(list.get(0));
        if (position >= 0) {
            // The count is read first, since setData passes this.list itself; the list shrinks
            // before the notice, as in remove(int), so notifyRangeRemoved sees the new count.
            int count = list.size();
            this.list.removeAll(list);
            notifyRangeRemoved(getTotalPositionByList(position), count);
            dataChange(this.list);
        }
    }

    public void move(int fromPosition, int toPosition) {
        // Swaps the two items rather than shifting the ones between them; positions are list
        // indices.
        Collections.swap(list, fromPosition, toPosition);
        fromPosition = getTotalPositionByList(fromPosition);
        toPosition = getTotalPositionByList(toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Rebinding happens only in non-dynamic mode, where holders store list positions.
        if (listCopy == null) {
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
        }
        dataChange(list);
    }

    public void addHeadViewTop(View view, boolean change) {
        // Inserted after the existing heads, directly above the list rows.
        addHeadView(view, headViews.size(), change);
    }

    public void addHeadView(View view) {
        addHeadView(view, true);
    }

    public void addHeadView(View view, boolean change) {
        // Index 0, above the existing heads.
        addHeadView(view, 0, change);
    }

    public void addHeadView(View view, int position, boolean change) {
        // Null or already-added views are ignored; position is the index within the head block,
        // which equals the adapter position.
        if (view == null || headViews.contains(view)) return;
        if (change) {
            // If the empty row is currently shown, this range insert becomes a full refresh.
            notifyRangeInserted(position, 1);
        } else {
            notifyDataSetChanged();
        }
        headViews.add(position, view);
        // keep the view type id at the same index as its head view
        headPositionList.add(position, headCount);
        headCount++;
    }

    public void addFootView(View view) {
        if (view == null || footViews.contains(view)) return;
        // Notified at the old end before the view is added: the slot after the last foot.
        notifyItemInserted(getListCount() + getHeadCount() + getFootCount());
        footViews.add(view);
        footPositionList.add(footCount);
        footCount++;
    }

    public void removeHeadView(int position) {
        if (position < 0 || position >= headViews.size()) return;
        // headCount is not lowered here, so the ids of the remaining heads stay unique.
        notifyItemRemoved(position);
        headViews.remove(position);
        headPositionList.remove(position);
    }

    public void removeHeadView(View view) {
        if (view == null) {
            return;
        }
        // A view that is not present gives index -1, which the range check rejects.
        removeHeadView(headViews.indexOf(view));
    }

    public void removeFootView(int position) {
        if (position < 0 || position >= footViews.size()) return;
        notifyItemRemoved(getListCount() + getHeadCount() + position);
        footViews.remove(position);
        footPositionList.remove(position);
    }

    public void removeFootView(View view) {
        if (view == null) {
            return;
        }
        removeFootView(footViews.indexOf(view));
    }

    public void removeItemView(View view) {
        if (headViews.contains(view)) {
            removeHeadView(view);
        } else if (footViews.contains(view)) {
            removeFootView(view);
        }

    }

    public void matchGridLayout(GridLayoutManager gridLayoutManager) {
        // Replaces any existing span lookup; full-width rows take the manager's current span count
        // and all others take one span.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isSingleLine(position)) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }

    protected RecyclerTouchListener getDefaultRecyclerTouchListener() {
        return new RecyclerTouchListener() {

            @Override
            public void onTouchMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // The adapter positions of the dragged and target holders are converted to list
                // indices before move.
                int fromPosition = getListPositionByTotal(viewHolder.getAdapterPosition());
                int toPosition = getListPositionByTotal(target.getAdapterPosition());
                move(fromPosition, toPosition);
            }

            @Override
            public void onTouchSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Swipe converts the adapter position to a list index before removing.
                int position = getListPositionByTotal(viewHolder.getAdapterPosition());
                remove(position);
            }
        };
    }

    public boolean isInit() {
        return isInit;
    }

    @Override
    public void addFootViewI(View view) {
        addFootView(view);
    }

    @Override
    public void removeFootViewI(View view) {
        removeFootView(view);
    }

    @Override
    public void addHeadViewI(View view) {
        addHeadView(view);
    }

    @Override
    public void removeHeadViewI(View view) {
        removeHeadView(view);
    }

    @Override
    public int getHeadCountI() {
        return getHeadCount();
    }

    @Override
    public int getFootCountI() {
        return getFootCount();
    }

    @Override
    public int getCountI() {
        return getListCount();
    }

    @Override
    public void setList(List<T> list) {
        setData(list);
    }

    @Override
    public void addList(List<T> list) {
        addData(list);
    }

    public interface OnListClickListener<T> {
        /**
         * what is the code given to setClick, and position is the value stored in the view's tag.
         */
        void onListClick(int what, T model, View view, int position);
    }

    public interface OnListChildClickListener<F> {
        void onListChildClick(int what, View view, int groupPosition, int childPosition, F model);
    }

    public interface OnListLongClickListener<T> {
        void onListLongClick(int what, T model, View view, int position);
    }

    public interface RecyclerTouchListener {

        void onTouchMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target);

        void onTouchSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction);
    }
}
