/*
 * Shows a "no more data" row from the item_no_more layout, with the constructor string as its
 * text.
 */
package com.ixtetec.framework.view.recyclerview;

import android.support.annotation.NonNull;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemNoMoreBinding;
import com.ixtetec.framework.utils.StringUtil;

/**
 * 没有更多
 */
public class NoMoreCell extends RVBaseCell<String, ItemNoMoreBinding> {
    public NoMoreCell(String text) {
        super(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_no_more;
    }

    @Override
    public void onRvBaseCellBind(@NonNull RVBaseViewHolder holder, int position) {
        // The text is applied only when StringUtil.isValid accepts mData; otherwise the layout's
        // default text remains.
        if (StringUtil.isValid(mData)) {
            mBinding.tvText.setText(mData);
        }
    }
}
