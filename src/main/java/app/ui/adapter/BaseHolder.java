/*
 * Base view holder for these adapters: the row view plus an untyped item and position field.
 */
package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseHolder extends RecyclerView.ViewHolder {

    Object item;
    int position;

    public BaseHolder(View itemView) {
        super(itemView);
    }


}
