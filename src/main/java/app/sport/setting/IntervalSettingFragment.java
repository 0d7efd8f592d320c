/*
 * Lets the user pick how often a reminder fires during free sport. It builds eight selectable
 * rows, highlights the tapped row and shows the chosen number and unit above the list. The
 * starting choice comes from the SportSettings held in the DeviceController profile. saveSetting
 * writes freeRemindType and freeRemind back into that object and calls syncFreeRemind. The page
 * closes only after saveCallback receives code 0; that callback is registered in bindClicks and
 * removed in onDestroyView.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentSportSettingIntervalFreeBinding;
import com.ixtetec.device.databinding.ItemSportSettingBinding;
import com.ixtetec.framework.base.BaseActivity;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;

import app.device.model.SportSettings;
import app.device.model.UserProfile;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;
import app.ui.fragment.base.BaseFragment;
import app.ui.listener.ThrottledClickListener;
import app.util.ToastUtil;

public class IntervalSettingFragment extends BaseFragment {

    public FragmentSportSettingIntervalFreeBinding binding;

    public final ArrayList<String> intervalLabels = new ArrayList<>();
    /**
     * intervalValues and intervalUnits run parallel to intervalLabels and are indexed by the row
     * tag. saveSetting parses the shown value back out of tvValue, so the numeric entries must
     * stay parseable. Index 0 is shown alone in tvNoRemind, without a unit.
     */
    public final String[] intervalValues = {"不提醒", "0.5", "1", "2", "3", "5", "15", "20"};
    public final String[] intervalUnits = {"", "公里", "公里", "公里", "公里", "分钟", "分钟", "分钟"};
    public SportSettings settingData;
    public View selectedView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_interval_free, container, false);
        rootView = binding.getRoot();

        DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
        // settingData refers to the object inside the profile returned by the controller, so the
        // writes in saveSetting change that profile directly.
        UserProfile userData = controller.getSelectedSettingsOrNew();
        settingData = userData.sportSettingData;

        binding.head.setTitle("运动提醒间隔");
        // The header button gets id right_btn, which headListener.onRightClick checks before
        // saving.
        binding.head.createView("确定", R.id.right_btn, R.color.blue);

        // initData needs settingData, so it runs after the settings are read. bindClicks then
        // attaches headListener and registers saveCallback.
        initData();
        bindClicks();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
        controller.removeListener(saveCallback);
    }

    @Override
    public final void bindClicks() {
        binding.head.setListener(headListener);

        DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
        controller.addListener(saveCallback, IntervalSettingFragment.class.getName());
    }

    @Override
    public final void initData() {
        // The list is cleared first so that repeated calls do not append the labels twice.
        intervalLabels.clear();
        intervalLabels.add("不提醒");
        intervalLabels.add("0.5公里");
        intervalLabels.add("1公里");
        intervalLabels.add("2公里");
        intervalLabels.add("3公里");
        intervalLabels.add("5分钟");
        intervalLabels.add("15分钟");
        intervalLabels.add("20分钟");

        // freeRemindIndex gives the row to preselect. The same index picks the value and unit
        // shown above the list, so it has to lie in 0-7.
        int selectedIndex = settingData.freeRemindIndex();
        for (int i = 0; i < intervalLabels.size(); ++i) {
            ItemSportSettingBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_sport_setting, null, false);
            itemBinding.tvText.setText(intervalLabels.get(i));
            View itemView = itemBinding.getRoot();
            // The row index is stored as the tag. The click handler and saveSetting read it back
            // to choose the displayed value, the unit and the reminder type.
            itemView.setTag(i);
            itemView.setOnClickListener(itemClickListener);
            binding.layoutItems.addView(itemView, i);
            if (selectedIndex == i) {
                selectedView = itemView;
                itemView.setSelected(true);
            }
        }

        // Row 0 hides the value-and-unit layout and shows its label text alone. Any other row
        // shows a number and a unit; for example, row 5 shows 5 with the minute unit.
        if (selectedIndex == 0) {
            binding.layoutValue.setVisibility(View.GONE);
            binding.tvNoRemind.setVisibility(View.VISIBLE);
            binding.tvNoRemind.setText(intervalValues[selectedIndex]);
        } else {
            binding.layoutValue.setVisibility(View.VISIBLE);
            binding.tvNoRemind.setVisibility(View.GONE);
            binding.tvValue.setText(intervalValues[selectedIndex]);
            binding.tvUnit.setText(intervalUnits[selectedIndex]);
        }
    }

    public final ThrottledClickListener itemClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Views without a non-negative Integer tag are ignored, so only rows created in
            // initData change the selection.
            if (!(v.getTag() instanceof Integer) || (int) v.getTag() < 0) {
                return;
            }
            // The previous highlight is cleared before the tapped row is marked, so one row is
            // highlighted at a time.
            if (getSelectedView(IntervalSettingFragment.this) != null) {
                getSelectedView(IntervalSettingFragment.this).setSelected(false);
            }
            setSelectedView(IntervalSettingFragment.this, v);
            getSelectedView(IntervalSettingFragment.this).setSelected(true);
            int index = (int) v.getTag();
            // This follows the same display rule as initData, so the shown value tracks the
            // highlighted row.
            if (index == 0) {
                getBinding(IntervalSettingFragment.this).layoutValue.setVisibility(View.GONE);
                getBinding(IntervalSettingFragment.this).tvNoRemind.setVisibility(View.VISIBLE);
                getBinding(IntervalSettingFragment.this).tvNoRemind.setText(getIntervalValues(IntervalSettingFragment.this)[index]);
            } else {
                getBinding(IntervalSettingFragment.this).layoutValue.setVisibility(View.VISIBLE);
                getBinding(IntervalSettingFragment.this).tvNoRemind.setVisibility(View.GONE);
                getBinding(IntervalSettingFragment.this).tvValue.setText(getIntervalValues(IntervalSettingFragment.this)[index]);
                getBinding(IntervalSettingFragment.this).tvUnit.setText(getIntervalUnits(IntervalSettingFragment.this)[index]);
            }
        }
    };

    public final DeviceController.DeviceListener saveCallback = new DeviceController.DeviceListener() {
        @Override
        public void onSettingsSaved(int code, String message) {
            // Only code 0 shows the success toast and closes the page.
            if (code == 0) {
                ToastUtil.showToast(IntervalSettingFragment.hostActivity(IntervalSettingFragment.this), "保存成功");
                popFragment(false);
            }
        }
    };

    // Items 1-4 are distances in km, items 5-7 are durations in minutes.
    @Override
    public final void saveSetting() {
        // With no row selected, nothing is written and the page just closes.
        if (selectedView == null) {
            popFragment(false);
            return;
        }
        // The tag set in initData decides the reminder type. The amount is parsed back from
        // tvValue, not taken from intervalValues.
        int index = (int) selectedView.getTag();
        switch (index) {
            case 0:
                // The first row stores type 4, and freeRemind keeps its previous value.
                settingData.freeRemindType = 4;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                settingData.freeRemindType = 1;
                // Kilometres are multiplied by 1000 and cast to int; for example, 0.5 gives 500
                // and 3 gives 3000. SportSettingFragment.intervalText later shows 500 as 0.50 with
                // the km unit.
                settingData.freeRemind = (int) (SportSettingFragment.parseFloatText(binding.tvValue) * 1000);
                break;
            case 5:
            case 6:
            case 7:
                settingData.freeRemindType = 2;
                // Minutes are multiplied by 60; for example, 15 gives 900 and 20 gives 1200.
                settingData.freeRemind = SportSettingFragment.parseIntText(binding.tvValue) * 60;
                break;
            default:
                break;
        }

        // Every selected row reaches this call, including the no-reminder row. Closing the page is
        // left to saveCallback.
        settingData.syncFreeRemind(activity);
    }

    public final UIHead.HeadListener headListener = new UIHead.HeadListener() {
        @Override
        public void onBackClick() {
            // Back closes the page without saving.
            popFragment(false);
        }

        @Override
        public void onRightClick(View v) {
            // Only the header button created in onCreateView with id right_btn starts a save.
            if (v.getId() == R.id.right_btn) {
                IntervalSettingFragment.this.saveSetting();
            }
        }
    };

    /**
     * Runs the same save path as the header's right button, given a fragment reference.
     */
    public static void triggerSave(IntervalSettingFragment fragment) {
        fragment.saveSetting();
    }

    /**
     * These static accessors let the anonymous listeners reach the fragment's fields.
     * setSelectedView returns the view it stored.
     */
    public static View getSelectedView(IntervalSettingFragment fragment) {
        return fragment.selectedView;
    }

    public static View setSelectedView(IntervalSettingFragment fragment, View value) {
        fragment.selectedView = value;
        return value;
    }

    public static FragmentSportSettingIntervalFreeBinding getBinding(IntervalSettingFragment fragment) {
        return fragment.binding;
    }

    public static String[] getIntervalValues(IntervalSettingFragment fragment) {
        return fragment.intervalValues;
    }

    public static String[] getIntervalUnits(IntervalSettingFragment fragment) {
        return fragment.intervalUnits;
    }

    public static BaseActivity hostActivity(IntervalSettingFragment fragment) {
        return fragment.activity;
    }
}
