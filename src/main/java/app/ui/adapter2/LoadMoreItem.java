/*
 * List item that shows its string in item_load_more's textView when DataUtil.isValidString accepts
 * it; otherwise the layout's own text stays.
 */
package app.ui.adapter2;

import app.util.DataUtil;

import androidx.annotation.NonNull;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemLoadMoreBinding;

public class LoadMoreItem extends BaseItem<String, ItemLoadMoreBinding> {

    public LoadMoreItem(String data) {
        super(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_load_more;
    }

    @Override
    public void onBindData(@NonNull ItemViewHolder holder, int position) {
        if (DataUtil.isValidString(data)) {
            binding.textView.setText(data);
        }
    }

}
