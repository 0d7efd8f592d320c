/*
 * List item that shows its string in item_no_more's textView when DataUtil.isValidString accepts
 * it; otherwise the layout's own text stays.
 */
package app.ui.adapter2;

import app.util.DataUtil;

import androidx.annotation.NonNull;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemNoMoreBinding;

public class NoMoreItem extends BaseItem<String, ItemNoMoreBinding> {

    public NoMoreItem(String data) {
        super(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_no_more;
    }

    @Override
    public void onBindData(@NonNull ItemViewHolder holder, int position) {
        if (DataUtil.isValidString(data)) {
            binding.textView.setText(data);
        }
    }

}
