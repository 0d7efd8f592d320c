/*
 * Loading-status list item that shows its string in textView or, when contentView is set, replaces
 * rootLayout's children with that view.
 */
package app.ui.adapter2;

import app.util.DataUtil;

import android.view.View;

import androidx.annotation.NonNull;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.ItemLoadingBinding;

public class LoadingItem extends BaseItem<String, ItemLoadingBinding> {

    /**
     * Added only when the item's data is non-null, because BaseItem skips onBindData otherwise.
     */
    public View contentView;

    public LoadingItem(String data) {
        super(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_loading;
    }

    @Override
    public void onBindData(@NonNull ItemViewHolder holder, int position) {
        if (contentView == null) {
            if (DataUtil.isValidString(data)) {
                binding.textView.setText(data);
            }

        } else {
            binding.rootLayout.removeAllViews();
            binding.rootLayout.addView(contentView);

        }
    }

}
