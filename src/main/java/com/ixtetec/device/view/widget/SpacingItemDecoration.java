/*
 * Spaces the cells of a grid list: each cell gets half the horizontal spacing on its left and right
 * and half the vertical spacing above and below, so neighbouring cells stand a full spacing apart.
 */
package com.ixtetec.device.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        mVerticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHorizontalSpacing / 2, mVerticalSpacing / 2, mHorizontalSpacing / 2, mVerticalSpacing / 2);
    }
}
