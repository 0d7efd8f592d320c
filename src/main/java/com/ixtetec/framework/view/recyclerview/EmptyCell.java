/*
 * Shows a text message row from the item_empty layout, using the constructor string as the cell's
 * data.
 */
package com.ixtetec.framework.view.recyclerview;

import android.support.annotation.NonNull;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemEmptyBinding;
import com.ixtetec.framework.utils.StringUtil;

/**
 * 文字提示
 */
public class EmptyCell extends RVBaseCell<String, ItemEmptyBinding> {
    public EmptyCell(String text) {
        super(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_empty;
    }

    @Override
    public void onRvBaseCellBind(@NonNull RVBaseViewHolder holder, int position) {
        // The text is written only when StringUtil.isValid accepts the data; otherwise the
        // layout's own text stays.
        if (StringUtil.isValid(mData)) {
            mBinding.tvText.setText(mData);
        }
    }
}
