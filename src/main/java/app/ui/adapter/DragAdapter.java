/*
 * Shows groups of strings with string children and lets child rows be reordered by dragging. The
 * constructor wires a DragCallback into an ItemTouchHelper and routes each reported move back into
 * ExpandableAdapter.moveItem, so the inherited group and child bookkeeping does the reordering and
 * the notifications. A child row starts a drag only when its left icon is pressed. Each child's
 * right icon is tagged so that its clicks reach the child action listener with a section and a
 * position.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetec.device.R;

public class DragAdapter extends ExpandableAdapter<String, String> {
    private final ItemTouchHelper touchHelper;

    public DragAdapter(RecyclerView recyclerView) {
        // Swipe and long-press drag are both off, so a row moves only through the startDrag call
        // made on touch in createDefaultViewHolder.
        DragCallback callBack = new DragCallback(false, false);
        touchHelper = new ItemTouchHelper(callBack);
        touchHelper.attachToRecyclerView(recyclerView);
        callBack.setListener(new OnChildChangeListener() {
            @Override
            public void onChildChanged(@NonNull RecyclerView parent, @NonNull RecyclerView.ViewHolder viewHolder1, @NonNull RecyclerView.ViewHolder viewHolder2) {
                // These are the adapter positions of the dragged row and of the row under it;
                // moveItem maps them to group and child indices.
                int from = viewHolder1.getAdapterPosition();
                int to = viewHolder2.getAdapterPosition();
                moveItem(from, to);
            }

            @Override
            public void onChildBound(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });
    }

    @NonNull
    @Override
    public BaseHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        final ContentHolder holder = new ContentHolder(view);
        // -9 is the child view type from getChildViewType. Pressing the left icon starts a drag
        // unless the row sits at position 0 or 1 while group 0 has one child or fewer, so a lone
        // child of group 0 at row 1 stays put. Returning false leaves the touch event unconsumed.
        if (viewType == -9) {
            holder.itemView.findViewById(R.id.iv_left).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                            && (holder.getAdapterPosition() > 1 || getChildren(0).size() > 1)) {
                        touchHelper.startDrag(holder);
                    }
                    return false;
                }
            });

        }
        return holder;
    }

    @Override
    public int getGroupLayout() {
        return R.layout.item_custom_ring;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_custom_ring_child;
    }

    /**
     * Both icons are shown in every section, and only the right icon's image differs: sub in
     * section 0, add elsewhere. Tagging it with type 0 makes its clicks report what 0 with this
     * section and pos.
     */
    public void bindChild(BaseHolder holder, String s, final int section, final int pos, int viewType) {
        ContentHolder contentHolder = (ContentHolder) holder;
        ContentHolder.getContentText(contentHolder).setText(s);
        if (section == 0) {
            ContentHolder.getRightIcon(contentHolder).setVisibility(View.VISIBLE);
            ContentHolder.getLeftIcon(contentHolder).setVisibility(View.VISIBLE);
            ContentHolder.getRightIcon(contentHolder).setImageResource(R.drawable.sub);
        } else {
            ContentHolder.getRightIcon(contentHolder).setVisibility(View.VISIBLE);
            ContentHolder.getLeftIcon(contentHolder).setVisibility(View.VISIBLE);
            ContentHolder.getRightIcon(contentHolder).setImageResource(R.drawable.add);
        }
        bindTags(ContentHolder.getRightIcon(contentHolder), 0, section, pos);
    }

    public void bindTitle(BaseHolder holder, String s, final int section) {
        // The group layout's root view must be a TextView, or this cast fails.
        TextView textView = (TextView) holder.itemView;
        textView.setText(s);
    }

    /**
     * Looks up the three child-row views once, when the holder is created, so binding reuses them.
     */
    public static class ContentHolder extends BaseHolder {

        private ImageView leftIcon;
        private TextView contentText;
        private ImageView rightIcon;

        public ContentHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            leftIcon = itemView.findViewById(R.id.iv_left);
            rightIcon = itemView.findViewById(R.id.iv_right);
        }

        public static TextView getContentText(ContentHolder holder) {
            return holder.contentText;
        }

        public static ImageView getRightIcon(ContentHolder holder) {
            return holder.rightIcon;
        }

        public static ImageView getLeftIcon(ContentHolder holder) {
            return holder.leftIcon;
        }
    }

    @Override
    public void bindChildItem(BaseHolder holder, String item, int section, int pos, int viewType) {
        bindChild(holder, item, section, pos, viewType);
    }

    @Override
    public void bindGroupItem(BaseHolder holder, String item, int section) {
        bindTitle(holder, item, section);
    }
}
