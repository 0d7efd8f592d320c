/*
 * List item for one watch-face resource, showing its icon, its name and an install button. The
 * button reads installed and is disabled when the device's current resource id equals this item's
 * id; otherwise it reads install and is enabled. That id comes from the view model's orderInfo at
 * bind time and from both observers afterwards. Clicks hand the item to a WatchPlateClickListener.
 */
package device.watchplate;

import app.device.model.DeviceInfo;
import app.device.model.ResourceInfo;
import app.imageloader.ImageLoader;
import app.ui.adapter2.BaseItem;
import app.ui.adapter2.ItemViewHolder;
import app.ui.fragment.base.BaseFragment;
import app.viewmodel.DeviceInfoViewModel;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecItemWatchPlateBinding;
import com.ixtetec.framework.base.BaseActivity;

public class WatchPlateItem extends BaseItem<ResourceInfo, IxtetecItemWatchPlateBinding> {
    public DeviceInfoViewModel viewModel;
    public BaseActivity<?> activity;
    public BaseFragment fragment;

    public WatchPlateItem(BaseActivity<?> activity, BaseFragment fragment, DeviceInfoViewModel viewModel, ResourceInfo data) {
        super(data);
        this.activity = activity;
        this.fragment = fragment;
        this.viewModel = viewModel;

        // Observers use the fragment's view lifecycle owner, which Android only provides once the
        // fragment's view exists, so items must be built after that point and stop updating when
        // the view is destroyed.
        viewModel.orderInfo.observe(fragment.getViewLifecycleOwner(), new Observer<DeviceInfo>() {
            @Override
            public void onChanged(DeviceInfo deviceInfo) {
                updateButton(deviceInfo.resId);
            }
        });

        viewModel.eventArgs.observe(this.fragment.getViewLifecycleOwner(), new Observer<Object[]>() {
            @Override
            public void onChanged(Object[] args) {
                String name = (String) args[0];
                int status = (int) args[1];
                int value = (int) args[2];
                int type = (int) args[3];
                // Events are arrays of name, status, value and type; only type 2 carries a
                // resource id in the value slot.
                if (type == 2) {
                    updateButton(value);
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.ixtetec_item_watch_plate;
    }

    public void updateButton(int resId) {
        // Before binding there is no view to update, so calls from the observers are dropped.
        if (binding == null) return;

        if (data.resId == resId) {
            binding.installButton.setText(R.string.ixtetec_watch_installed);
            binding.installButton.setEnabled(false);
        } else {
            binding.installButton.setText(R.string.ixtetec_watch_install);
            binding.installButton.setEnabled(true);
        }
    }

    @Override
    public void onBindData(@NonNull ItemViewHolder holder, int position) {
        ImageLoader.loadImageLater(binding.image, data.watchIcon);
        binding.text.setText(data.watchName);

        DeviceInfo info = viewModel.orderInfo.getValue();
        // -1 stands for no known device info, so the button shows install unless this item's id is
        // -1.
        int resId = (info == null) ? -1 : info.resId;
        updateButton(resId);

        binding.installButton.setOnClickListener(new WatchPlateClickListener(this));
    }

    ResourceInfo getResourceInfo() {
        return data;
    }

    IxtetecItemWatchPlateBinding getItemBinding() {
        return binding;
    }
}
