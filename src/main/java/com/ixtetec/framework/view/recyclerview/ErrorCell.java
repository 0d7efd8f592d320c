/*
 * Shows an error message row from the item_error layout, using the constructor string as the text
 * to display.
 */
package com.ixtetec.framework.view.recyclerview;

import android.support.annotation.NonNull;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemErrorBinding;
import com.ixtetec.framework.utils.StringUtil;

/**
 * 错误
 */
public class ErrorCell extends RVBaseCell<String, ItemErrorBinding> {
    public ErrorCell(String text) {
        super(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_error;
    }

    @Override
    public void onRvBaseCellBind(@NonNull RVBaseViewHolder holder, int position) {
        // The text is set only when StringUtil.isValid accepts mData; otherwise the layout's
        // default text is kept.
        if (StringUtil.isValid(mData)) {
            mBinding.tvText.setText(mData);
        }
    }
}
