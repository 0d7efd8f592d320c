/*
 * List item that shows its string in item_empty's textView when DataUtil.isValidString accepts it;
 * otherwise the layout's own text stays.
 */
package app.ui.adapter2;

import app.util.DataUtil;

import androidx.annotation.NonNull;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemEmptyBinding;

public class EmptyItem extends BaseItem<String, ItemEmptyBinding> {

    public EmptyItem(String data) {
        super(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_empty;
    }

    @Override
    public void onBindData(@NonNull ItemViewHolder holder, int position) {
        if (DataUtil.isValidString(data)) {
            binding.textView.setText(data);
        }
    }

}
