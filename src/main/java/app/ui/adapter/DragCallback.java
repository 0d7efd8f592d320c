/*
 * Gives ItemTouchHelper its drag and swipe rules and passes each move and swipe to an
 * OnChildChangeListener, which does the actual data change.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragCallback extends ItemTouchHelper.Callback {

    private boolean swipeEnabled;
    private boolean longPressDrag;
    BaseRecyclerAdapter.OnChildChangeListener listener;

    public DragCallback(boolean swipeEnabled, boolean longPressDrag) {
        this.swipeEnabled = swipeEnabled;
        this.longPressDrag = longPressDrag;
    }

    public void setListener(BaseRecyclerAdapter.OnChildChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Grid layouts may drag in all four directions and never swipe. Linear layouts drag only
        // up and down, and swipe to start or end only when swipeEnabled is set.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {//网格布局修改拖拽方向
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = swipeEnabled?ItemTouchHelper.END | ItemTouchHelper.START:0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolderTarget) {
        if (listener != null)
            listener.onChildChanged(recyclerView, viewHolder, viewHolderTarget);
        // Returning false means ItemTouchHelper does not call onMoved; the listener has already
        // moved the data and sent the adapter notifications.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null)
            listener.onChildBound(viewHolder, direction);
    }

    /**
     * When this is false, a drag begins only through an explicit ItemTouchHelper.startDrag call.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDrag;
    }
}
