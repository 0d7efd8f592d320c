/*
 * A list row that shows an error message when StringUtil accepts it as valid, and a retry button
 * that calls the Callback given when the cell is built.
 */
package com.ixtetec.framework.view.recyclerview

import com.ixtetec.device.R
import com.ixtetec.device.databinding.ItemNetErrorBinding
import com.ixtetec.framework.utils.StringUtil

class NetErrorCell(msg: String, private val mOnRetry : Callback) : RVBaseCell<String, ItemNetErrorBinding>(msg) {

    override fun getLayoutId(): Int {
        return R.layout.item_net_error
    }

    override fun onRvBaseCellBind(holder: RVBaseViewHolder, position: Int) {
        if(StringUtil.isValid(mData)){
            mBinding.tvText.text = mData
        }
        mBinding.tvRetry.setOnClickListener({
            mOnRetry.retry()
        })
    }

    interface Callback{
        fun retry();
    }
}
