/*
 * Shows a "load more" row from the item_load_more layout, with the constructor string as its
 * label.
 */
package com.ixtetec.framework.view.recyclerview;

import android.support.annotation.NonNull;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemLoadMoreBinding;
import com.ixtetec.framework.utils.StringUtil;

/**
 * 加载更多
 */
public class LoadMoreCell extends RVBaseCell<String, ItemLoadMoreBinding>{
    public LoadMoreCell(String text) {
        super(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_load_more;
    }

    @Override
    public void onRvBaseCellBind(@NonNull RVBaseViewHolder holder, int position) {
        // The label is set only when StringUtil.isValid accepts mData; otherwise the layout's own
        // text stays.
        if (StringUtil.isValid(mData)) {
            mBinding.tvText.setText(mData);
        }
    }
}
