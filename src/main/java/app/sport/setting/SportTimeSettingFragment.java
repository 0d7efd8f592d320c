/*
 * Sets a target duration for a sport session, using the outdoor fields when sportFlag is 5 and the
 * free fields otherwise. The user can pick one of six preset rows or enter hours and minutes in a
 * popup. selectedSeconds is the single value that gets submitted. The initial load, preset clicks
 * and the popup's confirm button all write it. onCreateView inflates the page and the popup
 * layout, resets the popup state and loads the shared settings. It then calls apply to build rows
 * and show the stored value, and bindListeners to wire the handlers. submit stores the seconds,
 * pushes them to the device and uploads the settings on success; saveListener closes the fragment
 * once the save reports status 0.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import app.bluetooth.BluetoothBase.OnValueListener;
import app.command.DeviceRequests;
import app.device.model.SportSettings;
import app.device.popup.PopupHelper;
import app.device.sync.DeviceController;
import app.device.sync.DeviceController.DeviceListener;
import app.device.sync.ServiceLocator;
import app.ui.fragment.base.BaseFragment;
import app.ui.listener.ThrottledClickListener;
import app.util.ToastUtil;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.DialogSportSettingTimeBinding;
import com.ixtetec.device.databinding.FragmentSportSettingTimeBinding;
import com.ixtetec.device.databinding.ItemSportSettingBinding;
import com.ixtetec.device.dialog.IxtetecAppDialog;
import com.ixtetec.framework.view.UIHead.HeadListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SportTimeSettingFragment extends BaseFragment {
    public final ArrayList<String> labels;
    public View selectedView;
    public int selectedSeconds;
    public SportSettings settings;
    public FragmentSportSettingTimeBinding binding;
    public DialogSportSettingTimeBinding dialogBinding;
    public PopupWindow timePopup;
    /**
     * Display text for each preset row, parallel to seconds: the first three are minute counts and
     * the last three are hour counts.
     */
    public final String[] presets = {"10", "20", "30", "1", "2", "3"};
    public EditText focusedInput;
    /**
     * Seconds for each preset row, from 600 (10 minutes) to 10800 (3 hours); indexOf on this list
     * maps a stored target back to a row.
     */
    public final ArrayList<Integer> seconds = new ArrayList<Integer>() {
        {
            add(600);
            add(1200);
            add(1800);
            add(3600);
            add(7200);
            add(10800);
        }
    };
    /**
     * True while an input shows its error; the popup's confirm button then clears the error
     * instead of validating.
     */
    public boolean editing;

    public final HeadListener headListener;
    public final ThrottledClickListener itemClickListener;
    public final View.OnClickListener popupOpenListener;
    public final View.OnClickListener popupConfirmListener;
    public final DeviceListener saveListener;

    public SportTimeSettingFragment() {
        labels = new ArrayList<>();
        headListener = new HeadListener() {
            @Override
            public void onBack() {
                popFragment(false);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.right_btn) {
                    submit();
                }
            }
        };
        itemClickListener = new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                // Only preset rows carry a non-negative Integer tag, so clicks on any other view
                // are ignored.
                if (view.getTag() instanceof Integer && (int) view.getTag() >= 0) {
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    selectedView = view;
                    selectedView.setSelected(true);
                    int index = (int) selectedView.getTag();
                    binding.noneText.setVisibility(View.GONE);
                    // Indices 0–2 are minute presets and 3–5 are hour presets. For example, index
                    // 4 shows "2" in the hour text and sets selectedSeconds to 7200.
                    if (index < 3) {
                        binding.minuteText.setText(presets[index]);
                        binding.hourText.setVisibility(View.GONE);
                        binding.hourUnitText.setVisibility(View.GONE);
                        binding.minuteText.setVisibility(View.VISIBLE);
                        binding.minuteUnitText.setVisibility(View.VISIBLE);
                    } else {
                        binding.hourText.setText(presets[index]);
                        binding.hourText.setVisibility(View.VISIBLE);
                        binding.hourUnitText.setVisibility(View.VISIBLE);
                        binding.minuteText.setVisibility(View.GONE);
                        binding.minuteUnitText.setVisibility(View.GONE);
                    }
                    selectedSeconds = seconds.get(index);
                }
            }
        };
        popupOpenListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is built on the first click and reused afterwards; on reuse, both
                // error states are cleared first so the input layout is visible again.
                if (timePopup == null) {
                    timePopup = IxtetecAppDialog.createPopup(activity, dialogBinding.getRoot(), false);
                } else {
                    setMinuteInput(false);
                    setHourInput(false);
                    IxtetecAppDialog.showPopup(activity, timePopup, false);
                }
                // The keyboard goes to the field last flagged with an error, or to the hour input
                // if none was flagged.
                PopupHelper.showKeyboardDelayed(activity, focusedInput == null ? dialogBinding.hourInput : focusedInput);
            }
        };
        popupConfirmListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While an error is showing, confirm only restores the inputs and refocuses the
                // flagged field; a second press is needed to validate.
                if (editing) {
                    setHourInput(false);
                    setMinuteInput(false);
                    if (focusedInput != null) {
                        focusedInput.requestFocus();
                    }
                } else {
                    if (checkInput()) {
                        int hour = SportSettingFragment.parseIntText(dialogBinding.hourInput);
                        int minute = SportSettingFragment.parseIntText(dialogBinding.minuteInput);
                        binding.hourText.setVisibility(hour != 0 ? View.VISIBLE : View.GONE);
                        binding.hourUnitText.setVisibility(hour != 0 ? View.VISIBLE : View.GONE);
                        binding.minuteText.setVisibility(minute != 0 ? View.VISIBLE : View.GONE);
                        binding.minuteUnitText.setVisibility(minute != 0 ? View.VISIBLE : View.GONE);
                        binding.hourText.setText(String.valueOf(hour));
                        binding.minuteText.setText(String.valueOf(minute));
                        // For example, 1 hour and 30 minutes gives 3600 + 1800 = 5400 seconds.
                        selectedSeconds = hour * 3600 + minute * 60;
                        timePopup.dismiss();
                        binding.noneText.setVisibility(View.GONE);
                        // A custom entry clears the preset selection even when it equals a preset
                        // value.
                        if (selectedView != null) {
                            selectedView.setSelected(false);
                            selectedView = null;
                        }
                    }
                }
            }
        };
        saveListener = new DeviceListener() {
            @Override
            public void onSettingsSaved(int status, String message) {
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
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting_time, container, false);
        rootView = binding.getRoot();
        dialogBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_sport_setting_time, container, false);
        // The view is recreated, so a popup built around an earlier dialog view must not be reused
        // and the focus memory must start empty.
        timePopup = null;
        focusedInput = null;
        settings = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew().selectedDevice;
        apply();
        bindListeners();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ServiceLocator.getInstance(DeviceController.class).removeListener(saveListener);
    }

    @Override
    public final void bindListeners() {

        binding.uiHead.setListener(headListener);
        binding.customTimeLayout.setOnClickListener(popupOpenListener);
        dialogBinding.confirmButton.setOnClickListener(popupConfirmListener);
        ServiceLocator.getInstance(DeviceController.class).addListener(saveListener, SportTimeSettingFragment.class.getName());
    }

    /**
     * Loads the stored target for the current sport into selectedSeconds and returns its preset
     * row index, or -1 when it matches no preset; in that case it also draws the value as a custom
     * duration.
     */
    public final int findSelectedIndex() {
        int index;
        // sport flag 5 is the single outdoor sport
        if (settings.sportFlag == 5) {
            selectedSeconds = settings.outdoorTargetTime;
            index = seconds.indexOf(settings.outdoorTargetTime);
            if (index == -1) {
                showDuration(settings.outdoorTargetTime);
            }
        } else {
            selectedSeconds = settings.freeTargetTime;
            index = seconds.indexOf(settings.freeTargetTime);
            if (index == -1) {
                showDuration(settings.freeTargetTime);
            }
        }
        return index;
    }

    /**
     * Splits seconds into hours and minutes and shows only the non-zero parts. For example, 5400
     * shows 1 hour and 30 minutes, while 0 hides both and shows noneText. Any leftover seconds
     * under a minute are dropped.
     */
    public final void showDuration(int totalSeconds) {

        int hour = totalSeconds / 3600;
        int minute = (totalSeconds - hour * 3600) / 60;
        binding.hourText.setVisibility(hour > 0 ? View.VISIBLE : View.GONE);
        binding.hourUnitText.setVisibility(hour > 0 ? View.VISIBLE : View.GONE);
        binding.hourText.setText(String.valueOf(hour));
        binding.minuteText.setVisibility(minute > 0 ? View.VISIBLE : View.GONE);
        binding.minuteUnitText.setVisibility(minute > 0 ? View.VISIBLE : View.GONE);
        binding.minuteText.setText(String.valueOf(minute));
        binding.noneText.setVisibility(totalSeconds == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void apply() {
        labels.clear();
        labels.add("10分钟");
        labels.add("20分钟");
        labels.add("30分钟");
        labels.add("1小时");
        labels.add("2小时");
        labels.add("3小时");

        // Must run before the rows are built, because it sets selectedSeconds and decides which
        // row gets marked.
        int index = findSelectedIndex();
        binding.uiHead.setTitle(settings.sportFlag == 5 ? "单次户外运动时间设置" : "运动时间设置");
        binding.uiHead.createView("确定", R.id.right_btn, R.color.blue);
        for (int i = 0; i < labels.size(); i++) {
            ItemSportSettingBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_sport_setting, null, false);
            itemBinding.tvText.setText(labels.get(i));
            View itemView = itemBinding.getRoot();
            itemView.setTag(i);
            itemView.setOnClickListener(itemClickListener);
            binding.itemLayout.addView(itemView, i);
            if (index == i) {
                selectedView = itemView;
                itemView.setSelected(true);
            }
        }
        // noneText appears only when the stored target is zero.
        binding.noneText.setVisibility(selectedSeconds == 0 ? View.VISIBLE : View.GONE);
        // When no preset matches, this draws the custom hours and minutes and returns before
        // seconds.get, which would reject -1.
        if (index < 0 || index >= presets.length) {
            int hour = selectedSeconds / 3600;
            int minute = (selectedSeconds % 3600) / 60;
            binding.hourText.setVisibility(hour != 0 ? View.VISIBLE : View.GONE);
            binding.hourUnitText.setVisibility(hour != 0 ? View.VISIBLE : View.GONE);
            binding.minuteText.setVisibility(minute != 0 ? View.VISIBLE : View.GONE);
            binding.minuteUnitText.setVisibility(minute != 0 ? View.VISIBLE : View.GONE);
            binding.hourText.setText(String.valueOf(hour));
            binding.minuteText.setText(String.valueOf(minute));
            return;
        }

        if (index < 3) {
            binding.minuteText.setText(presets[index]);
            binding.hourText.setVisibility(View.GONE);
            binding.hourUnitText.setVisibility(View.GONE);
            binding.minuteText.setVisibility(View.VISIBLE);
            binding.minuteUnitText.setVisibility(View.VISIBLE);
        } else {
            binding.hourText.setText(presets[index]);
            binding.hourText.setVisibility(View.VISIBLE);
            binding.hourUnitText.setVisibility(View.VISIBLE);
            binding.minuteText.setVisibility(View.GONE);
            binding.minuteUnitText.setVisibility(View.GONE);
        }
        // Re-reads the preset's seconds; for a matched row this equals the value findSelectedIndex
        // already stored.
        selectedSeconds = seconds.get(index);
    }

    /**
     * Accepts hours in 0..24 and minutes in 0..60, rejecting 0 hours with 0 minutes as a hour
     * error. For example, 0 hours with 75 minutes fails on minutes. Each failure clears the
     * offending field and sets editing through the setters.
     */
    public final boolean checkInput() {

        int hour = SportSettingFragment.parseIntText(dialogBinding.hourInput);
        if (hour > 24 || hour < 0) {
            setHourInput(true);
            return false;
        }
        int minute = SportSettingFragment.parseIntText(dialogBinding.minuteInput);
        if (minute > 60 || minute < 0) {
            setMinuteInput(true);
            return false;
        }
        if (hour == 0 && minute == 0) {
            setHourInput(true);
            return false;
        }
        return true;
    }

    /**
     * With error set, this shows the hour error, hides the input layout, remembers the hour field
     * for refocusing and clears it; with error clear, it only restores the layout. It shares the
     * editing flag with setMinuteInput, so the last call decides that flag.
     */
    public final void setHourInput(boolean error) {
        editing = error;
        dialogBinding.hourErrorText.setVisibility(error ? View.VISIBLE : View.GONE);
        dialogBinding.inputLayout.setVisibility(error ? View.GONE : View.VISIBLE);
        if (error) {
            focusedInput = dialogBinding.hourInput;
        }
        if (error) {
            dialogBinding.hourInput.setText("");
        }
    }

    public final void setMinuteInput(boolean error) {
        editing = error;
        dialogBinding.minuteErrorText.setVisibility(error ? View.VISIBLE : View.GONE);
        dialogBinding.inputLayout.setVisibility(error ? View.GONE : View.VISIBLE);
        if (error) {
            focusedInput = dialogBinding.minuteInput;
        }
        if (error) {
            dialogBinding.minuteInput.setText("");
        }
    }

    /**
     * Writes type 2 and selectedSeconds into the outdoor or free target and pushes the matching
     * device command. On status 0 the listener uploads the whole settings map under a single key;
     * any other status shows a toast. The fragment itself closes only through saveListener.
     */
    @Override
    public final void submit() {

        OnValueListener listener = new OnValueListener() {

            @Override
            public void onValue(int status) {
                if (status == 0) {//成功
                    HashMap<String, String> map = new HashMap<>();
                    map.put("sportSettingData", settings.toMap());
                    ServiceLocator.getInstance(DeviceController.class).uploadSettings(map);
                } else {
                    ToastUtil.showToast(activity, "同步手环失败");
                }
            }
        };
        // Outdoor and free targets use different command builders and different push methods.
        if (settings.sportFlag == 5) {
            settings.outdoorTargetType = 2;
            settings.outdoorTargetTime = selectedSeconds;
            DeviceRequests.getInstance().pushRoutine(settings.buildOutdoorTarget(), listener);
        } else {
            settings.freeTargetType = 2;
            settings.freeTargetTime = selectedSeconds;
            DeviceRequests.getInstance().pushRoutineAlt(settings.buildFreeTarget(), listener);
        }
    }
}
