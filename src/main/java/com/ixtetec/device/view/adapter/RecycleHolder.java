/*
 * View holder that adds public position and model fields alongside the item view.
 */
package com.ixtetec.device.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecycleHolder extends RecyclerView.ViewHolder {
    public int position;
    public Object model;

    public RecycleHolder(View itemView) {
        super(itemView);
    }
}
