/*
 * Shows a loading row from the item_loading layout, displaying either its text data or a
 * caller-supplied view placed inside the layout's container.
 */
package com.ixtetec.framework.view.recyclerview;

import android.support.annotation.NonNull;
import android.view.View;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemLoadingBinding;
import com.ixtetec.framework.utils.StringUtil;

/**
 * 加载中
 */
public class LoadingCell extends RVBaseCell<String, ItemLoadingBinding> {
    /**
     * Stays null unless setLoadingView is called; while null, the text path is used.
     */
    private View mCustomView;

    public LoadingCell(String text) {
        super(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_loading;
    }

    @Override
    public void onRvBaseCellBind(@NonNull RVBaseViewHolder holder, int position) {
        if (mCustomView == null) {
            if (StringUtil.isValid(mData)) {
                mBinding.tvText.setText(mData);
            }
        } else {
            // Clearing the container first keeps a rebind from stacking the custom view on top of
            // earlier contents.
            mBinding.flContainer.removeAllViews();
            mBinding.flContainer.addView(mCustomView);
        }
    }

    /**
     * Takes effect on the next bind, and from then on the text data is no longer shown.
     */
    public void setLoadingView(View view) {
        this.mCustomView = view;
    }
}
