/*
 * Lets the user pick one of eight fixed outdoor-sport reminder intervals, preview it, and save it
 * to the selected device's settings. onCreateView takes the shared SportSettings from
 * DeviceController. initView then builds one tagged row per label, marks the stored option and
 * draws the preview. Row clicks move the single selection and redraw the preview. The header's
 * confirm button calls apply, which writes the reminder type and amount into settings and starts a
 * sync. The save listener added in initListener closes the fragment on success, and onDestroyView
 * removes it.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import app.device.model.SportSettings;
import app.device.sync.DeviceController;
import app.device.sync.DeviceController.DeviceListener;
import app.device.sync.ServiceLocator;
import app.ui.fragment.base.BaseFragment;
import app.ui.listener.ThrottledClickListener;
import app.util.ToastUtil;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentSportSettingIntervalOutdoorBinding;
import com.ixtetec.device.databinding.ItemSportSettingBinding;
import com.ixtetec.framework.view.UIHead.HeadListener;

import java.util.ArrayList;

public class OutdoorIntervalFragment extends BaseFragment {
    public final ArrayList<String> intervalLabels;
    public View selectedView;
    public SportSettings settings;
    public FragmentSportSettingIntervalOutdoorBinding binding;
    /**
     * values and units line up with intervalLabels by index: index 0 has no unit and shows alone
     * in noneText, indices 1–4 are distances and 5–7 are minutes; apply parses valueText back, so
     * every entry from index 1 on must stay a plain number.
     */
    public final String[] values = {"不提醒", "0.5", "1", "2", "3", "5", "15", "20"};
    public final String[] units = {"", "公里", "公里", "公里", "公里", "分钟", "分钟", "分钟"};

    public final HeadListener headListener;
    public final ThrottledClickListener itemClickListener;
    public final DeviceListener saveListener;

    public OutdoorIntervalFragment() {
        intervalLabels = new ArrayList<>();
        headListener = new HeadListener() {
            @Override
            public void onBack() {
                popFragment(false);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.right_btn) {
                    apply();
                }
            }
        };
        itemClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Only rows built by initView carry a non-negative Integer tag, so clicks on any
                // other view are ignored.
                if (view.getTag() instanceof Integer && (int) view.getTag() >= 0) {
                    // Clearing the previous row keeps at most one row selected at a time.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    selectedView = view;
                    selectedView.setSelected(true);
                    int index = (int) selectedView.getTag();
                    // Same preview rule as the end of initView: index 0 hides the number-and-unit
                    // layout and shows only the label text.
                    if (index == 0) {
                        binding.valueLayout.setVisibility(View.GONE);
                        binding.noneText.setVisibility(View.VISIBLE);
                        binding.noneText.setText(values[index]);
                    } else {
                        binding.valueLayout.setVisibility(View.VISIBLE);
                        binding.noneText.setVisibility(View.GONE);
                        binding.valueText.setText(values[index]);
                        binding.unitText.setText(units[index]);
                    }
                }
            }
        };
        saveListener = new DeviceListener() {
            @Override
            public void onSettingsSaved(int status, String message) {
                // Only status 0 closes the fragment; any other status leaves it open and shows
                // nothing.
                if (status == 0) {
                    ToastUtil.showToast(activity, "保存成功");
                    popFragment(false);
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_interval_outdoor, container, false);
        rootView = binding.getRoot();
        // settings is the controller's shared object, and apply changes its fields in place before
        // syncing.
        settings = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew().selectedDevice;
        binding.uiHead.setTitle("单次户外运动提醒间隔");
        binding.uiHead.createView("确定", R.id.right_btn, R.color.blue);
        initView();
        initListener();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addListener in initListener so a destroyed view no longer receives save
        // callbacks.
        ServiceLocator.getInstance(DeviceController.class).removeListener(saveListener);
    }

    @Override
    public final void initListener() {
        binding.uiHead.setListener(headListener);
        ServiceLocator.getInstance(DeviceController.class).addListener(saveListener, OutdoorIntervalFragment.class.getName());
    }

    @Override
    public final void initView() {
        intervalLabels.clear();
        intervalLabels.add("不提醒");
        intervalLabels.add("0.5公里");
        intervalLabels.add("1公里");
        intervalLabels.add("2公里");
        intervalLabels.add("3公里");
        intervalLabels.add("5分钟");
        intervalLabels.add("15分钟");
        intervalLabels.add("20分钟");
        // This index reads values and units directly below, so it is expected to lie in 0..7.
        int index = settings.outdoorRemindIndex();
        for (int i = 0; i < intervalLabels.size(); i++) {
            ItemSportSettingBinding item = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_sport_setting, null, false);
            item.tvText.setText(intervalLabels.get(i));
            View itemView = item.getRoot();
            // The tag is the position that both the click listener and apply read back.
            itemView.setTag(i);
            itemView.setOnClickListener(itemClickListener);
            binding.itemLayout.addView(itemView, i);
            if (index == i) {
                selectedView = itemView;
                itemView.setSelected(true);
            }
        }
        if (index == 0) {
            binding.valueLayout.setVisibility(View.GONE);
            binding.noneText.setVisibility(View.VISIBLE);
            binding.noneText.setText(values[index]);
        } else {
            binding.valueLayout.setVisibility(View.VISIBLE);
            binding.noneText.setVisibility(View.GONE);
            binding.valueText.setText(values[index]);
            binding.unitText.setText(units[index]);
        }
    }

    @Override
    public final void apply() {
        // With no row selected there is nothing to save, so confirm just closes the fragment.
        if (selectedView == null) {
            popFragment(false);
            return;
        }
        // The amount comes from the text shown in valueText. For example, index 1 shows "0.5",
        // which stores 0.5 × 1000 = 500 with type 1. Index 5 shows "5", which stores 5 × 60 = 300
        // with type 2. Index 0 sets type 4 and leaves outdoorRemind unchanged.
        int index = (int) selectedView.getTag();
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4:
                settings.outdoorRemindType = 1;
                settings.outdoorRemind = (int) (SportSettingFragment.parseFloatText(binding.valueText) * 1000f);
                break;
            case 5:
            case 6:
            case 7:
                settings.outdoorRemindType = 2;
                settings.outdoorRemind = SportSettingFragment.parseIntText(binding.valueText) * 60;
                break;
            case 0:
                settings.outdoorRemindType = 4;
                break;
        }
        // The fragment closes only when saveListener later reports status 0, not here.
        settings.syncOutdoorRemind(activity);
    }
}
