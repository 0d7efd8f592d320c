/*
 * Shows a list of groups in a RecyclerView where any group can be expanded to show its children as
 * extra rows right after it. Groups come from the base adapter's list, and children live in
 * expandMap keyed by group index. Every row index is turned into a group/child pair by walking
 * that map in ascending key order and counting the child rows passed so far. Public mutators
 * change the list or map first and then send the matching insert, remove, move or change
 * notifications. The expand and close payloads let a group row rebind only its expanded state
 * through onExpand.
 */
package com.ixtetec.device.view.adapter;

import android.util.SparseArray;
import android.view.View;

import com.ixtetec.device.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ExpandRecyclerAdapter<T,F> extends BaseRecycleAdapter<T>{
    /**
     * Children per group index. A non-empty list means the group is expanded, an empty list marks
     * a collapsed group that already has a list, and a missing key means no children were ever
     * set.
     */
    private SparseArray<List<F>> expandMap = new SparseArray<>();

    protected static final int CLICK_CHILD_ROOT = -2;
    protected static final int TYPE_CHILD = -9;
    /**
     * Payloads sent with notifyItemChanged on a group row so the partial bind only refreshes its
     * expanded state.
     */
    private static final String PAYLOAD_EXPAND = "expand";
    private static final String PAYLOAD_CLOSE = "close";


    @Override
    public void onBindViewHolder(RecycleHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            //payloads为空
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Object payload = payloads.get(0);

            // Only the first payload is checked. For expand and close, the full rebind is skipped
            // and onExpand gets the group's current state, which closeExpand updates before it
            // notifies.
            if (payload.equals(PAYLOAD_EXPAND) || payload.equals(PAYLOAD_CLOSE)){
                int totalPosition = getListPositionByTotal(position);
                int groupPosition = getGroupPositionByTotal(totalPosition);
                onExpand(holder,list.get(groupPosition),groupPosition,isExpand(groupPosition));
            }else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    @Override
    protected void setItemView(RecycleHolder holder, int position, int viewType) {
        // Used here only as a bounds check; rows past the last group are left unbound.
        int groupPosition = getGroupPositionByTotal(position);
        if (groupPosition >= list.size()){
            return;
        }
        // -10 is the group item view type
        if (viewType == TYPE_DEFAULT){

            setItemView(holder,list.get(groupPosition),groupPosition,viewType);
        }else {
            ExpandPosition expandPosition = getExpandPosition(position);
            setChildItemView(holder,expandMap.get(expandPosition.groupPosition).get(expandPosition.childPosition),expandPosition.groupPosition,expandPosition.childPosition,viewType);
        }

    }

    @Override
    protected void setItemView(RecycleHolder holder, T t, int position, int viewType) {
        // A full bind of a group row also runs onExpand, so the expanded state is redrawn on every
        // rebind, not only on payload updates.
        onExpand(holder,t,position,isExpand(position));
        setGroupItemView(holder,t,position);
    }

    @Override
    protected int getViewType(int position) {
        ExpandPosition expandPosition = getExpandPosition(position);
        // childPosition stays -1 for group rows, which take the base adapter's view type.
        if (expandPosition.childPosition != -1){
            return getExpandViewType(expandPosition.groupPosition,expandPosition.childPosition);
        }else {
            return super.getViewType(position);
        }

    }

    protected abstract int getGroupLayoutId();
    protected abstract int geChildLayoutId(int viewType);

    @Override
    protected int getItemLayoutId(int viewType) {
        if (viewType == TYPE_DEFAULT){
            return getGroupLayoutId();
        }else {
            return geChildLayoutId(viewType);
        }
    }

    protected abstract void setGroupItemView(RecycleHolder holder, T t,int position);
    protected abstract void setChildItemView(RecycleHolder holder, F f, int groupPosition, int childPosition,int viewType);

    /**
     * Hook called on every group bind and on expand or close payloads; it does nothing by default.
     */
    protected void onExpand(RecycleHolder holder, T t, int position,boolean isExpand){}

    @Override
    public int getItemCount() {
        // Adds the child rows of every group in the map to the base count.
        return super.getItemCount() + getPreExpandCount(Integer.MAX_VALUE);
    }

    /**
     * Subtracts the child rows that come before the row. Example: group 0 is open with 2 children,
     * so row 3 gives 3 - 2 = group 1.
     */
    private int getGroupPositionByTotal(int position){
        return position - getExpandCount(position);
    }

    /**
     * count holds the child rows already passed. A row at or before a key's group row ends the
     * walk with childPosition -1. A row inside that group's children gets position - count - index
     * - 1. Example: group 0 holds [a,b] and the row is 2; 0 < 2 and 0+2+0 >= 2, so the child is
     * 2-0-0-1 = 1, which is b. Past every group in the map, both fields stay -1.
     */
    protected ExpandPosition getExpandPosition(int position){
        ExpandPosition expandPosition = new ExpandPosition();
        int count = 0;
        for (int i = 0; i < expandMap.size(); i++) {
            int index = expandMap.keyAt(i);
            //有一样的
            if (index >= position - count){
                expandPosition.groupPosition = index;
                break;
            }else {
                List<F> fList = expandMap.valueAt(i);
                //没有一样的，但是group末尾比他多
                if (index + fList.size() + count >= position){
                    expandPosition.groupPosition = index;
                    expandPosition.childPosition = position - count - index - 1;
                    break;
                }

                count += fList.size();
            }
        }
        return expandPosition;
    }

    /**
     * Sums the children of groups whose row lies before the given row, stopping at the first group
     * whose row is at or after it.
     */
    private int getExpandCount(int position){
        int count = 0;
        for (int i = 0; i < expandMap.size(); i++) {
            int index = expandMap.keyAt(i);
            List<F> fList = expandMap.valueAt(i);
            //有一样的
            if (index >= position - count){
                break;
            }else {
                //没有一样的，但是group末尾比他多
                if (index + fList.size() + count - fList.size() >= position){
                    return count + (position - count - index - 1);
                }

                count+= fList.size();
            }
        }
        return count;
    }

    /**
     * Sums the children of every group with a smaller index and skips null lists, so key order
     * does not matter.
     */
    private int getPreExpandCount(int position){
        int count = 0;
        for (int i = 0; i < expandMap.size(); i++) {
            int index = expandMap.keyAt(i);
            if (position > index && expandMap.valueAt(i) != null){
                count += expandMap.valueAt(i).size();
            }
        }
        return count;
    }

    /**
     * Override to give children several view types; each type is then passed to geChildLayoutId
     * and setChildItemView.
     */
    protected int getExpandViewType(int positionGroup,int positionChild){
        return TYPE_CHILD;
    }

    @Override
    protected boolean isSingleLine(int position) {
        // Group rows always report true, whatever the base adapter answers.
        return getViewType(position) == TYPE_DEFAULT || super.isSingleLine(position);
    }

    public boolean isExpand(int position){
        // The empty lists that addGroup stores for new groups count as collapsed.
        List<F> fList = expandMap.get(position);
        return fList != null && fList.size() > 0;
    }

    public void expand(int groupPosition,F child){
        ArrayList<F> children = new ArrayList<>();
        children.add(child);
        expand(groupPosition,children);
    }

    public void expand(int groupPosition,List<F> childList){

        // The map is written before the guard, so even an empty or null list replaces the group's
        // previous children.
        boolean wasExpand = isExpand(groupPosition);
        expandMap.put(groupPosition,childList);

        if (childList == null || childList.size() == 0 || wasExpand)return;
        // Adds the child rows of earlier groups to the base adapter's row for this group. One more
        // gives the first child row, and position - 1 is the group row itself.
        int position = super.getTotalPositionByList(groupPosition) + getPreExpandCount(groupPosition) + 1;
        // The group row only gets the expand payload, so onBindViewHolder refreshes it through
        // onExpand. The children are inserted right after it.
        notifyItemChanged(position - 1, PAYLOAD_EXPAND);
        notifyItemRangeInserted(position,childList.size());
    }

    public void setChild(int groupPosition,List<F> childList){
        // Stores the children without any notification, so the caller must refresh the affected
        // rows.
        expandMap.put(groupPosition,childList);
    }

    public void toggle(int groupPosition,List<F> childList){
        // When the group is already open, the passed list is ignored.
        if (isExpand(groupPosition)){
            closeExpand(groupPosition);
        }else {
            expand(groupPosition,childList);
        }
    }
    public void toggle(int groupPosition,F f){
        if (isExpand(groupPosition)){
            closeExpand(groupPosition);
        }else {
            expand(groupPosition,f);
        }
    }

    public void closeExpand(int groupPosition) {
        if (!isExpand(groupPosition))return;
        List<F> list = expandMap.get(groupPosition);
        if (list == null || list.size() <= 0)return;
        // Computed while the group is still in the map; the local list keeps the size needed for
        // the removal range.
        int position = super.getTotalPositionByList(groupPosition) + getPreExpandCount(groupPosition) + 1;

        // Emptied before notifying, so the rebind caused by the close payload sees isExpand as
        // false.
        expandMap.put(groupPosition,new ArrayList<F>());
        notifyItemChanged(position - 1,PAYLOAD_CLOSE);
        notifyItemRangeRemoved(position,list.size());
    }


    public void addChild(int groupPosition,F child){
        List<F> childList = getChildList(groupPosition);
        childList.add(child);
        // The new child is announced at its row as given by getTotalPosition. The group needs a
        // list first, from addGroup or expand, because getChildList returns the map entry.
        notifyRangeInserted(getTotalPosition(groupPosition, childList.size() - 1),1);
    }

    public void removeChild(int groupPosition,int childPostion){
        // Only the group index is checked; childPostion must be valid in that group's list.
        if (groupPosition >= list.size())return;
        List<F> childList = getChildList(groupPosition);
        childList.remove(childPostion);
        notifyRangeRemoved(getTotalPosition(groupPosition, childPostion), 1);
    }

    private void moveChild(int groupPosition,int fromChildPosition,int toChildPosition){
        // Swaps the two children instead of shifting the ones between them. A move shifts the rows
        // between, so for rows that are not adjacent a second move puts the target child back in
        // the dragged row's place. Both rows are then rebound so the indices stored by
        // setChildClick stay current.
        Collections.swap(getChildList(groupPosition),fromChildPosition,toChildPosition);
        int fromTotalPositon = getTotalPosition(groupPosition,fromChildPosition);
        int toTotalPositon = getTotalPosition(groupPosition,toChildPosition);
        notifyItemMoved(fromTotalPositon, toTotalPositon);
        if (Math.abs(fromTotalPositon - toTotalPositon) > 1) {
            notifyItemMoved(fromTotalPositon < toTotalPositon ? toTotalPositon - 1 : toTotalPositon + 1, fromTotalPositon);
        }
        notifyItemChanged(fromTotalPositon);
        notifyItemChanged(toTotalPositon);
    }

    public void moveChild(int fromToatlPosition,int toTotalPosition){
        if (isFootView(toTotalPosition) || isHeadView(toTotalPosition)){
            return;
        }
        ExpandPosition fromExpandPosition =getExpandPosition(fromToatlPosition);
        ExpandPosition toExpandPosition =getExpandPosition(toTotalPosition);
        // A drop on a group row becomes a child slot. Moving up lands at the end of the previous
        // group, or at child 0 when the target is group 0. Moving down to a group index above
        // list.size() steps back to the end of the group before it. Example: rows G0,a,b,G1,c;
        // dragging c from 4 to 3 gives group 0, slot 2, so c is appended after b.
        if (toExpandPosition.childPosition == -1){
            if (fromToatlPosition > toTotalPosition){
                if (toExpandPosition.groupPosition > 0){
                    toExpandPosition.groupPosition--;
                    List<F> childList = getChildList(toExpandPosition.groupPosition);
                    toExpandPosition.childPosition = childList == null ? 0 : childList.size();
                }else {
                    if (fromExpandPosition.childPosition == 0)return;
                    toExpandPosition.childPosition = 0;
                }
            }else if (toExpandPosition.groupPosition > list.size()){
                toExpandPosition.groupPosition--;
                List<F> childList = getChildList(toExpandPosition.groupPosition);
                toExpandPosition.childPosition = childList == null ? 0 : childList.size();
            }
        }
        if (fromExpandPosition.groupPosition == toExpandPosition.groupPosition){
            moveChild(fromExpandPosition.groupPosition,fromExpandPosition.childPosition,toExpandPosition.childPosition);
        }else {
            List<F> fromList = getChildList(fromExpandPosition.groupPosition);
            List<F> toList = getChildList(toExpandPosition.groupPosition);
            // A target group without a list gets a new empty one through expand, unless its index
            // is at or past getListCount.
            if (toList == null){
                if (toExpandPosition.groupPosition >= getListCount()){
                    return;
                }
                toList = new ArrayList<>();
                expand(toExpandPosition.groupPosition,toList);
            }
            F child = fromList.get(fromExpandPosition.childPosition);
            fromList.remove(child);
            // Upward moves insert before the target child and downward moves insert after it,
            // matching the side the dragged row came from.
            if (fromToatlPosition > toTotalPosition){
                toList.add(toExpandPosition.childPosition,child);
            }else {
                toList.add(toExpandPosition.childPosition + 1,child);
            }
            notifyItemMoved(fromToatlPosition,toTotalPosition);
            int minFrom = Math.min(fromToatlPosition, toTotalPosition);
            // Every row from the lower end to the last non-foot row is rebound, because the group
            // and child indices of the rows in between have shifted.
            notifyItemRangeChanged(minFrom,getItemCount() - getFootCount() - minFrom);
        }
    }

    public void addGroup(T t){
        addGroup(getList().size(),t);
    }

    /**
     * Map entries at or after position move up one key. The walk goes from the top down so that no
     * entry is overwritten before it is copied. The loop treats the keys as 0..size-1, which holds
     * while every group has an entry. The new group gets an empty list, so it starts collapsed but
     * can still take addChild.
     */
    public void addGroup(int position,T t){
        list.add(position, t);
        int size = expandMap.size();
        if(size > position){
            for (int i = size-1; i >= position; i--) {
                List<F> fs = expandMap.get(i);
                expandMap.put(i+1,fs);
            }
        }
        expandMap.put(position,new ArrayList<F>());
        notifyRangeInserted(getTotalPosition(position, -1), 1);
    }

    public void removeGroup(T t){
        // t must be in the list, because indexOf returns -1 otherwise.
        removeGroup(list.indexOf(t));
    }

    public void removeGroup(int position){
        list.remove(position);
        int size = expandMap.size();
        // Read before the shift below overwrites this key, so the removal covers the group row
        // plus its children.
        int chidCount = expandMap.get(position) == null ? 0 : expandMap.get(position).size();

        // Each later entry moves down one key and the top key is dropped, keeping the keys aligned
        // with the list.
        for (int i = position; i < size; i++) {
            if (i == size-1){
                expandMap.remove(i);
            }else {
                List<F> fs = expandMap.get(i+1);
                expandMap.put(i,fs);
            }
        }

        notifyRangeRemoved(getTotalPosition(position, -1), chidCount + 1);
    }

    /**
     * Counts one row per earlier group plus its children, where a missing entry counts only the
     * group row, then adds childPosition + 1, so -1 gives the group row. Example: group 0 has 2
     * children, so (1, -1) gives 3 and (0, 1) gives 2.
     */
    public int getTotalPosition(int grpupPositon,int childPosition){
        int count = 0;
        if (childPosition == -1){
            for (int i = 0; i < grpupPositon; i++) {
                List<F> fs = expandMap.get(i);
                int fsize = fs == null ? 1 : fs.size() + 1;
                count += fsize;
            }
            return count + childPosition + 1;
        }else {
            for (int i = 0; i < grpupPositon; i++) {
                List<F> fs = expandMap.get(i);
                int fsize = fs == null ? 1 : fs.size() + 1;
                count += fsize;
            }
            return count + childPosition + 1;
        }
    }

    public void setOnListChildClickListener(OnListChildClickListener<F> mOnListChildClickListener){
        this.onListChildClickListener = mOnListChildClickListener;
    }

    /**
     * Stores the group, child and action code in the view's tags for the shared listener, so the
     * row must be rebound whenever its indices change.
     */
    protected void setChildClick(View view,int what,int groupPosition,int childPosition){
        view.setTag(R.id.position,groupPosition);
        view.setTag(R.id.position_child,childPosition);
        view.setTag(R.id.what,what);
        view.setOnClickListener(onItemChildClickListener);
    }

    private View.OnClickListener onItemChildClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int groupPosition = (int) v.getTag(R.id.position);
            int childPosition = (int) v.getTag(R.id.position_child);
            int what = (int) v.getTag(R.id.what);
            // Tags are read at click time and checked against the current map entries and list
            // sizes, so a click whose stored indices are out of range is dropped.
            if (onListChildClickListener != null && expandMap.get(groupPosition) != null
                    && childPosition < expandMap.get(groupPosition).size()){
                onListChildClickListener.onListChildClick(what,v,groupPosition,childPosition,expandMap.get(groupPosition).get(childPosition));
            }
        }
    };
    private OnListChildClickListener<F> onListChildClickListener;

    public void setChildItem(int groupPosition,int chidlPosition,F f){
        // Replaces the child in place without notifying; the group must already have a list.
        expandMap.get(groupPosition).set(chidlPosition,f);
    }

    public List<F> getChildList(int groupPosition) {
        return expandMap.get(groupPosition);
    }

    /**
     * Result of getExpandPosition: -1 in childPosition marks a group row, and both fields stay -1
     * when the row matches nothing in the map.
     */
    public class ExpandPosition{
        public int groupPosition = -1;
        public int childPosition = -1;
    }
}
