/*
 * Lets the user pick a per-workout distance target for the outdoor or the free sport mode, either
 * from six preset buttons or by typing whole kilometres in a popup, and then writes it to the band
 * over Bluetooth. The stored distance comes from DeviceController's SportSettings and is divided
 * by 1000 for display and matching. tvValue holds the chosen kilometre value until confirm. At
 * that point syncToBand multiplies it back by 1000 and pushes it to the band. The settings are
 * uploaded only when the band reports state 0, and saveCallback closes the screen when the upload
 * returns code 0.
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
import com.ixtetec.device.databinding.DialogSportSettingDistanceBinding;
import com.ixtetec.device.databinding.FragmentSportSettingDistanceBinding;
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
 * 单次距离设置
 */
public class SportDistanceSettingFragment extends BaseFragment {
    public FragmentSportSettingDistanceBinding distanceBinding;
    public DialogSportSettingDistanceBinding distanceDialogBinding;
    public final ArrayList<String> labels = new ArrayList<>();
    /**
     * Preset distances in kilometres as strings, in the same order as the labels. The last two go
     * with the half and full marathon labels, so tapping one puts a decimal value into tvValue.
     */
    public final ArrayList<String> presetValues = new ArrayList<String>() {{
        add("1");
        add("3");
        add("5");
        add("10");
        add("21.25");
        add("42.25");
    }};
    public PopupWindow popupWindow;
    /**
     * Set by updateInputState; while true, the popup shows the error text and the next confirm
     * press only clears it.
     */
    public boolean invalidInput;
    public SportSettings sportSetting;
    /**
     * The highlighted preset button, or null when tvValue holds a typed or unmatched value.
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
            // The tag is the index set in populateList. Example: tag 3 highlights the fourth
            // button, clears the previous highlight and puts "10" into tvValue.
            if (v.getTag() instanceof Integer && (int) v.getTag() >= 0) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = v;
                selectedView.setSelected(true);
                distanceBinding.tvValue.setText(presetValues.get((int) v.getTag()));
            }
        }
    };
    public final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The first tap builds the popup from the dialog layout. Later taps reset the error
            // state and reopen the same popup, so no earlier error is shown.
            if (popupWindow == null) {
                popupWindow = IxtetecAppDialog.createPopup(activity, distanceDialogBinding.getRoot(), false);
            } else {
                updateInputState(false);
                IxtetecAppDialog.showPopup(activity, popupWindow, false);
            }

            PopupHelper.showSoftInput(activity, distanceDialogBinding.etDistance);
        }
    };
    public final View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // After a rejected entry, this press only hides the error and refocuses the emptied
            // field, and the next press validates again.
            if (invalidInput) {
                updateInputState(false);
                distanceDialogBinding.etDistance.requestFocus();
            } else {
                int target = readInputValue();
                // Only an accepted value closes the popup. A rejected one leaves it open with the
                // error view already switched on by readInputValue.
                if (target != -1) {
                    popupWindow.dismiss();
                    distanceBinding.tvValue.setText(String.valueOf(target));

                    // A typed distance is not a preset choice, so any highlighted button is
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
        distanceBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_distance, container, false);
        rootView = distanceBinding.getRoot();

        distanceDialogBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_sport_setting_distance, container, false);

        // Must be loaded before populateList, which reads its sport flag and distances to choose
        // the title, the shown value and the highlighted button.
        sportSetting = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew().sportSetting;

        populateList();

        bindListeners();
        return distanceBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here keeps later save results from calling popFragment after this view is
        // gone.
        ServiceLocator.getInstance(DeviceController.class).removeListener(saveCallback);
    }

    /**
     * 是否有预设值是选中的
     * @return  选中的索引
     */
    public final int findPresetIndex() {
        // 5 为户外运动
        if (sportSetting.sportFlag == 5) {
            // The stored distance divided by 1000 is turned into text, and a button matches only
            // if the text equals a preset string exactly. Example: a result that prints as "5"
            // gives index 2.
            return presetValues.indexOf(sportSetting.outdoorTargetDistance / 1000 + "");
        } else {
            return presetValues.indexOf(sportSetting.freeTargetDistance / 1000 + "");
        }
    }

    /**
     * 事件绑定
     */
    @Override
    public final void bindListeners() {
        distanceBinding.layoutTitle.setListener(headListener);

        distanceBinding.btnCustom.setOnClickListener(confirmClickListener);
        distanceDialogBinding.btnSure.setOnClickListener(dialogClickListener);

        // Paired with the removal in onDestroyView; the class name is passed along with the
        // listener.
        ServiceLocator.getInstance(DeviceController.class)
                .addListener(saveCallback, SportDistanceSettingFragment.class.getName());
    }

    /**
     * 填充数据到界面
     */
    @Override
    public final void populateList() {
        labels.add("1公里");
        labels.add("3公里");
        labels.add("5公里");
        labels.add("10公里");
        labels.add("半马");
        labels.add("全马");

        int index = findPresetIndex();
        // With no matching preset, the stored distance divided by 1000 is shown so a custom target
        // still appears; otherwise the loop below writes the preset value.
        if (index == -1) {
            if (sportSetting.sportFlag == 5) {
                distanceBinding.tvValue.setText(String.valueOf(sportSetting.outdoorTargetDistance / 1000));
            } else {
                distanceBinding.tvValue.setText(String.valueOf(sportSetting.freeTargetDistance / 1000));
            }
        }

        distanceBinding.layoutTitle.setTitle(sportSetting.sportFlag == 5 ?
                "单次户外运动距离设置" : "运动距离设置");
        distanceBinding.layoutTitle.createView("确定", R.id.right_btn, R.color.blue);

        for (int i = 0; i < labels.size(); i++) {
            ItemSportSettingBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_sport_setting,null, false);
            binding.tvText.setText(labels.get(i));
            View itemView = binding.getRoot();
            itemView.setTag(i);
            itemView.setOnClickListener(itemClickListener);
            // Inserted at position i so the on-screen order matches the tag and the presetValues
            // order.
            distanceBinding.layoutInterval.addView(itemView, i);

            if (index == i) {
                selectedView = itemView;
                itemView.setSelected(true);
                distanceBinding.tvValue.setText(presetValues.get(i));
            }
        }
    }

    /**
     * 读取自定义填充的值
     * @return  读取结果，无效时为 -1
     */
    public final int readInputValue() {
        // Accepted range is 1 to 100 inclusive, read as an integer. Example: 0 or 150 gives -1 and
        // the error view, and 42 is returned.
        int value = SportSettingFragment.parseIntText(distanceDialogBinding.etDistance);
        if (value > 100 || value < 1) {
            updateInputState(true);
            return -1;
        }

        updateInputState(false);
        return value;
    }

    /**
     * 更新输入状态
     * @param invalid   是否错误
     */
    public final void updateInputState(boolean invalid) {
        invalidInput = invalid;
        // The error text and the input layout are shown one at a time. On an error the field is
        // also emptied for the retry.
        distanceDialogBinding.tvError.setVisibility(invalid ? View.VISIBLE : View.GONE);
        distanceDialogBinding.layoutEdit.setVisibility(invalid ? View.GONE : View.VISIBLE);
        if (invalid) {
            distanceDialogBinding.etDistance.setText("");
        }
    }

    /**
     * 通过蓝牙写入手环
     */
    @Override
    public final void syncToBand() {
        BluetoothValueListener listener = new BluetoothValueListener() {
            @Override
            public void onValue(int state) {
                // State 0 from the band is success. The full sport settings map is then uploaded,
                // and its result is delivered to saveCallback. Any other state only shows a
                // failure toast.
                if (state == 0) {
                    HashMap<String, Object> deviceSettings = new HashMap<>();
                    deviceSettings.put("sportSettingData", sportSetting.toMap());
                    ServiceLocator.getInstance(DeviceController.class).uploadSettings(deviceSettings);
                } else {
                    ToastUtil.showToast(activity, "同步手环失败");
                }
            }
        };

        // Target type 1 is written along with the distance. tvValue is read as a float and scaled
        // to the stored unit, for example "21.25" becomes 21250 and "5" becomes 5000, then sent
        // with pushRoutine for outdoor or pushRoutineAlt for free.
        if (sportSetting.sportFlag == 5) {
            sportSetting.outdoorTargetType = 1;
            sportSetting.outdoorTargetDistance = (int) (SportSettingFragment.parseFloatText(distanceBinding.tvValue)  * 1000.0F);
            DeviceRequests.getInstance().pushRoutine(sportSetting.buildOutdoorTarget(), listener);
        } else {
            sportSetting.freeTargetType = 1;
            sportSetting.freeTargetDistance = (int) (SportSettingFragment.parseFloatText(distanceBinding.tvValue)  * 1000.0F);
            DeviceRequests.getInstance().pushRoutineAlt(sportSetting.buildFreeTarget(), listener);
        }
    }
}
