/*
 * Lets the user pick a per-workout calorie target for the outdoor or the free sport mode, either
 * from seven preset buttons or by typing a custom value in a popup, and then writes it to the band
 * over Bluetooth. The SportSettings object from DeviceController holds the stored target.
 * findPresetIndex and populateList read it to preselect a button or show the stored number.
 * tvValue then holds the chosen value until confirm, when syncToBand copies it into the settings
 * and pushes them to the band. If the band reports state 0 the settings are uploaded, and
 * saveCallback closes the screen when the upload returns code 0.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.DialogSportSettingHotBinding;
import com.ixtetec.device.databinding.FragmentSportSettingBurningBinding;
import com.ixtetec.device.databinding.ItemSportSettingBinding;
import com.ixtetec.device.dialog.IxtetecAppDialog;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.bluetooth.callback.BluetoothValueListener;
import app.command.DeviceRequests;
import app.device.popup.PopupHelper;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;
import app.device.model.SportSettings;
import app.ui.fragment.base.BaseFragment;
import app.util.ToastUtil;
import app.ui.listener.ThrottledClickListener;

/**
 * 单次耗能设置
 */
public class SportBurningSettingFragment extends BaseFragment {
    /**
     * Display texts for the preset buttons, filled in populateList in the same order as
     * presetValues, so a button's index tag selects both its label and its value.
     */
    public final ArrayList<String> labels = new ArrayList<>();
    /**
     * Preset calorie values as strings, compared as text against the stored target in
     * findPresetIndex and copied into tvValue when a button is tapped.
     */
    public final ArrayList<String> presetValues = new ArrayList<String>() {{
        add("100");
        add("200");
        add("300");
        add("400");
        add("500");
        add("600");
        add("800");
    }};
    public FragmentSportSettingBurningBinding burningBinding;
    /**
     * Binding for the custom-value popup, inflated with the screen so its button listener can be
     * attached in bindListeners before the popup is first created.
     */
    public DialogSportSettingHotBinding hotBinding;
    public PopupWindow popupWindow;
    /**
     * Set by updateInputState; while true, the popup shows the error text in place of the input
     * field and the next confirm press only clears the error.
     */
    public boolean invalidInput;
    public SportSettings sportSetting;
    /**
     * The preset button currently highlighted, or null when tvValue holds a custom or unmatched
     * value.
     */
    public View selectedView;
    public final UIHead.HeadListener headListener = new UIHead.HeadListener() {
        @Override
        public void onBackClick() {
            popFragment(false);
        }

        @Override
        public void onRightClick(View v) {
            if (v.getId() == R.id.right_btn) {
                syncToBand();
            }
        }
    };
    public final ThrottledClickListener itemClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // The tag is the index that populateList gave the button; anything else is ignored.
            // Example: tapping the third button (tag 2) highlights it, clears the previous
            // highlight and sets tvValue to "300".
            if (v.getTag() instanceof Integer && (int) v.getTag() >= 0) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = v;
                selectedView.setSelected(true);
                burningBinding.tvValue.setText(presetValues.get((int) v.getTag()));
            }
        }
    };
    public final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The first tap builds the popup from the dialog layout. Later taps reuse the kept
            // popup but reset the error state first, so it reopens with the input field rather
            // than an old error.
            if (popupWindow == null) {
                popupWindow = IxtetecAppDialog.createPopup(activity, hotBinding.getRoot(), false);
            } else {
                updateInputState(false);
                IxtetecAppDialog.showPopup(activity, popupWindow, false);
            }

            // Brings up the keyboard on the input field after the popup is shown, in both cases.
            PopupHelper.showSoftInput(activity, hotBinding.etHot);
        }
    };
    public final View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A press works in two steps after a bad entry: this press only hides the error and
            // refocuses the emptied field, and the next press validates again.
            if (invalidInput) {
                updateInputState(false);
                hotBinding.etHot.requestFocus();
            } else {
                int target = readInputValue();
                // readInputValue returns -1 for a rejected value and has already switched the
                // popup to its error view, so the popup stays open in that case.
                if (target != -1) {
                    popupWindow.dismiss();
                    burningBinding.tvValue.setText(String.valueOf(target));

                    // A typed value is no longer one of the presets, so any highlighted button is
                    // cleared.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                        selectedView = null;
                    }
                }
            }
        }
    };
    public final DeviceController.DeviceListener saveCallback = new DeviceController.DeviceListener() {
        @Override
        public void onSettingsSaved(int code, String message) {
            // The toast appears and the screen closes only when code is 0.
            if (code == 0) {
                ToastUtil.showToast(activity, "保存成功");
                popFragment(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        burningBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_burning, container, false);
        rootView = burningBinding.getRoot();

        hotBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_sport_setting_hot, container, false);

        // sportSetting must be loaded before populateList, because findPresetIndex reads its sport
        // flag and targets.
        sportSetting = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew().sportSetting;
        // 5 为户外运动
        burningBinding.layoutTitle.setTitle(sportSetting.sportFlag == 5 ? "单次户外运动热量消耗设定" : "单次运动热量消耗设定");
        burningBinding.layoutTitle.createView("确定", R.id.right_btn, R.color.blue);

        // populateList runs before bindListeners, so preselecting a button does not go through the
        // click listener.
        populateList();

        bindListeners();
        return burningBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ServiceLocator.getInstance(DeviceController.class).removeListener(saveCallback);
        // A new hotBinding is inflated on each onCreateView, so dropping the popup makes the next
        // confirm tap build one around the new dialog view instead of the old one.
        popupWindow = null;
    }

    /**
     * 查看预设的值是否有选中
     * @return  选中状态的索引
     */
    public final int findPresetIndex() {
        int index = -1;
        // Picks the outdoor or the free target to match, and when neither matches a preset, writes
        // the stored number into tvValue so a custom target is still shown. Example: 300 gives
        // index 2; 350 gives -1 and tvValue shows "350".
        if (sportSetting.sportFlag == 5) {
            index = presetValues.indexOf(sportSetting.outdoorTargetBurning + "");
            if (index == -1) {
                burningBinding.tvValue.setText(String.valueOf(sportSetting.outdoorTargetBurning));
            }
        } else {
            index = presetValues.indexOf(sportSetting.freeTargetBurning + "");
            if (index == -1) {
                burningBinding.tvValue.setText(String.valueOf(sportSetting.freeTargetBurning));
            }
        }
        return index;
    }

    /**
     * 事件绑定
     */
    @Override
    public final void bindListeners() {
        burningBinding.layoutTitle.setListener(headListener);

        burningBinding.btnCustom.setOnClickListener(confirmClickListener);
        hotBinding.btnSure.setOnClickListener(dialogClickListener);

        // saveCallback is registered here and removed in onDestroyView, so save results reach this
        // screen only while its view exists.
        ServiceLocator.getInstance(DeviceController.class)
                .addListener(saveCallback, SportBurningSettingFragment.class.getName());
    }

    /**
     * 填充数据到界面
     */
    @Override
    public final void populateList() {
        int index = findPresetIndex();
        // Clearing first keeps the list at seven entries if this method runs again.
        labels.clear();
        labels.add("100千卡");
        labels.add("200千卡");
        labels.add("300千卡");
        labels.add("400千卡");
        labels.add("500千卡");
        labels.add("600千卡");
        labels.add("800千卡");

        for (int i = 0; i < labels.size(); i++) {
            ItemSportSettingBinding binding = DataBindingUtil.inflate(LayoutInflater.from(
                    activity), R.layout.item_sport_setting,null, false);
            binding.tvText.setText(labels.get(i));
            View itemView = binding.getRoot();
            itemView.setTag(i);
            itemView.setOnClickListener(itemClickListener);
            // The button is inserted at position i so the on-screen order matches its tag and the
            // presetValues order.
            burningBinding.layoutInterval.addView(itemView, i);

            // When the stored target matched a preset, that button is highlighted and its value
            // replaces whatever findPresetIndex left in tvValue.
            if (index == i) {
                selectedView = itemView;
                itemView.setSelected(true);
                burningBinding.tvValue.setText(presetValues.get(i));
            }
        }
    }

    /**
     * 读取自定义的值
     * @return  输入的值，无效时为 -1
     */
    public final int readInputValue() {
        int value = SportSettingFragment.parseIntText(hotBinding.etHot);

        // Accepted range is 50 to 5000 inclusive. Example: 40 or 6000 gives -1 and the error view,
        // and 1200 is returned as is.
        if (value > 5000 || value < 50) {
            updateInputState(true);
            return -1;
        }

        updateInputState(false);
        return value;
    }

    /**
     * 更新输入界面状态
     * @param invalid   错误与否
     */
    public final void updateInputState(boolean invalid) {
        invalidInput = invalid;
        // The error text and the input layout are shown one at a time, never together.
        hotBinding.tvError.setVisibility(invalid ? View.VISIBLE : View.GONE);
        hotBinding.layoutEdit.setVisibility(invalid ? View.GONE : View.VISIBLE);
        if (invalid) {
            // On an error the field is emptied so the next entry starts blank.
            hotBinding.etHot.setText("");
        }
    }

    /**
     * 通过蓝牙更新配置信息
     */
    @Override
    public final void syncToBand() {
        BluetoothValueListener listener = new BluetoothValueListener() {
            @Override
            public void onValue(int state) {
                // State 0 from the band counts as success. Only then are all sport settings sent
                // to DeviceController under the "sportSettingData" key, and its save result
                // reaches saveCallback.
                if (state == 0) {
                    HashMap<String, Object> deviceSettings = new HashMap<>();
                    deviceSettings.put("sportSettingData", sportSetting.toMap());
                    ServiceLocator.getInstance(DeviceController.class).uploadSettings(deviceSettings);
                } else {
                    ToastUtil.showToast(activity, "同步手环失败");
                }
            }
        };

        // Target type 3 is written together with the calorie value read back from tvValue. Outdoor
        // settings are sent with pushRoutine and free settings with pushRoutineAlt, each built
        // from its own target fields.
        if (sportSetting.sportFlag == 5) {
            sportSetting.outdoorTargetType = 3;
            sportSetting.outdoorTargetBurning = SportSettingFragment.parseIntText(burningBinding.tvValue);
            DeviceRequests.getInstance().pushRoutine(sportSetting.buildOutdoorTarget(), listener);
        } else {
            sportSetting.freeTargetType = 3;
            sportSetting.freeTargetBurning = SportSettingFragment.parseIntText(burningBinding.tvValue);
            DeviceRequests.getInstance().pushRoutineAlt(sportSetting.buildFreeTarget(), listener);
        }
    }
}
