/*
 * Flattens a list of groups, each optionally followed by its child rows, into one RecyclerView
 * sequence. Groups live in the base adapter's items, and children live in a SparseArray keyed by
 * group index. locate, childRowsBefore, childCountBefore and getFlatPosition convert between flat
 * positions and group or child indices by walking that array in ascending key order. Group rows
 * (type -10) bind through bindGroupItem and child rows through bindChildItem. setGroupChildren,
 * moveItem and swapChildren change the children and send the matching notifications.
 */
package app.ui.adapter;

import android.util.SparseArray;
import android.view.View;

import com.ixtetec.device.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ExpandableAdapter<T, F> extends BaseRecyclerAdapter<T> {

    public ExpandableAdapter() {
    }
    //位置->数据或数据列表
    private SparseArray<List<F>> childMap = new SparseArray<>();

    private OnItemActionListener<F> childListener;

    private class Position {
        public int groupIndex = -1;
        public int childIndex = -1;
    }

    @Override
    public int getDefaultViewType(int position) {
        Position data = locate(position);
        if (data.childIndex != -1) {
            return getChildViewType(data.groupIndex, data.childIndex);
        }
        return super.getDefaultViewType(position);
    }

    @Override
    public int getLayoutId(int viewType) {
        if (viewType == -10) {
            return getGroupLayout();
        }
        return getChildLayout(viewType);
    }

    @Override
    public int getItemCount() {
        // Counts the children of every group, and the base count adds the rest.
        int childCount = childCountBefore(Integer.MAX_VALUE);
        return childCount + super.getItemCount();
    }

    public int getChildViewType(int section, int pos) {
        return -9;
    }

    public abstract int getGroupLayout();

    public abstract int getChildLayout(int viewType);

    public abstract void bindGroupItem(BaseHolder holder, T item, int section);

    public abstract void bindChildItem(BaseHolder holder, F item, int section, int pos, int viewType);

    @Override
    public void onBindViewHolder(BaseHolder holder, int position, List<Object> payloads) {
        // When the first payload is expand or close, only onBindGroup reruns for the group row,
        // and the content set by bindGroupItem is left as it is. Any other payload, or none, does
        // a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Object obj = payloads.get(0);
            if (obj.equals(PAYLOAD_EXPAND) || obj.equals(PAYLOAD_CLOSE)) {
                //组展开，收缩的改变
                int section = toGroupPosition(toDataPosition(position));
                onBindGroup(holder, items.get(section), section, hasChildren(section));
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    @Override
    public void bindItem(BaseHolder holder, int position, int viewType) {
        int dataPosition = toGroupPosition(position);
        if (dataPosition >= items.size()) {
            return;
        }
        if (viewType == -10) {
            convert(holder, items.get(dataPosition), dataPosition, viewType);
        } else {
            Position data = locate(position);
            bindChildItem(holder, childMap.get(data.groupIndex).get(data.childIndex), data.groupIndex, data.childIndex, viewType);

        }
    }

    @Override
    public void convert(BaseHolder holder, T item, int section, int viewType) {
        // onBindGroup receives whether the section has children and runs before bindGroupItem; it
        // does nothing unless overridden.
        onBindGroup(holder, item, section, hasChildren(section));
        bindGroupItem(holder, item, section);
    }

    protected void onBindGroup(BaseHolder holder, T item, int section, boolean hasChild) {

    }

    private int toGroupPosition(int position) {
        // Subtracts the child rows before position. For example, with only group 0 holding [a, b],
        // flat position 3 has 2 child rows before it and maps to group 1.
        return position - childRowsBefore(position);
    }

    /**
     * A target position on a header or footer is ignored.
     */
    public void moveItem(int from, int to) {
        if (isFooterPosition(to) || isHeaderPosition(to)) {
            return;
        }
        Position position1 = locate(from);
        Position position2 = locate(to);
        //是分组
        if (position2.childIndex == -1) {
            //向上拖拽 并且不是第一组
            if (from > to) {
                // Dropping upward onto a later group's row means the end of the group above it, so
                // the target becomes index size in that group's list, or 0 if it has no list.
                if (position2.groupIndex > 0) {
                    position2.groupIndex = position2.groupIndex - 1;
                    List<F> fs = getChildren(position2.groupIndex);
                    position2.childIndex = fs == null ? 0 : fs.size();
                }
                //第一组
                else {
                    // Dropping upward onto group 0's row: a source with childIndex 0 aborts the
                    // move; otherwise the target is child 0.
                    if (position1.childIndex == 0) {
                        return;
                    } else {
                        position2.childIndex = 0;
                    }
                }
            } else {

                // Dropping downward onto a group row keeps childIndex -1, so the insert below puts
                // the item at index 0 of that group. The target moves to the previous group's end
                // only when groupIndex exceeds items.size().
                if (position2.groupIndex > items.size()) {
                    position2.groupIndex = position2.groupIndex - 1;
                    List<F> fs = getChildren(position2.groupIndex);
                    position2.childIndex = fs == null ? 0 : fs.size();
                }

            }
        }

        if (position1.groupIndex == position2.groupIndex) {
            swapChildren(position1.groupIndex, position1.childIndex, position2.childIndex);
            return;
        }

        List<F> originList = getChildren(position1.groupIndex);
        List<F> newList = getChildren(position2.groupIndex);
        //新的分组没有子列表
        if (newList == null) {
            // A target group with no child list gets a new empty one only when groupIndex is below
            // getDataCount(); setGroupChildren sends no notification for an empty list.
            if (position2.groupIndex < getDataCount()) {
                newList = new ArrayList<>();
                setGroupChildren(position2.groupIndex, newList);
            } else
                return;
        }
        // An upward move inserts at the target index and pushes the target down; a downward move
        // inserts after it. An emptied source list stays in childMap, so hasChildren becomes false
        // for that group.
        F data = originList.get(position1.childIndex);
        originList.remove(data);
        if (from > to) {
            newList.add(position2.childIndex, data);
        } else {
            newList.add(position2.childIndex + 1, data);
        }
        // Rows from the lower position down to the last row before the footers are rebound,
        // because their section and pos tags shift with the move.
        notifyItemMoved(from, to);
        int start = Math.min(from, to);
        //修改child的上下标
        notifyItemRangeChanged(start, getItemCount() - getFooterCount() - start);
    }

    private void swapChildren(int section, int pos1, int pos2) {
        List<F> list = getChildren(section);
        Collections.swap(list, pos1, pos2);
        // A single notifyItemMoved describes a shift, not a swap, so when the rows are not
        // adjacent a second move returns the displaced row to f1. For example, with f1 1 and f2 4:
        // after 1 moves to 4, the old row 4 sits at 3, and that row is moved to 1.
        int f1 = getFlatPosition(section, pos1);
        int f2 = getFlatPosition(section, pos2);
        notifyItemMoved(f1, f2);
        if (Math.abs(f1 - f2) > 1) {
            notifyItemMoved(f1 < f2 ? f2 - 1 : f2 + 1, f1);
        }
        notifyItemChanged(f1);
        notifyItemChanged(f2);
    }

    //获取该位置之前的子项数量,flatPos不包括
    int childRowsBefore(int flatPos) {
        // Counts children of every group whose row comes before flat position flatPos, which is
        // excluded. key + childCount is a group's row in the flat list, and SparseArray keys run
        // in ascending order, so the loop stops at the first group row at or after flatPos.
        int childCount = 0;
        for (int i = 0; i < childMap.size(); i++) {
            int key = childMap.keyAt(i);
            List<F> values = childMap.valueAt(i);

            //这一定不在这一组中
            if (key >= flatPos - childCount) {
                break;
            }
            //可能在这一组中
            else if (key + values.size() + childCount - values.size() >= flatPos) {
                childCount += (flatPos - childCount - key - 1);
                break;
            }
            //这个组也要计算
            else {
                childCount += values.size();
            }
        }
        return childCount;
    }

    /**
     * For example, with group 0 holding [a, b], flatPos 0 gives group 0, and flatPos 2 gives group
     * 0, child 1. If the loop ends without a break, both indices stay -1.
     */
    public Position locate(int flatPos) {
        Position position = new Position();
        int childCount = 0;
        for (int i = 0; i < childMap.size(); i++) {
            int key = childMap.keyAt(i);
            List<F> values = childMap.valueAt(i);

            //这一定不在这一组中
            if (key >= flatPos - childCount) {
                position.groupIndex = flatPos - childCount;
                break;
            }
            //可能在这一组中
            else if (key + values.size() + childCount >= flatPos) {
                position.groupIndex = key;
                //此组中的第几个
                position.childIndex = flatPos - childCount - key - 1;
                break;
            }
            //这个组也要计算
            else {
                childCount += values.size();
            }
        }
        return position;
    }

    /**
     * Sums the children of groups keyed below section and skips null lists. For example, lists of
     * size 2 at key 0 and size 3 at key 4 give 2 for section 3 and 5 for section 5.
     */
    public int childCountBefore(int section) {
        int childCount = 0;
        for (int i = 0; i < childMap.size(); i++) {
            //取前面的数量，包括会展开的
            if (section > childMap.keyAt(i) && childMap.valueAt(i) != null) {
                childCount += childMap.valueAt(i).size();
            }
        }
        return childCount;
    }

    private boolean hasChildren(int section) {
        List<F> values = childMap.get(section);
        if (values != null && values.size() > 0) {
            return true;
        }
        return false;
    }

    public List<F> getChildren(int section) {
        return childMap.get(section);
    }

    public void setGroupChildren(int section, List<F> values) {
        //插入之前就有展开
        boolean alreadyExpanded = hasChildren(section);

        // Null removes the key, while an empty list is stored but counts as having no children.
        // Notifications are sent only when a group goes from no children to some; replacing a
        // non-empty list or clearing one sends none.
        if (values == null) {
            childMap.remove(section);
        } else {
            childMap.put(section, values);
        }

        //如果传进来的是null,取消展开
        boolean unExpand = values == null || values.size() == 0;
        //为展开并有内容
        if (!unExpand && !alreadyExpanded) {
            //绑定section以展开
            int pos = toAdapterPosition(section) + childCountBefore(section) + 1;
            // pos is the first row after the group's row: the group's adapter position, plus the
            // children of earlier groups, plus one. The group row at pos - 1 is rebound with the
            // expand payload before the new rows are inserted.
            notifyItemChanged(pos - 1, PAYLOAD_EXPAND);
            //插入Items
            notifyItemRangeInserted(pos, values.size());
        } else
            return;

    }

    //获取扁平后的位置
    public int getFlatPosition(int section, int pos) {
        // Each earlier section adds its children plus its own row, or one row if it has no list,
        // and pos + 1 then skips this group's row. For example, group 0 holding [a, b] gives 4 for
        // section 1, pos 0.
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += (childMap.get(i) == null ? 1 : childMap.get(i).size() + 1);
        }
        return position + (pos + 1);
    }

    public void setOnListChildClickListener(OnItemActionListener<F> listener) {
        this.childListener = listener;
    }

    //动态设置section和position
    public void bindTags(View v, int type, int section, int pos) {
        // The section, child position and action type are stored on the view and read back by
        // clickListener, so a recycled view reports the values of its latest bind.
        v.setTag(R.id.position, section);
        v.setTag(R.id.position_child, pos);
        v.setTag(R.id.what, type);
        v.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tags hold the section and position stored by bindTags at bind time. The action
            // fires only when the section has a child list and pos is below its size.
            int section = (int) v.getTag(R.id.position);
            int pos = (int) v.getTag(R.id.position_child);
            int what = (int) v.getTag(R.id.what);
            if (childListener != null && childMap.get(section) != null && pos < childMap.get(section).size()) {
                childListener.onItemAction(what, v, section, pos, childMap.get(section).get(pos));
            }
        }
    };

    //展开收缩的paylaod
    public static final String PAYLOAD_EXPAND = "expand";
    public static final String PAYLOAD_CLOSE = "close";
}
