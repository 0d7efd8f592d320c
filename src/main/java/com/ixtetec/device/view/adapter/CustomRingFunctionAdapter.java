/*
 * Shows strings grouped into sections, where each child row has a left drag handle, a text and a
 * right action icon. The constructor builds an ItemTouchHelper on the given RecyclerView: touching
 * the left icon starts a drag, and each drag step calls moveChild with the two adapter positions,
 * while swipes are ignored. Child rows bind through a cached Holder, and taps on the right icon
 * are reported through setChildClick with what set to CLICK_right.
 */
package com.ixtetec.device.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetec.device.R;

public class CustomRingFunctionAdapter extends ExpandRecyclerAdapter<String,String> {
    /**
     * Attached to the RecyclerView passed to the constructor, so startDrag works only when this
     * adapter is shown in that same view.
     */
    private ItemTouchHelper itemTouchHelper;

    public CustomRingFunctionAdapter(RecyclerView recyclerView) {
        super();
        RecyclerTouchCallback recyclerTouchCallback = new RecyclerTouchCallback(false,false);
        itemTouchHelper = new ItemTouchHelper(recyclerTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerTouchCallback.setRecyclerTouchListener(new RecyclerTouchListener() {
            @Override
            public void onTouchMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                moveChild(fromPosition,toPosition);
            }

            @Override
            public void onTouchSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });
    }

    /**
     * what code passed to the click listener for taps on the right icon.
     */
    public static final int CLICK_right = 0;
    @Override
    public RecycleHolder onCreateHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        Holder holder = new Holder(view);
        // child item view type: dragging starts from the left icon
        if (viewType == TYPE_CHILD) {
            holder.itemView.findViewById(R.id.iv_left).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag starts when the row's adapter position is above 1 or group 0 holds
                    // more than one child, so position 1 with a single child in group 0 is not
                    // dragged; returning false lets the touch reach the view's other handlers.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && (holder.getAdapterPosition()>1||getChildList(0).size()>1)){
                        itemTouchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
        }
        return holder;
    }

    @Override
    protected int getGroupLayoutId() {
        return R.layout.item_custom_ring;
    }

    @Override
    protected int geChildLayoutId(int viewType) {
        return R.layout.item_custom_ring_child;
    }

    @Override
    protected void setChildItemView(RecycleHolder holder, String item, int groupPosition, int childPosition, int position) {
        Holder h = (Holder) holder;
        h.tvContent.setText(item);
        // Both icons are shown in every case; only the right icon's drawable differs, sub for
        // group 0 and add for every other group.
        if (groupPosition==0){
            h.ivRight.setVisibility(View.VISIBLE);
            h.ivLeft.setVisibility(View.VISIBLE);
            h.ivRight.setImageResource(R.drawable.sub);
        }else{
            h.ivRight.setVisibility(View.VISIBLE);
            h.ivLeft.setVisibility(View.VISIBLE);
            h.ivRight.setImageResource(R.drawable.add);
        }
        // Registered on each bind so a tap reports the current group and child positions.
        setChildClick(h.ivRight,CustomRingFunctionAdapter.CLICK_right,groupPosition,childPosition);

    }

    @Override
    protected void setGroupItemView(RecycleHolder holder, String item, int position) {
        // The group layout's root must be a TextView, because itemView is cast to one directly.
        TextView textView = (TextView) holder.itemView;
        textView.setText(item);
    }
    /**
     * Looks up the three child views once per holder so binding avoids repeated findViewById
     * calls.
     */
    private static class Holder extends RecycleHolder {

        private ImageView ivLeft;
        private TextView tvContent;
        private ImageView ivRight;

        private Holder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivLeft = itemView.findViewById(R.id.iv_left);
            ivRight = itemView.findViewById(R.id.iv_right);
        }
    }
}
