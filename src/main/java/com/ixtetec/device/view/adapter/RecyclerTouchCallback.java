/*
 * Connects ItemTouchHelper drag and swipe gestures to a BaseRecycleAdapter.RecyclerTouchListener.
 * The constructor flags decide whether items can be swiped and whether a long press starts a drag.
 * The allowed directions depend on the layout manager, and each move or swipe is passed to the
 * listener without changing data here.
 */
package com.ixtetec.device.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RecyclerTouchCallback extends ItemTouchHelper.Callback {
    private boolean canSwipe;
    private boolean canLongTouch;
    /**
     * Optional; while null, moves and swipes are reported to no one.
     */
    private BaseRecycleAdapter.RecyclerTouchListener recyclerTouchListener;

    public RecyclerTouchCallback(boolean canSwipe, boolean canLongTouch) {
        this.canSwipe = canSwipe;
        this.canLongTouch = canLongTouch;
    }

    public void setRecyclerTouchListener(BaseRecycleAdapter.RecyclerTouchListener recyclerTouchListener) {
        this.recyclerTouchListener = recyclerTouchListener;
    }

    //用来定义手指滑动方向（上下左右）
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Grids drag in all four directions and never swipe, so canSwipe only applies to other
        // layouts.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager){
            // 什么方向触发拖动，将滑动置为0 表示在此方向上不触发滑动事件
            // dragFlags:拖拽 swipeFlags:滑动
            int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlag, 0);
        }else {
            //设置拖动方向     设置侧滑方向（仅限RecycleView）
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, canSwipe ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (recyclerTouchListener != null){
            recyclerTouchListener.onTouchMove(recyclerView, viewHolder, target);
        }
        // Returning false means ItemTouchHelper does not call onMoved, so moving the data is left
        // to the listener.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (recyclerTouchListener != null){
            // Only forwarded; nothing is removed from the adapter here.
            recyclerTouchListener.onTouchSwiped(viewHolder, direction);
        }
    }

    //是否支持长按item拖动
    @Override
    public boolean isLongPressDragEnabled() {
        return canLongTouch;
    }
}
