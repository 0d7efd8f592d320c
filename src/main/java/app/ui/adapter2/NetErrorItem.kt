/*
 * A list row that shows a network error message and forwards taps on its retry view to the
 * supplied listener.
 */
package app.ui.adapter2

import app.util.DataUtil
import com.ixtetec.device.R
import com.ixtetec.device.databinding.ItemNetErrorBinding

class NetErrorItem(msg: String, private val mOnRetry: RetryListener) :
    BaseItem<String, ItemNetErrorBinding>(msg) {

    override fun getLayoutId(): Int {
        return R.layout.item_net_error
    }

    override fun onBindData(holder: ItemViewHolder, position: Int) {
        // If the message fails this check, the text view keeps the layout's text or the text from
        // an earlier bind.
        if (DataUtil.isValidString(data)) {
            mBinding.tvText.text = data
        }

        mBinding.retryView.setOnClickListener { mOnRetry.onRetry() }
    }

    interface RetryListener {
        fun onRetry()
    }
}
