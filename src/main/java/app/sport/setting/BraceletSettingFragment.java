/*
 * Shows the details and settings of one bound wearable device, and handles unbinding and repair
 * for three device kinds selected by device.typeId (1, 2 or 3), each served by its own manager.
 * onCreateView reads the ProductInfo argument and calls bindViews, then posts bindListeners 300 ms
 * later. bindListeners registers listeners with four managers and starts a query or reconnect for
 * the device's type. Manager callbacks write battery, connection, settings, bound-resource and
 * daily-step data into the refresh methods, which redraw text, the battery icon, the switches and
 * up to four thumbnails. Unbinding runs from a confirm dialog through removeSelectedDevice and
 * onDeviceInfoSynced to unbindDevice, which removes the Bluetooth bond and finishes the activity.
 */
package app.sport.setting;

import app.bluetooth.OnValueListener;
import app.bluetooth.ScanResult;
import app.device.model.Alarm;
import app.device.model.DailyStats;
import app.device.model.DailySummary;
import app.device.model.DeviceInfo;
import app.device.model.HealthData;
import app.device.model.ProductInfo;
import app.device.model.ResourceInfo;
import app.device.model.UserProfile;
import app.device.sync.DeviceController;
import app.device.sync.DeviceDataManager;
import app.device.sync.DeviceLoginManager;
import app.device.sync.ServiceLocator;
import app.device.sync.StepDataManager;
import app.ui.fragment.base.BaseFragment;
import app.ui.widget.ThrottledClickListener;
import app.bluetooth.HandRingService;
import app.bluetooth.JumpRopeService;
import app.bluetooth.RunSpriteService;
import app.bluetooth.BluetoothUpdater;
import app.bluetooth2.BluetoothUtils;
import app.command.DeviceRequests;
import app.command.ResourceRequests;
import app.command.AccountRequests;
import app.command2.BindCommand;
import app.command2.InfoCommand;
import app.protocol.legacy.QueryRequests;
import app.protocol.legacy.SessionBinder;
import app.imageloader.ImageLoader;
import app.util.DataUtil;
import app.util.DateUtils;
import app.util.LoadingHelper;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecFragmentBraceletSettingBinding;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.dialog.DialogTips;
import com.ixtetec.device.dialog.IxtetecAppDialog;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.device.view.ui.UIStepAttitudeItem;
import com.ixtetec.framework.view.ChildClickableLinearLayout;
import com.ixtetec.framework.view.NetworkImageView;
import com.ixtetec.framework.view.SwitchBtn;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 手环详情页
 */

public class BraceletSettingFragment extends BaseFragment {

    /**
     * Data-binding object inflated in onCreateView. The numbered views (frameLayout53,
     * linearLayout83 and so on) are reached through it, not through findViewById.
     */
    public IxtetecFragmentBraceletSettingBinding binding;

    /**
     * Header and device summary views, looked up by id in bindViews. powerIcon and powerText are
     * redrawn by every battery callback and by refreshDeviceInfo.
     */
    public UIHead head;
    public NetworkImageView deviceImage;
    public TextView deviceName;
    public TextView deviceStatus;
    public TextView systemVersion;
    public TextView btText;
    public TextView snText;
    public TextView firmText;
    public ImageView powerIcon;
    public TextView powerText;

    /**
     * Each Item layout is a click target that itemClickListener matches by reference. Each Tips
     * view shows the current value and is written by refreshProfile or refreshHandSettings.
     */
    public RelativeLayout heightItem;
    public TextView heightTips;
    public RelativeLayout weightItem;
    public TextView weightTips;
    public RelativeLayout birthdayItem;
    public TextView birthdayTips;
    public RelativeLayout sexItem;
    public TextView sexTips;
    public RelativeLayout alarmItem;
    public TextView alarmTips;
    public RelativeLayout sitlongItem;
    public TextView sitlongTips;
    public RelativeLayout findDeviceItem;
    public TextView findDeviceTips;

    public RelativeLayout wearItem;
    public TextView wearTips;

    /**
     * Switch rows for type 1 devices. refreshHandSettings sets their checked state and tip text
     * from the stored settings.
     */
    public RelativeLayout handUpItem;
    public TextView handUpTips;
    public SwitchBtn handUpSwitch;
    public RelativeLayout handTurnItem;
    public TextView handTurnTips;
    public SwitchBtn handTurnSwitch;
    public RelativeLayout heartRateItem;
    public TextView heartRateTips;
    public SwitchBtn heartRateSwitch;
    public RelativeLayout temperatureItem;
    public TextView temperatureTips;
    public SwitchBtn temperatureSwitch;
    /**
     * bindView hosts the connectState view. settingContent is dimmed and has its child clicks
     * blocked while the device is disconnected.
     */
    public TextView unbindText;
    public LinearLayout bindView;
    public ChildClickableLinearLayout settingContent;

    /**
     * Created in bindListeners and recreated each time the fragment becomes visible again in
     * onHiddenChanged.
     */
    public UIBraceletConnectState connectState;
    /**
     * device comes from the "DeviceData" argument, and its typeId decides which manager is asked
     * about login state and battery. deviceInfo is the DeviceController's selected device and is
     * read again in refreshDeviceInfo and onDeviceListChanged.
     */
    public ProductInfo device = null;
    public DeviceInfo deviceInfo = null;
    /**
     * Built only when today's data has step attitude ids. boundDevices holds at most four type 1
     * resources, filled by refreshBoundDevices.
     */
    public UIStepAttitudeItem stepAttitudeItem;
    public ArrayList<ResourceInfo> boundDevices = new ArrayList<>();

    /**
     * Set in onStop. onResume rechecks the connection only when this is true.
     */
    public boolean paused = false;
    /**
     * Today's HealthData for a type 2 device. bindViews loads it, and stepListener replaces it.
     */
    public HealthData dailyStats;

    /**
     * StepDataManager callbacks. Both return at once unless the device is type 2, so a single
     * fragment only reacts to its own device kind.
     */
    public final StepDataManager.StepDataListener sportListener = new StepDataManager.StepDataListener() {
        @Override
        public void onSyncStatus(int status) {
            if (device.typeId != 2) {
                return;
            }
            // The status value is treated directly as a battery percentage.
            power = status;
            powerText.setText(String.format(Locale.getDefault(), "%d%%", power));

            // Icon bands: 67 and above is high, 34 to 66 is medium, 1 to 33 is low, and 0 or below
            // is empty. For example 66 shows medium and 33 shows low.
            if (power > 66) {
                powerIcon.setImageResource(R.drawable.ixtetec_power_high);
            } else if (power > 33) {
                powerIcon.setImageResource(R.drawable.ixtetec_power_in);
            } else if (power > 0) {
                powerIcon.setImageResource(R.drawable.ixtetec_power_low);
            } else {
                powerIcon.setImageResource(R.drawable.ixtetec_power_not);
            }
        }

        @Override
        public void onSyncCodeChanged(int syncCode) {
            if (device.typeId != 2) {
                return;
            }
            // A changed sync code may mean the link went up or down, so the header connect view
            // re-reads the state.
            connectState.checkConnectState();
        }
    };
    /**
     * DeviceLoginManager callbacks, acted on only for type 3 devices.
     */
    public final DeviceLoginManager.LoginListener otherDeviceListener = new DeviceLoginManager.LoginListener() {
        @Override
        public void onLoginResult(int code) {
            if (device.typeId != 3) {
                return;
            }
            connectState.checkConnectState();
            // After a login result the step data is re-queried. refreshStepData always goes
            // through StepDataManager, whatever the device type.
            refreshStepData();
        }

        @Override
        public void onPowerChanged(int status) {
            if (device.typeId != 3) {
                return;
            }
            // Uses the same percentage handling and icon bands as sportListener.
            power = status;
            powerText.setText(String.format(Locale.getDefault(), "%d%%", power));

            if (power > 66) {
                powerIcon.setImageResource(R.drawable.ixtetec_power_high);
            } else if (power > 33) {
                powerIcon.setImageResource(R.drawable.ixtetec_power_in);
            } else if (power > 0) {
                powerIcon.setImageResource(R.drawable.ixtetec_power_low);
            } else {
                powerIcon.setImageResource(R.drawable.ixtetec_power_not);
            }
        }
    };
    /**
     * Receives connection changes from connectState. Both branches end in refreshDeviceInfo so
     * that the status text and the version fields match the new state.
     */
    public final UIBraceletConnectState.StateCallback connectStateCallback = new UIBraceletConnectState.StateCallback() {
        @Override
        public void onConnected() {
            // When connected, the rows accept taps again and the gray overlay and 0.3 alpha set on
            // disconnect are undone.
            settingContent.setChildClickable(true);
            settingContent.setBackgroundColor(activity.getResources().getColor(R.color.ixtetec_transparent));
            settingContent.setAlpha(1);
            refreshDeviceInfo();
        }

        @Override
        public void onDisconnected() {
            // When disconnected, child clicks are blocked and the block is grayed to 30% opacity,
            // so settings cannot be sent to an absent device.
            settingContent.setChildClickable(false);
            settingContent.setBackgroundColor(activity.getResources().getColor(R.color.ixtetec_bg_gray_light));
            settingContent.setAlpha(0.3f);
            refreshDeviceInfo();
        }
    };

    /**
     * Shared by six rows and throttled against repeated taps. The profile rows open an edit dialog
     * on the selected settings, or on a new object when none exist. The alarm and sedentary rows
     * push a fragment that receives the device under "DeviceData".
     */
    public final ThrottledClickListener itemClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Fetched before the branch, so it is read even for the two rows that open fragments
            // and never use it.
            UserProfile info = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew();
            if (v == heightItem) {
                IxtetecAppDialog.showHeightDialog(activity, info);
            } else if (v == weightItem) {
                IxtetecAppDialog.showWeightDialog(activity, info);
            } else if (v == birthdayItem) {
                IxtetecAppDialog.showBirthDialog(activity, info);
            } else if (v == sexItem) {
                IxtetecAppDialog.showSexDialog(activity, info);
            } else if (v == alarmItem) {
                BraceletAlarmClockFragment f = new BraceletAlarmClockFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceData", device);
                f.setArguments(bundle);
                startFragment(f);
            } else if (v == sitlongItem) {
                SedentaryReminderFragment f = new SedentaryReminderFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceData", device);
                f.setArguments(bundle);
                startFragment(f);
            }
        }
    };

    /**
     * The hand value last read from settings: 1 is left, 2 is right. The dialog uses it to mark
     * the current choice.
     */
    public int handWear;
    public ThrottledClickListener handWearClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            showHandWearDialog(activity, handWear);
        }
    };

    /**
     * The last battery percentage shown. It is overwritten by whichever listener matches the
     * device type and by refreshDeviceInfo.
     */
    public int power = 0;
    public ThrottledClickListener findDeviceClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Passes the device under the same "DeviceData" key that onCreateView reads.
            BraceletFindDevFragment f = new BraceletFindDevFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceData", device);
            f.setArguments(bundle);
            startFragment(f);
        }
    };

    /**
     * DeviceController callbacks. The list, settings, resource and sync callbacks act for every
     * device type. The logout and battery callbacks act only for type 1.
     */
    public final DeviceController.DeviceListener deviceListener = new DeviceController.DeviceListener() {

        @Override
        public void onDeviceListChanged() {
            // The resource list is requested only while boundDevices is still empty and the
            // selected device has a valid swId. The answer arrives later in onResourceListUpdated.
            if (device != null) {
                deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice();
                if (deviceInfo != null && DataUtil.isValidString(deviceInfo.swId) && boundDevices.isEmpty()) {
                    ServiceLocator.getInstance(DeviceController.class).requestResource(deviceInfo.swId, null, null, 1);
                }
            }
            // 刷新
            refreshDeviceInfo();
        }

        @Override
        public void onSettingsSaved(int code, String err) {
            // A non-zero code means the save failed, so the displayed values are kept as they are.
            if (code != 0) {
                return;
            }
            refreshDeviceInfo();
        }

        @Override
        public void onLogoutResult(int reason) {
            if (device.typeId != 1) {
                return;
            }
            connectState.checkConnectState();
        }

        @Override
        public void onPowerChanged(int status) {
            if (device.typeId != 1) {
                return;
            }
            // Same percentage handling and icon bands as the other two battery callbacks.
            power = status;
            powerText.setText(String.format(Locale.getDefault(), "%d%%", power));

            if (power > 66) {
                powerIcon.setImageResource(R.drawable.ixtetec_power_high);
            } else if (power > 33) {
                powerIcon.setImageResource(R.drawable.ixtetec_power_in);
            } else if (power > 0) {
                powerIcon.setImageResource(R.drawable.ixtetec_power_low);
            } else {
                powerIcon.setImageResource(R.drawable.ixtetec_power_not);
            }
        }

        @Override
        public void onResourceListUpdated(int err, String desc, ArrayList<ResourceInfo> resources) {
            // An error or an empty list keeps the current thumbnails. On success
            // refreshBoundDevices reads the list again from the controller rather than using the
            // resources argument.
            if (err != 0 || resources.isEmpty()) {
                return;
            }
            refreshBoundDevices();
        }

        @Override
        public void onDeviceInfoSynced(int reason, String desc) {
            // Acts as the completion step of the unbind begun in showUniteDialog. That dialog sets
            // hasSearched, so syncs that arrive before the user confirms are ignored.
            if (!connectState.hasSearched) {
                return;
            }
            LoadingHelper.dismiss2();
            // following records whether the device is still logged in, asked of the manager for
            // its type. An unknown type returns after the loading dialog has already been
            // dismissed.
            boolean following = false;
            if (device.typeId == 1) {
                ServiceLocator.getInstance(DeviceController.class).isDeviceConnected();
                following = ServiceLocator.getInstance(DeviceController.class).isDevLogin();
            } else if (device.typeId == 2) {
                ServiceLocator.getInstance(StepDataManager.class).isLoggedIn();
                following = ServiceLocator.getInstance(StepDataManager.class).isDevLogin();
            } else if (device.typeId == 3) {
                ServiceLocator.getInstance(DeviceLoginManager.class).isLoggedIn();
                following = ServiceLocator.getInstance(DeviceLoginManager.class).isDevMode();
            } else {
                return;
            }

            // On reason 0 a logged-in device is first sent the unbind command for its type, and
            // unbindDevice runs in that command's callback. A device that is not logged in goes
            // straight to unbindDevice.
            if (reason == 0) {
                LoadingHelper.dismissWithMessage(activity.getResources().getString(R.string.ixtetec_unite_success));
                if (following) {
                    OnValueListener listener = new OnValueListener() {
                        @Override
                        public void onValue(int result) {
                            unbindDevice();
                        }
                    };

                    if (device.typeId == 1) {
                        AccountRequests.getInstance().sendUnbind(listener);
                    } else if (device.typeId == 2) {
                        BindCommand.getInstance().unbind(listener);
                    } else if (device.typeId == 3) {
                        SessionBinder.getInstance().sendUnbind(listener);
                    }
                } else {
                    unbindDevice();
                }
            } else {
                // Any non-zero reason shows a failure tip with an empty confirm handler, and the
                // device stays bound.
                DialogTips.showResource(activity, R.string.ixtetec_unbind_fail_title, R.string.ixtetec_unbind_fail_context, -1, new DialogTips.TipsListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
            }
        }
    };

    /**
     * Receives daily sport data. Only a successful, non-empty update is used, and the tracker tile
     * and step data are then rebuilt from it.
     */
    public final DeviceDataManager.SportDataListener stepListener = new DeviceDataManager.SportDataListener() {
        @Override
        public void onDailyDataUpdated(boolean success, int status, Map<Long, HealthData> statsMap) {
            if (success && !statsMap.isEmpty()) {
                // 获取 dailyStats
                Collection<HealthData> c = statsMap.values();
                Iterator<HealthData> it = c.iterator();
                // Takes whichever value the map's iterator yields first. With one day in the map,
                // that is the day's HealthData.
                dailyStats = it.next();

                if (dailyStats != null && !dailyStats.stepAttitudeData.isEmpty()) {
                    // A new item is built on every successful update and replaces the previous one in frameLayout53.
                    if (stepAttitudeItem != null) {
                        binding.frameLayout53.removeView(stepAttitudeItem);
                    }
                    stepAttitudeItem = new UIStepAttitudeItem(activity, BraceletSettingFragment.this, dailyStats.dataDate);
                    // addView throws IllegalStateException for a view that already has a parent,
                    // so any existing parent is detached first.
                    if (stepAttitudeItem.getParent() != null) {
                        ((ViewGroup) (stepAttitudeItem.getParent())).removeView(stepAttitudeItem);
                    }
                    binding.frameLayout53.addView(stepAttitudeItem);
                    // Shown only when there are attitude ids. Otherwise the else branch collapses
                    // the frame.
                    binding.frameLayout53.setVisibility(View.VISIBLE);
                } else {
                    // 数据为空
                    binding.frameLayout53.setVisibility(View.GONE);
                }

                // 刷新自身数据
                refreshStepData();
            }
        }
    };


    /**
     * Called once from onCreateView, before listeners exist. It needs device to be non-null,
     * because device.typeId is read directly.
     */
    @Override
    public final void bindViews() {
        head = rootView.findViewById(R.id.view_head);
        deviceImage = rootView.findViewById(R.id.view_device_img);
        deviceName = rootView.findViewById(R.id.view_device_name);
        deviceStatus = rootView.findViewById(R.id.view_device_status);
        systemVersion = rootView.findViewById(R.id.view_device_system_version);
        btText = rootView.findViewById(R.id.view_device_bt);
        snText = (TextView) rootView.findViewById(R.id.view_device_sn);
        firmText = rootView.findViewById(R.id.view_device_firm);
        powerIcon = rootView.findViewById(R.id.view_device_power_icon);
        powerText = rootView.findViewById(R.id.view_device_power_tx);

        bindView = (LinearLayout) rootView.findViewById(R.id.bracelet_bind_view);
        settingContent = (ChildClickableLinearLayout) rootView.findViewById(R.id.bracelet_setting_content);
        unbindText = rootView.findViewById(R.id.bracelet_setting_unbind);

        heightItem = rootView.findViewById(R.id.bracelet_setting_height);
        heightTips = rootView.findViewById(R.id.bracelet_setting_height_tips);
        weightItem = rootView.findViewById(R.id.bracelet_setting_weight);
        weightTips = rootView.findViewById(R.id.bracelet_setting_weight_tips);
        birthdayItem = rootView.findViewById(R.id.bracelet_setting_birthday);
        birthdayTips = rootView.findViewById(R.id.bracelet_setting_birthday_tips);
        sexItem = rootView.findViewById(R.id.bracelet_setting_sex);
        sexTips = rootView.findViewById(R.id.bracelet_setting_sex_tips);
        alarmItem = rootView.findViewById(R.id.bracelet_setting_alarm);
        alarmTips = rootView.findViewById(R.id.bracelet_setting_alarm_tips);
        sitlongItem = rootView.findViewById(R.id.bracelet_setting_sitlong);
        sitlongTips = rootView.findViewById(R.id.bracelet_setting_sitlong_tips);
        findDeviceItem = rootView.findViewById(R.id.bracelet_setting_finddev);
        findDeviceTips = rootView.findViewById(R.id.bracelet_setting_finddev_tips);

        wearItem = (RelativeLayout) rootView.findViewById(R.id.bracelet_setting_wear);
        wearTips = (TextView) rootView.findViewById(R.id.bracelet_setting_wear_tips);

        handUpItem = (RelativeLayout) rootView.findViewById(R.id.bracelet_setting_handup);
        handUpTips = (TextView) rootView.findViewById(R.id.bracelet_setting_handup_tips);
        handUpSwitch = (SwitchBtn) rootView.findViewById(R.id.bracelet_setting_handup_select_btn);
        handTurnItem = (RelativeLayout) rootView.findViewById(R.id.bracelet_setting_handturn);
        handTurnTips = (TextView) rootView.findViewById(R.id.bracelet_setting_handturn_tips);
        handTurnSwitch = (SwitchBtn) rootView.findViewById(R.id.bracelet_setting_handturn_select_btn);
        heartRateItem = (RelativeLayout) rootView.findViewById(R.id.bracelet_setting_heartrate);
        heartRateTips = (TextView) rootView.findViewById(R.id.bracelet_setting_heartrate_tips);
        heartRateSwitch = (SwitchBtn) rootView.findViewById(R.id.bracelet_setting_heartrate_select_btn);
        temperatureItem = (RelativeLayout) rootView.findViewById(R.id.bracelet_setting_temperature);
        temperatureTips = (TextView) rootView.findViewById(R.id.bracelet_setting_temperature_tips);
        temperatureSwitch = (SwitchBtn) rootView.findViewById(R.id.bracelet_setting_temperature_select_btn);

        // The bound-resource section starts hidden. refreshBoundDevices shows it once at least one
        // resource is found.
        binding.relativeLayout88.setVisibility(View.GONE);
        binding.linearLayout87.setVisibility(View.GONE);
        binding.view56.setVisibility(View.GONE);

        if (device.typeId == 2) {
            // Formatting the current time as a date-only string and parsing it back drops the time
            // of day. Every call on the same day therefore gives the same lookup key.
            long today = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", DateUtils.getCurrentTime()));
            // 获取当天数据
            dailyStats = ServiceLocator.getInstance(DeviceDataManager.class).findDailyData(today);
            // Same build-and-attach sequence as stepListener, run here so the tile appears before
            // the first sync arrives.
            if (dailyStats != null && !dailyStats.stepAttitudeData.isEmpty()) {
                stepAttitudeItem = new UIStepAttitudeItem(activity, BraceletSettingFragment.this, dailyStats.dataDate);
                if (stepAttitudeItem.getParent() != null) {
                    ((ViewGroup) (stepAttitudeItem.getParent())).removeView(stepAttitudeItem);
                }
                binding.frameLayout53.addView(stepAttitudeItem);
                binding.frameLayout53.setVisibility(View.VISIBLE);
            } else {
                // 数据为空
                binding.frameLayout53.setVisibility(View.GONE);
            }
            // Type 2 hides three more blocks, and type 3 hides two further ones. Type 1 keeps them
            // all.
            binding.view54.setVisibility(View.GONE);
            binding.view55.setVisibility(View.GONE);
            binding.linearLayout58.setVisibility(View.GONE);
        } else if (device.typeId == 3) {
            binding.linearLayout51.setVisibility(View.GONE);
            binding.linearLayout50.setVisibility(View.GONE);
            binding.view54.setVisibility(View.GONE);
            binding.view55.setVisibility(View.GONE);
            binding.linearLayout58.setVisibility(View.GONE);
        }

        // desc fills a format placeholder in four template texts. Each view's current text is used
        // as the template, which works only once per inflated view; bindViews runs once per view
        // creation.
        String desc;
        if (device != null) {
            desc = device.desc;
        } else {
            desc = activity.getResources().getString(R.string.ixtetec_bracelet_device);
        }
        binding.textView59.setText(String.format(binding.textView59.getText().toString(), desc));
        binding.textView61.setText(String.format(binding.textView61.getText().toString(), desc));

        binding.textView18.setText(String.format(binding.textView18.getText().toString(), desc));
        binding.textView13.setText(String.format(binding.textView13.getText().toString(), desc));

    }

    /**
     * Runs 300 ms after onCreateView through bindListenersRunnable. The four listeners are
     * registered under this class's name and removed in onDestroyView.
     */
    @Override
    public final void bindListeners() {

        ServiceLocator.getInstance(DeviceDataManager.class).registerListener(stepListener, BraceletSettingFragment.class.getName());
        ServiceLocator.getInstance(DeviceController.class).addListener(deviceListener, BraceletSettingFragment.class.getName());
        ServiceLocator.getInstance(StepDataManager.class).addListener(sportListener, BraceletSettingFragment.class.getName());
        ServiceLocator.getInstance(DeviceLoginManager.class).addListener(otherDeviceListener, BraceletSettingFragment.class.getName());


        // 头部点击
        head.createView("修复设备", R.id.right_btn, R.color.ixtetec_app_light);
        head.setListener(headListener);
        wearItem.setOnClickListener(handWearClickListener);
        findDeviceItem.setOnClickListener(findDeviceClickListener);
        // 点击解绑
        unbindText.setOnClickListener(unbindClickListener);

        heightItem.setOnClickListener(itemClickListener);
        weightItem.setOnClickListener(itemClickListener);
        birthdayItem.setOnClickListener(itemClickListener);
        sexItem.setOnClickListener(itemClickListener);
        alarmItem.setOnClickListener(itemClickListener);
        sitlongItem.setOnClickListener(itemClickListener);

        // The switches report the new state through setOnMbClickListener. Each listener forwards a
        // settings key to its send method.
        handUpSwitch.setOnMbClickListener(screenOnSwitchListener);
        handTurnSwitch.setOnMbClickListener(turnOnSwitchListener);
        heartRateSwitch.setOnMbClickListener(heartOnSwitchListener);
        temperatureSwitch.setOnMbClickListener(temperatureOnSwitchListener);

        binding.linearLayout49.setOnClickListener(sportSettingClickListener);

        binding.linearLayout48.setOnClickListener(detailClickListener);

        // The "more" row and all four thumbnails open the same device list, whichever one is
        // tapped.
        binding.linearLayout57.setOnClickListener(moreClickListener);
        binding.linearLayout83.setOnClickListener(moreClickListener);
        binding.linearLayout84.setOnClickListener(moreClickListener);
        binding.linearLayout85.setOnClickListener(moreClickListener);
        binding.linearLayout86.setOnClickListener(moreClickListener);

        // Thumbnail height is a quarter of the screen's short side after 100 dp is removed. For
        // example, 1080 px minus 300 px (100 dp at density 3) gives 780, so each thumbnail is 195
        // px.
        int height = (ScreenUtils.screenShortSide - ScreenUtils.dp2px(100f)) / 4;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)binding.networkImageView75.getLayoutParams();
        lp.height = height;
        lp = (LinearLayout.LayoutParams)binding.networkImageView76.getLayoutParams();
        lp.height = height;
        lp = (LinearLayout.LayoutParams)binding.networkImageView77.getLayoutParams();
        lp.height = height;
        lp = (LinearLayout.LayoutParams)binding.networkImageView78.getLayoutParams();
        lp.height = height;


        head.setTitle(activity.getResources().getString(R.string.ixtetec_mine_mydevice));
        // The connect view is tied to the device type and added under bindView. It gets its
        // callback before the first checkConnectState, so the initial state reaches
        // connectStateCallback.
        connectState = new UIBraceletConnectState(activity, this, device.typeId);
        bindView.addView(connectState);
        connectState.setCallBack(connectStateCallback);
        connectState.checkConnectState();

        // 刷新已绑定设备
        refreshBoundDevices();

        // Asks for the resource list only if fewer than four thumbnails were found and a device is
        // selected. The answer comes back in onResourceListUpdated.
        if (boundDevices.size() < 4 && deviceInfo != null) {
            ServiceLocator.getInstance(DeviceController.class).requestResource(deviceInfo.swId, null, null, 1);
        }

        // 同步数据
        if (device.typeId == 1) {
            if (ServiceLocator.getInstance(DeviceController.class).isDevLogin()) {
                ResourceRequests.getInstance().queryResources(null);
            } else {
                if (BluetoothUtils.isBluetoothEnabled(activity) && !BluetoothUpdater.getInstance().isBusy()) {
                    ServiceLocator.getInstance(DeviceController.class).reconnectDevice();
                }
            }
        } else if (device.typeId == 2) {
            if (ServiceLocator.getInstance(StepDataManager.class).isDevLogin()) {
                InfoCommand.getInstance().query(null);
            } else {
                if (BluetoothUtils.isBluetoothEnabled(activity) && !BluetoothUpdater.getInstance().isBusy()) {
                    ServiceLocator.getInstance(StepDataManager.class).startLoginFlow();
                }
            }
            // Only type 2 refreshes step data here. Types 1 and 3 wait for their listeners.
            refreshStepData();
        } else if (device.typeId == 3) {
            if (ServiceLocator.getInstance(DeviceLoginManager.class).isDevMode()) {
                QueryRequests.getInstance().queryStatus(null);
            } else {
                if (BluetoothUtils.isBluetoothEnabled(activity) && !BluetoothUpdater.getInstance().isBusy()) {
                    ServiceLocator.getInstance(DeviceLoginManager.class).queryDeviceState();
                }
            }
        }
    }


    /**
     * The four switch listeners differ only in the key string and the send method. The key is the
     * field name later uploaded by saveSwitch.
     */
    public final SwitchBtn.OnMbClickListener screenOnSwitchListener = new SwitchBtn.OnMbClickListener() {
        @Override
        public void onMbClick(boolean open) {

            sendScreenSwitch("screenOn", open);
        }
    };

    public final SwitchBtn.OnMbClickListener turnOnSwitchListener = new SwitchBtn.OnMbClickListener() {
        @Override
        public void onMbClick(boolean open) {

            sendTurnSwitch("turnOn", open);
        }
    };

    public final SwitchBtn.OnMbClickListener heartOnSwitchListener = new SwitchBtn.OnMbClickListener() {
        @Override
        public void onMbClick(boolean open) {

            sendHeartSwitch("heartOn", open);
        }
    };

    public final SwitchBtn.OnMbClickListener temperatureOnSwitchListener = new SwitchBtn.OnMbClickListener() {
        @Override
        public void onMbClick(boolean open) {

            sendTemperatureSwitch("temperatureOn", open);
        }
    };

    /**
     * A plain OnClickListener without throttling. It passes only the background URL, not the whole
     * device.
     */
    public final View.OnClickListener sportSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SportSettingFragment f = new SportSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("sportSettingBgUrl", device.sportSettingBgUrl);
            f.setArguments(bundle);
            startFragment(f);
        }
    };

    public final View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a fragment built from the whole device object.
            startFragment(CustomRingFragment.newInstance(device));
        }
    };

    public final ThrottledClickListener moreClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            startFragment(BraceletListFragment.newInstance(device));
        }
    };

    /**
     * These header and unbind handlers are static nested classes that hold the fragment
     * explicitly, so they reach its activity and connectState through that reference.
     */
    public final ThrottledClickListener unbindClickListener = new BtCheckClickListener(this);

    public final UIHead.HeadListener headListener = new HeadClickListener(this);

    /**
     * Back pops the fragment. The right button starts repair only when Bluetooth is on and the
     * phone's battery is not between 1 and 10 percent.
     */
    private static class HeadClickListener implements UIHead.HeadListener {

        private final BraceletSettingFragment settingFragment;

        private HeadClickListener(BraceletSettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onBack() {
            settingFragment.popFragment(false);
        }

        @Override
        public void onRightClick(View rightView) {
            // 弹出确定取消
            if (!BluetoothUtils.isBluetoothEnabled(settingFragment.activity)) {
                DialogConfirm.showResource(settingFragment.activity, R.string.ixtetec_bracelet_openbt_title, R.string.ixtetec_bracelet_openbt_content, 3, new HeadBtEnableConfirm(this));
                return;
            }

            // BatteryManager.getIntProperty exists from API 21, so older systems skip the battery
            // check. Only values 1 to 10 block: 8 shows the tip, while 11 or 0 continue.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                BatteryManager batteryManager = (BatteryManager) settingFragment.activity.getSystemService(Context.BATTERY_SERVICE);
                int battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (battery > 0 && battery <= 10) {
                    DialogTips.showResource(settingFragment.activity, R.string.ixtetec_power_low_title, R.string.ixtetec_power_low_content, -1, new DialogTips.TipsListener() {
                        @Override
                        public void onConfirm() {
                        }
                    });
                    return;
                }
            }

            // Flags the connect view so it treats the next connection change as a reset, then asks
            // the controller to finish login.
            settingFragment.connectState.setIsResetDevice(true);
            // 开始修复
            ServiceLocator.getInstance(DeviceController.class).finishLogin();
        }
    }

    /**
     * Confirm asks the system to turn Bluetooth on. Cancel does nothing.
     */
    private static class HeadBtEnableConfirm implements DialogConfirm.ConfirmListener {

        private final HeadClickListener owner;

        HeadBtEnableConfirm(HeadClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void onConfirm() {
            BluetoothUtils.requestEnable(owner.settingFragment.activity);
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Unbind button handler, throttled. It checks Bluetooth before showing the confirm dialog,
     * because the later unbind steps work through Bluetooth services.
     */
    private static class BtCheckClickListener extends ThrottledClickListener {

        private final BraceletSettingFragment settingFragment;

        BtCheckClickListener(BraceletSettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onThrottledClick(View v) {
            if (!BluetoothUtils.isBluetoothEnabled(settingFragment.activity)) {
                DialogConfirm.showResource(settingFragment.activity, R.string.ixtetec_bracelet_openbt_title, R.string.ixtetec_bracelet_openbt_content, 3, new BtEnableConfirm(this));
                return;
            }

            // 弹出确定取消
            settingFragment.showUniteDialog();
        }
    }


    /**
     * Same enable-Bluetooth prompt as HeadBtEnableConfirm, but owned by the unbind handler.
     */
    private static class BtEnableConfirm implements DialogConfirm.ConfirmListener {

        private final BtCheckClickListener owner;

        BtEnableConfirm(BtCheckClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void onConfirm() {
            BluetoothUtils.requestEnable(owner.settingFragment.activity);
        }

        @Override
        public void onCancel() {
        }
    }


    /**
     * The confirm branch shows a loading dialog and sets hasSearched before removeSelectedDevice.
     * The result arrives through onDeviceInfoSynced, which dismisses the loading dialog.
     */
    public final void showUniteDialog() {
        DialogConfirm.show(activity, activity.getResources().getString(R.string.ixtetec_unite_device), String.format(activity.getResources().getString(R.string.ixtetec_unite_device_tips), device.name), 3,
                new DialogConfirm.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 解绑
                        LoadingHelper.show(activity);
                        LoadingHelper.updateMessage(activity.getResources().getString(R.string.ixtetec_uniteing));
                        connectState.hasSearched = true;
                        ServiceLocator.getInstance(DeviceController.class).removeSelectedDevice();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * With no device, only the name and status get placeholders. Otherwise the selected device is
     * re-read, the fields show the unknown placeholder while deviceInfo is null, and type 1 also
     * refreshes hand settings and the profile.
     */
    @Override
    public final void refreshDeviceInfo() {
        if (device == null) {
            deviceName.setText(R.string.ixtetec_unknow_number);
            deviceStatus.setText(R.string.ixtetec_disconnect);
            return;
        }
        deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice();

        deviceName.setText(device.name);
        if (DataUtil.isValidString(device.iconUrl)) {
            // Skipped for an invalid URL, so deviceImage keeps its layout default.
            ImageLoader.loadImageWithError(deviceImage, device.iconUrl);
        }

        // Login is asked of the manager for the device's type. Any other type counts as
        // disconnected.
        boolean isLogin = false;
        if (device.typeId == 1) {
            isLogin = ServiceLocator.getInstance(DeviceController.class).isDevLogin();
        } else if (device.typeId == 2) {
            isLogin = ServiceLocator.getInstance(StepDataManager.class).isDevLogin();
        } else if (device.typeId == 3) {
            isLogin = ServiceLocator.getInstance(DeviceLoginManager.class).isDevMode();
        }
        deviceStatus.setText(isLogin ? R.string.ixtetec_connected : R.string.ixtetec_disconnect);
        // Each line falls back to the same unknown-number string when no device is selected.
        String deviceType = (deviceInfo != null ? deviceInfo.swRev : activity.getResources().getString(R.string.ixtetec_unknow_number));
        systemVersion.setText(String.format(activity.getResources().getString(R.string.ixtetec_device_system_version), deviceType));
        String bt = (deviceInfo != null ? deviceInfo.devBT : activity.getResources().getString(R.string.ixtetec_unknow_number));
        btText.setText(String.format(activity.getResources().getString(R.string.ixtetec_device_btIp_tx), bt));
        String sn =  (deviceInfo != null ? deviceInfo.sn : activity.getResources().getString(R.string.ixtetec_unknow_number));
        snText.setText(String.format("产品序列: %1$s", sn));
        String firmVerison = (deviceInfo != null ? deviceInfo.swId : activity.getResources().getString(R.string.ixtetec_unknow_number));
        firmText.setText(String.format(activity.getResources().getString(R.string.ixtetec_device_firmwareId_tx), firmVerison));

        // The battery percentage comes from power and is 0 when no device is selected. It
        // uses the same icon bands as the listeners above.
        power = deviceInfo != null ? deviceInfo.power : 0;
        powerText.setText(String.format(Locale.getDefault(), "%d%%", power));

        if (power > 66) {
            powerIcon.setImageResource(R.drawable.ixtetec_power_high);
        } else if (power > 33) {
            powerIcon.setImageResource(R.drawable.ixtetec_power_in);
        } else if (power > 0) {
            powerIcon.setImageResource(R.drawable.ixtetec_power_low);
        } else {
            powerIcon.setImageResource(R.drawable.ixtetec_power_not);
        }

        // Only type 1 devices have the hand, switch and profile rows filled in.
        if (device.typeId == 1) {
            refreshHandSettings();

            refreshProfile();
        }
    }

    /**
     * Boxed Booleans taken from the stored settings. setChecked and the ternaries below unbox
     * them.
     */
    public Boolean handUpOn = false, handTurnOn = false, heartRateOn = false, temperatureOn = false;

    /**
     * A handWear other than 1 or 2 leaves the previous tip text. The method ends with
     * refreshBodyData, so the step totals update together with the switches.
     */
    @Override
    public final void refreshHandSettings() {
        UserProfile info = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew();
        handWear = info.handWear;
        if (handWear == 1) {//left
            wearTips.setText(R.string.ixtetec_mine_left_hand);
        } else if (handWear == 2) {//right
            wearTips.setText(R.string.ixtetec_mine_right_hand);
        }
        handUpOn = info.screenOn;
        handTurnOn = info.turnOn;
        heartRateOn = info.heartOn;
        temperatureOn = info.temperatureOn;

        handUpSwitch.setChecked(handUpOn);
        handUpTips.setText(handUpOn ? R.string.ixtetec_mine_opened : R.string.ixtetec_mine_closed);

        handTurnSwitch.setChecked(handTurnOn);
        handTurnTips.setText(handTurnOn ? R.string.ixtetec_mine_opened : R.string.ixtetec_mine_closed);

        heartRateSwitch.setChecked(heartRateOn);
        heartRateTips.setText(heartRateOn ? R.string.ixtetec_mine_opened : R.string.ixtetec_mine_closed);

        temperatureSwitch.setChecked(temperatureOn);
        temperatureTips.setText(temperatureOn ? R.string.ixtetec_mine_opened : R.string.ixtetec_mine_closed);

        refreshBodyData();

    }

    /**
     * 手环相关
     */
    public final void refreshBoundDevices() {
        if (deviceInfo == null) {
            binding.relativeLayout88.setVisibility(View.GONE);
            binding.linearLayout87.setVisibility(View.GONE);
            binding.view56.setVisibility(View.GONE);
            return;
        }

        ArrayList<ResourceInfo> resources = ServiceLocator.getInstance(DeviceController.class).getResourceList(deviceInfo.swId);
        if (resources == null) {
            binding.relativeLayout88.setVisibility(View.GONE);
            binding.linearLayout87.setVisibility(View.GONE);
            binding.view56.setVisibility(View.GONE);
            return;
        }

        // Cleared only after a non-null list is found, so the two early returns above keep the
        // previous contents.
        boundDevices.clear();

        Iterator<ResourceInfo> iter = resources.iterator();
        while (iter.hasNext()) {
            ResourceInfo rs = iter.next();
            // Only resType 1 is kept, and collection stops at four. For example, types
            // [2,1,1,3,1,1,1] keep the entries at positions 1, 2, 4 and 5.
            if (rs.resType != 1) {
                continue;
            }
            boundDevices.add(rs);
            if (boundDevices.size() >= 4) {
                break;
            }
        }

        if (boundDevices.isEmpty()) {
            binding.relativeLayout88.setVisibility(View.GONE);
            binding.linearLayout87.setVisibility(View.GONE);
            binding.view56.setVisibility(View.GONE);
            return;
        }

        binding.relativeLayout88.setVisibility(View.VISIBLE);
        binding.linearLayout87.setVisibility(View.VISIBLE);
        binding.view56.setVisibility(View.VISIBLE);

        // The four slots are fixed binding views in display order, so the index in boundDevices
        // maps directly to a slot.
        LinearLayout[] itemViews = new LinearLayout[4];
        itemViews[0] = binding.linearLayout83;
        itemViews[1] = binding.linearLayout84;
        itemViews[2] = binding.linearLayout85;
        itemViews[3] = binding.linearLayout86;
        NetworkImageView[] imageViews = new NetworkImageView[4];
        imageViews[0] = binding.networkImageView75;
        imageViews[1] = binding.networkImageView76;
        imageViews[2] = binding.networkImageView77;
        imageViews[3] = binding.networkImageView78;
        TextView[] titles = new TextView[4];
        titles[0] = binding.textView79;
        titles[1] = binding.textView80;
        titles[2] = binding.textView81;
        titles[3] = binding.textView82;

        for (int i = 0; i < 4; i++) {
            // Unused slots are INVISIBLE, not GONE, so the filled thumbnails keep their grid
            // positions.
            if (boundDevices.size() <= i) {
                itemViews[i].setVisibility(View.INVISIBLE);
                continue;
            }
            ResourceInfo rs = boundDevices.get(i);

            itemViews[i].setVisibility(View.VISIBLE);

            titles[i].setText(rs.watchName);
            ImageLoader.loadImageWithError(imageViews[i], rs.watchIcon);
        }
    }


    /**
     * Writes the profile tips from the selected settings. A zero height, weight or birthday shows
     * the not-set text.
     */
    @Override
    public final void refreshProfile() {
        UserProfile info = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew();

        // Only userSex 1 shows the men label. Every other value shows women.
        sexTips.setText(info.userSex == 1 ? R.string.ixtetec_men : R.string.ixtetec_women);
        heightTips.setText((info.height != 0 ? String.format("%d" + activity.getResources().getString(R.string.ixtetec_cm), info.height) : getResources().getString(R.string.ixtetec_not_set)));
        // Weight is divided by 1000 and shown with two decimals, for example 65500 becomes 65.50
        // followed by the unit string.
        weightTips.setText((info.weight != 0 ? String.format("%.2f" + activity.getResources().getString(R.string.ixtetec_mine_tart_weight_num4), info.weight / 1000f) : getResources().getString(R.string.ixtetec_not_set)));
        // birthday is a packed number, for example 19900715 gives year 1990, month 7 and day 15.
        int year = (int) (info.birthday / 10000);
        int month = (int) ((info.birthday % 10000) / 100);
        int day = (int) ((info.birthday % 100));
        String strisString = String.format(Locale.getDefault(), activity.getResources().getString(R.string.ixtetec_birth_format_day1), year, month, day);
        birthdayTips.setText(info.birthday == 0 ? getResources().getString(R.string.ixtetec_not_set) : strisString);
        ArrayList<Alarm> alarms = info.alarms;
        int alarmCount = 0;
        // Open repeating alarms always count. An open one-shot alarm counts only if its time, in
        // whole minutes, is later than the current minute, so one set for this minute is not
        // counted.
        for (int i = 0; i < alarms.size(); i++) {
            Alarm alarm = alarms.get(i);

            if (alarm.open) {
                if (alarm.repeat != 0) {
                    alarmCount++;
                } else {
                    // 不循环时，检查时间
                    long mtime = alarm.time / 60000;
                    if (mtime > DateUtils.getCurrentTime() / 60000) {
                        alarmCount++;
                    }
                }
            }
        }
        alarmTips.setText(alarmCount == 0 ? activity.getResources().getString(R.string.ixtetec_mine_not_open) : String.format(activity.getResources().getString(R.string.ixtetec_mine_opened_num), alarmCount));
        // The sedentary tip reflects only walkRemind.enabled.
        sitlongTips.setText(info.walkRemind.enabled ? activity.getResources().getString(R.string.ixtetec_mine_opened) : activity.getResources().getString(R.string.ixtetec_mine_closed));
    }

    /**
     * Looks up today's data with the same date-only key as bindViews. A stepData of -1 or a
     * missing brief leaves the three totals unchanged.
     */
    @Override
    public final void refreshBodyData() {
        long today = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", DateUtils.getCurrentTime()));
        // 获取当天数据
        HealthData stats = ServiceLocator.getInstance(DeviceDataManager.class).findDailyData(today);

        if (stats != null && stats.stepData != -1) {
            DailyStats d = ServiceLocator.getInstance(DeviceDataManager.class).getStepBrief(stats.stepData);
            if (d != null) {
                binding.textView64.setText(String.valueOf(d.stepNum));
                binding.textView60.setText(String.valueOf(d.burning));
                // The int 0 and the float branch are promoted to float, so 0 shows as 0.0 and 2500
                // shows as 2.5.
                binding.textView62.setText(String.valueOf(d.walkLen == 0?0:((float) d.walkLen / 1000)));
            }
        }
    }

    /**
     * Always goes through StepDataManager to query or log in, then shows the frame and redraws the
     * totals. The tile is filled only when a brief exists for every attitude id.
     */
    @Override
    public final void refreshStepData() {
        // 同步数据
        if (ServiceLocator.getInstance(StepDataManager.class).isDevLogin()) {
            InfoCommand.getInstance().query(null);
        } else {
            if (BluetoothUtils.isBluetoothEnabled(activity) && !BluetoothUpdater.getInstance().isBusy()) {
                ServiceLocator.getInstance(StepDataManager.class).startLoginFlow();
            }
        }

        // Shown unconditionally here, even when stepListener has just collapsed it for empty data.
        binding.frameLayout53.setVisibility(View.VISIBLE);

        refreshBodyData();

        ArrayList<DailySummary> ss = new ArrayList<>();
        if (dailyStats != null) {
            Iterator<Long> iter = dailyStats.stepAttitudeData.iterator();
            while (iter.hasNext()) {
                long id = iter.next();
                DailySummary brief = ServiceLocator.getInstance(StepDataManager.class).getBriefData(id);

                // A single missing brief discards the whole list, so the tile is never drawn with
                // only part of the data.
                if (brief == null) {
                    ss.clear();
                    break;
                }

                ss.add(brief);
            }

            // When any brief is missing, all ids are requested, and the tile is filled on a later
            // stepListener update. A copy of the ids is passed.
            if (ss.isEmpty()) {
                if (!dailyStats.stepAttitudeData.isEmpty()) {
                    // 获取数据
                    ServiceLocator.getInstance(StepDataManager.class).requestBriefData((new ArrayList<Long>(dailyStats.stepAttitudeData)));
                }
                return;
            }

            // Reaching this line means stepAttitudeData was non-empty, the same condition under
            // which stepAttitudeItem is built.
            stepAttitudeItem.setData(ss, dailyStats.dataDate);
        }
    }

    /**
     * 解绑设备
     */
    @Override
    public final void unbindDevice() {
        final ScanResult result;
        if (device.typeId == 1) {
            // Types 2 and 3 also clear their stored result after reading it. Type 1 does not.
            result = HandRingService.getInstance().getLastResult();
        } else if (device.typeId == 2) {
            result = RunSpriteService.getInstance().getLastResult();
            RunSpriteService.getInstance().clearLastResult();
        } else if (device.typeId == 3) {
            result = JumpRopeService.getInstance().getLastResult();
            JumpRopeService.getInstance().clearLastResult();
        } else {
            result = null;
        }

        // Without a scanned device there is no bond to remove. Type 1 then offers to open the
        // system Bluetooth settings, and both dialog choices finish the activity.
        if (result == null || result.device == null) {
            ServiceLocator.getInstance(DeviceController.class).selectDevice(null);
            if (device.typeId == 1) {
                DialogConfirm.showResourceWithButtons(activity, R.string.ixtetec_unite_success, R.string.ixtetec_unite_success_tips, R.string.ixtetec_unite_success_confirm, R.string.ixtetec_device_bind_fail_cancel, 3, new DialogConfirm.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        activity.finish();
                        Intent in = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        activity.startActivity(in);
                    }

                    @Override
                    public void onCancel() {
                        activity.finish();
                    }
                });
            } else {
                activity.finish();
            }
            return;
        }

        // 移除绑定
        ServiceLocator.getInstance(DeviceController.class).selectDevice(null);
        if (device.typeId == 1) {
            HandRingService.getInstance().removeBond(result.device);
        } else if (device.typeId == 2) {
            RunSpriteService.getInstance().removeBond(result.device);
        } else if (device.typeId == 3) {
            JumpRopeService.getInstance().removeBond(result.device);
        }
        activity.finish();
    }

    /**
     * Requires both a live HandRingService connection and a DeviceController login; otherwise it
     * shows the failure toast. On result 0 the key is uploaded and the switches redrawn, and any
     * other result leaves both untouched.
     */
    public final void sendScreenSwitch(final String key, final boolean open) {
        if (!HandRingService.getInstance().isConnected() || !ServiceLocator.getInstance(DeviceController.class).isDevLogin()) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_bracelet_fail));
            return;
        }
        DeviceRequests.getInstance().setOpen(open, new OnValueListener() {
            @Override
            public void onValue(final int ret) {
                if (ret == 0) {
                    saveSwitch(key, open);
                    refreshHandSettings();
                }
            }
        });
    }

    /**
     * Same guard and success path as sendScreenSwitch, using the setEnabled request.
     */
    public final void sendTurnSwitch(final String key, final boolean open) {
        if (!HandRingService.getInstance().isConnected() || !ServiceLocator.getInstance(DeviceController.class).isDevLogin()) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_bracelet_fail));
            return;
        }
        DeviceRequests.getInstance().setEnabled(open, new OnValueListener() {
            @Override
            public void onValue(final int ret) {
                if (ret == 0) {
                    saveSwitch(key, open);
                    refreshHandSettings();
                }
            }
        });
    }

    /**
     * Same guard and success path, using the setOpenWithInterval request.
     */
    public final void sendHeartSwitch(final String key, final boolean open) {
        if (!HandRingService.getInstance().isConnected() || !ServiceLocator.getInstance(DeviceController.class).isDevLogin()) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_bracelet_fail));
            return;
        }
        DeviceRequests.getInstance().setOpenWithInterval(open, new OnValueListener() {
            @Override
            public void onValue(final int ret) {
                if (ret == 0) {
                    saveSwitch(key, open);
                    refreshHandSettings();
                }
            }
        });
    }

    /**
     * Same guard and success path, using the setInterval request.
     */
    public final void sendTemperatureSwitch(final String key, final boolean open) {
        if (!HandRingService.getInstance().isConnected() || !ServiceLocator.getInstance(DeviceController.class).isDevLogin()) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_bracelet_fail));
            return;
        }
        DeviceRequests.getInstance().setInterval(open, new OnValueListener() {
            @Override
            public void onValue(final int ret) {
                if (ret == 0) {
                    saveSwitch(key, open);
                    refreshHandSettings();
                }
            }
        });
    }

    /**
     * 保存设置
     */
    public final void saveSwitch(String key, boolean open) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, open ? 1 : 0);
        ServiceLocator.getInstance(DeviceController.class).uploadSettings(params);
    }

    /**
     * Builds a bottom-aligned dialog with left and right rows. The row matching hand has its text
     * disabled and its check image shown. Tapping either row calls setHandWear and closes the
     * dialog.
     */
    public void showHandWearDialog(Activity activity, final int hand) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialog = inflater.inflate(R.layout.ixtetec_dialog_edit_handwear, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialog);
        final AlertDialog alertDialog = builder.create();
        // getWindow is used after create and before show, so the gravity, animation and background
        // apply from the first frame.
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        // 左手
        RelativeLayout rl_left = (RelativeLayout) dialog.findViewById(R.id.dialogedithand_left);
        rl_left.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                setHandWear(1);
                alertDialog.dismiss();
            }
        });
        TextView txt_left = rl_left.findViewById(R.id.handitem_hand);
        txt_left.setText(activity.getResources().getString(R.string.ixtetec_mine_left_hand));
        if (hand == 1) {
            txt_left.setEnabled(false);
            ImageView iv_left_selected = rl_left.findViewById(R.id.handitem_imageview);
            iv_left_selected.setVisibility(View.VISIBLE);
        }

        RelativeLayout rl_right = (RelativeLayout) dialog.findViewById(R.id.dialogedithand_right);
        rl_right.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                setHandWear(2);
                alertDialog.dismiss();
            }
        });
        TextView txt_right = rl_right.findViewById(R.id.handitem_hand);
        txt_right.setText(activity.getResources().getString(R.string.ixtetec_mine_right_hand));
        if (hand == 2) {
            txt_right.setEnabled(false);
            ImageView iv_right_selected = rl_right.findViewById(R.id.handitem_imageview);
            iv_right_selected.setVisibility(View.VISIBLE);
        }

        //取消
        TextView cancel = (TextView) dialog.findViewById(R.id.dialogeditsex_cancel);
        cancel.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * Uses the same connection and login guard as the switch senders. On success the new hand is
     * uploaded. On failure a toast is shown, and both paths redraw from stored settings so the tip
     * matches what was saved.
     */
    public final void setHandWear(final int hand) {
        if (!HandRingService.getInstance().isConnected() || !ServiceLocator.getInstance(DeviceController.class).isDevLogin()) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_bracelet_fail));
            return;
        }

        DeviceRequests.getInstance().setHand(hand, new OnValueListener() {
            @Override
            public void onValue(final int ret) {
                if (ret == 0) {
                    saveHandWear(hand);
                    refreshHandSettings();
                } else {
                    Toast.makeText(getActivity(), R.string.ixtetec_bracelet_fail, Toast.LENGTH_SHORT).show();
                    refreshHandSettings();
                }
            }
        });
    }



    /**
     * Uploads {"handWear": hand}, for example {handWear=2} for the right hand.
     */
    public final void saveHandWear(int hand) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("handWear", hand);
        ServiceLocator.getInstance(DeviceController.class).uploadSettings(params);
    }

    /**
     * Kept in a field so onDestroyView can cancel the delayed bindListeners call.
     */
    private final Runnable bindListenersRunnable = new Runnable() {
        @Override
        public void run() {
            bindListeners();
        }
    };

    /**
     * Reads the device from the arguments and the selected device from the controller, then binds
     * views. Listener setup is posted 300 ms later on rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_bracelet_setting, container, false);
        rootView = binding.getRoot();

        if (getArguments() != null) {
            device = (ProductInfo) getArguments().getSerializable("DeviceData");
            // deviceInfo stays null when there are no arguments or no device in them.
            if (device != null) {
                // 当前绑定的设备
                deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice();
            }
        }

        bindViews();

        // 延迟设置监听
        rootView.postDelayed(bindListenersRunnable, 300);


        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // When the fragment becomes visible again, a new connect view replaces the old one.
        // removeAllViews keeps bindView from holding both.
        super.onHiddenChanged(hidden);

        if (hidden) {
            return;
        }

        connectState = new UIBraceletConnectState(activity, BraceletSettingFragment.this, device.typeId);
        bindView.removeAllViews();
        bindView.addView(connectState);
        connectState.setCallBack(connectStateCallback);
        connectState.checkConnectState();
    }

    /**
     * Cancels a pending bindListeners so it cannot run against a destroyed view, then unregisters
     * all four listeners, which otherwise keep references to this fragment's views.
     */
    @Override
    public void onDestroyView() {
        rootView.removeCallbacks(bindListenersRunnable);
        ServiceLocator.getInstance(DeviceDataManager.class).unregisterListener(stepListener);
        ServiceLocator.getInstance(DeviceController.class).removeListener(deviceListener);
        ServiceLocator.getInstance(StepDataManager.class).removeListener(sportListener);
        ServiceLocator.getInstance(DeviceLoginManager.class).removeListener(otherDeviceListener);

        super.onDestroyView();
    }


    /**
     * Marks that the fragment was stopped, so the next onResume rechecks the connection.
     */
    @Override
    public void onStop() {
        paused = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // paused starts false, so the first resume after creation returns here. That resume comes
        // before bindListeners has created connectState, 300 ms after onCreateView.
        if (!paused) {
            return;
        }

        connectState.checkConnectState();

        paused = false;
    }
}
