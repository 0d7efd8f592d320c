/*
 * Shows a row with the item_none layout and binds nothing to it, so the text data is never
 * displayed; the row acts only as a blank placeholder.
 */
package com.ixtetec.framework.view.recyclerview;

import android.support.annotation.NonNull;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemEmptyBinding;

/**
 * 隐藏cell（及其周边距离）
 */
public class NoneCell extends RVBaseCell<String, ItemEmptyBinding> {
    public NoneCell(String text) {
        super(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_none;
    }

    @Override
    public void onRvBaseCellBind(@NonNull RVBaseViewHolder holder, int position) {

    }
}
