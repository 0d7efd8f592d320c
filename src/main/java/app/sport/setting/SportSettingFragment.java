/*
 * Shows and edits the sport settings page: a step target, an outdoor goal and reminder, and a free
 * goal and reminder, each summarised as text and opening a dialog or sub-page when tapped.
 * onCreateView only inflates the layout. onActivityCreated reads the optional background URL,
 * loads the profile from DeviceController, fills the goal lists, wires the rows, registers
 * syncCallback and then renders. Goal dialogs change the settings and call saveSetting, which
 * pushes the outdoor target to the band and uploads the settings only if that push returns 0.
 * Whenever the controller reports a save, syncCallback reloads the profile and redraws.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentSportSettingBinding;
import com.ixtetec.device.view.fragment.FragmentTargetStep;
import com.ixtetec.framework.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.bluetooth.BluetoothBase.OnValueListener;
import app.command.DeviceRequests;
import app.device.model.Label;
import app.device.model.SportSettings;
import app.device.model.UserProfile;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;
import app.imageloader.ImageLoader;
import app.ui.fragment.base.BaseFragment;
import app.util.DateUtils;
import app.util.ToastUtil;

public class SportSettingFragment extends BaseFragment {

    // Returns 0 for empty text and -1 when the text is not a number.
    public static int parseIntText(TextView view) {
        // The text is trimmed first, so surrounding spaces do not produce -1.
        // IntervalSettingFragment reads its minute values through this method.
        String text = view.getText().toString().trim();
        if ("".equals(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return -1;
        }
    }

    // Returns 0 for empty text and -1 when the text is not a number.
    public static float parseFloatText(TextView view) {
        // This handles kilometre values such as 0.5, which integer parsing would reject with -1.
        String text = view.getText().toString().trim();
        if ("".equals(text)) {
            return 0.0f;
        }
        try {
            return Float.parseFloat(text);
        } catch (Exception e) {
            return -1.0f;
        }
    }

    public FragmentSportSettingBinding binding;
    public final List<Label> goalItems = new ArrayList<>();
    public final List<Label> displayedGoals = new ArrayList<>();
    /**
     * Both fields are loaded in onActivityCreated and reloaded by syncCallback. settingData is
     * taken from userData each time userData is loaded.
     */
    public UserProfile userData;
    public SportSettings settingData;
    /**
     * Holds the optional background image URL from the argument key sportSettingBgUrl. It stays
     * null when no arguments were passed.
     */
    public String backgroundUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sport_setting, container, false);
        rootView = binding.getRoot();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            backgroundUrl = bundle.getString("sportSettingBgUrl");
        }

        // The profile has to be loaded before initData, bindClicks and updateViews, because the
        // summaries read settingData and updateViews reads userData.stepNum.
        DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
        userData = controller.getSelectedSettingsOrNew();
        settingData = userData.sportSettingData;

        binding.head.bindFragment(this).setTitle("运动设置");
        initData();
        bindClicks();
        updateViews(settingData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
        // Pairs with the addListener call in bindClicks.
        controller.removeListener(syncCallback);
    }

    @Override
    public final void initData() {
        // Both lists get the same four Label instances in this order. The goal dialogs map
        // positions 0-2 to distance, time and calories, and any other position to no goal. iconResId
        // holds a drawable resource id.
        Label distanceGoal = new Label("距离目标");
        distanceGoal.iconResId = R.drawable.setting_distance_selector;
        goalItems.add(distanceGoal);
        displayedGoals.add(distanceGoal);

        Label timeGoal = new Label("时间目标");
        timeGoal.iconResId = R.drawable.setting_time_selector;
        goalItems.add(timeGoal);
        displayedGoals.add(timeGoal);

        Label heatGoal = new Label("热量目标");
        heatGoal.iconResId = R.drawable.setting_heat_selector;
        goalItems.add(heatGoal);
        displayedGoals.add(heatGoal);

        Label noGoal = new Label("  无目标 ");
        noGoal.iconResId = R.drawable.setting_no_goal_selector;
        goalItems.add(noGoal);
        displayedGoals.add(noGoal);
    }

    public final void updateViews(SportSettings model) {
        // The image is loaded only for a non-null, non-empty URL.
        if (backgroundUrl != null && !backgroundUrl.isEmpty()) {
            ImageLoader.loadImageLater(binding.ivBackground, backgroundUrl);
        }
        binding.tvOutdoorGoal.setText(goalText(model));
        binding.tvOutdoorRemind.setText(reminderText(model));
        binding.tvFreeGoal.setText(alarmText(model));
        binding.tvFreeRemind.setText(intervalText(model));
        // The step count comes from userData, not from the model argument.
        binding.tvStepNum.setText(String.valueOf(userData.stepNum));
    }

    @Override
    public final void bindClicks() {
        // Each row maps to one action. The step target row opens FragmentTargetStep, and the
        // outdoor goal row opens the outdoor goal dialog. The outdoor remind row opens
        // OutdoorIntervalFragment, and the free goal row opens the sport goal dialog. The free
        // remind row opens IntervalSettingFragment.
        binding.layoutStepTarget.setOnClickListener(onDistanceClick);
        binding.layoutOutdoorGoal.setOnClickListener(onTimeClick);
        binding.layoutOutdoorRemind.setOnClickListener(onHeatClick);
        binding.layoutFreeGoal.setOnClickListener(onNoGoalClick);
        binding.layoutFreeRemind.setOnClickListener(onIntervalClick);

        DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
        // The listener is registered under this class name and removed again in onDestroy.
        controller.addListener(syncCallback, SportSettingFragment.class.getName());
    }

    public final String goalText(SportSettings setting) {
        // Types 1 to 3 are distance, time and calories. Any other type, including the 4 stored by
        // the no-goal choice, shows the no-goal text. Distance is divided by 1000 before the km
        // unit is appended.
        switch (setting.outdoorTargetType) {
            case 1:
                return setting.outdoorTargetDistance / 1000 + "公里";
            case 2:
                return DateUtils.formatDuration(setting.outdoorTargetTime);
            case 3:
                return setting.outdoorTargetBurning + "千卡";
            default:
                return "无目标";
        }
    }

    public final String reminderText(SportSettings setting) {
        switch (setting.outdoorRemindType) {
            case 1:
                // The value is divided by 1000.0f and kept to two decimals; for example, 1500
                // gives 1.50. The decimal separator follows the default locale.
                return String.format(Locale.getDefault(), "%.2f", setting.outdoorRemind / 1000.0f) + "公里";
            case 2:
                return DateUtils.formatDuration(setting.outdoorRemind);
            default:
                return "不提醒";
        }
    }

    public final String alarmText(SportSettings setting) {
        // This uses the same scheme as goalText, applied to the free target fields.
        switch (setting.freeTargetType) {
            case 1:
                return setting.freeTargetDistance / 1000 + "公里";
            case 2:
                return DateUtils.formatDuration(setting.freeTargetTime);
            case 3:
                return setting.freeTargetBurning + "千卡";
            default:
                return "无目标";
        }
    }

    public final String intervalText(SportSettings setting) {
        switch (setting.freeRemindType) {
            case 1:
                // This matches what IntervalSettingFragment stores: a 0.5 km choice is saved as
                // 500 and shown here as 0.50. Its type 4 falls through to the default no-reminder
                // text.
                return String.format(Locale.getDefault(), "%.2f", setting.freeRemind / 1000.0f) + "公里";
            case 2:
                return DateUtils.formatDuration(setting.freeRemind);
            default:
                return "不提醒";
        }
    }

    public final View.OnClickListener onDistanceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTargetStep fragment = new FragmentTargetStep();
            startFragment(fragment);
        }
    };

    public final View.OnClickListener onTimeClick = new OutdoorGoalListener(this);

    public final View.OnClickListener onHeatClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OutdoorIntervalFragment fragment = new OutdoorIntervalFragment();
            startFragment(fragment);
        }
    };

    public final View.OnClickListener onNoGoalClick = new SportGoalListener(this);

    public final View.OnClickListener onIntervalClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntervalSettingFragment fragment = new IntervalSettingFragment();
            startFragment(fragment);
        }
    };

    // Pushes the outdoor target to the band, then uploads the settings on success.
    @Override
    public final void saveSetting() {
        DeviceRequests commands = DeviceRequests.getInstance();
        // The band result decides the next step. A result of 0 uploads the whole settings map
        // under the key sportSettingData. Any other result shows a sync failure toast and uploads
        // nothing.
        commands.pushRoutine(settingData.buildOutdoorTarget(), new OnValueListener() {
            @Override
            public void onValue(int result) {
                if (result == 0) {
                    HashMap data = new HashMap<>();
                    // getSettingData is evaluated inside the callback, so the fragment's
                    // settingData at callback time is what gets uploaded.
                    data.put("sportSettingData", getSettingData(SportSettingFragment.this).toMap());

                    DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
                    controller.uploadSettings(data);
                } else {
                    ToastUtil.showToast(hostActivityForToast(SportSettingFragment.this), "同步手环失败");
                }
            }
        });
    }

    public final DeviceController.DeviceListener syncCallback = new DeviceController.DeviceListener() {
        @Override
        public void onSettingsSaved(int code, String message) {
            DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
            userData = controller.getSelectedSettingsOrNew();
            // userData has to be reassigned first, because settingData is read from it.
            settingData = getUserData(SportSettingFragment.this).sportSettingData;
            applySettingData(SportSettingFragment.this, getSettingData(SportSettingFragment.this));
        }
    };

    /**
     * These static accessors let the listener classes in this package reach the fragment's
     * activity, lists and settings. The setters return the value they store.
     */
    public static BaseActivity hostActivityForToast(SportSettingFragment fragment) {
        return fragment.activity;
    }

    public static BaseActivity hostActivity(SportSettingFragment fragment) {
        return fragment.activity;
    }

    public static List getGoalItems(SportSettingFragment fragment) {
        return fragment.goalItems;
    }

    public static SportSettings getSettingData(SportSettingFragment fragment) {
        return fragment.settingData;
    }

    /**
     * Both goal dialog listeners use this for the no-goal choice.
     */
    public static void syncSettingsFrom(SportSettingFragment fragment) {
        fragment.saveSetting();
    }

    public static BaseActivity hostActivityForDialog(SportSettingFragment fragment) {
        return fragment.activity;
    }

    public static List getDisplayedGoals(SportSettingFragment fragment) {
        return fragment.displayedGoals;
    }

    public static UserProfile setUserData(SportSettingFragment fragment, UserProfile value) {
        fragment.userData = value;
        return value;
    }

    public static SportSettings setSettingData(SportSettingFragment fragment, SportSettings value) {
        fragment.settingData = value;
        return value;
    }

    public static UserProfile getUserData(SportSettingFragment fragment) {
        return fragment.userData;
    }

    /**
     * Redraws from the given settings; the step count still comes from the fragment's userData.
     */
    public static void applySettingData(SportSettingFragment fragment, SportSettings source) {
        fragment.updateViews(source);
    }
}
