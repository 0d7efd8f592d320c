/*
 * Lets the user view and change a wearable's sedentary-reminder settings: an on/off switch, a
 * second switch stored as noonOpen, whole-hour start and end times, and a set of weekdays.
 * onCreateView reads the device record from the arguments, then findViews and initViews bind the
 * widgets, register three service listeners and copy the stored walkRemind config into the fields.
 * Every edit updates a field and calls sendToDevice, which sends a new StepRemind to the ring.
 * When the ring accepts it, sendToDevice stores the config, uploads it through saveSettings and
 * redraws the screen through loadSettings. A connection-state view blocks or unblocks the content
 * area, and the listeners refresh that view or the dependent controls when device events arrive.
 */
package app.sport.setting;

import app.bluetooth.HandRingService;
import app.bluetooth.OnValueListener;
import app.command.DeviceRequests;
import app.ui.fragment.base.BaseFragment;
import app.util.DataUtil;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.device.sync.DeviceController;
import app.device.sync.DeviceLoginManager;
import app.device.sync.ServiceLocator;
import app.device.sync.StepDataManager;
import app.device.model.ProductInfo;
import app.device.model.StepRemind;
import app.ui.widget.ThrottledClickListener;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.framework.view.ChildClickableLinearLayout;
import com.ixtetec.framework.view.SwitchBtn;
import com.ixtetec.framework.view.TDScrollView;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.util.WheelUtils;
import com.wx.wheelview.widget.WheelView;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 久坐提醒 ui
 */
public class SedentaryReminderFragment extends BaseFragment {

    /**
     * Device record taken from the "DeviceData" argument; its typeId decides which listener
     * callbacks react and is passed to the connection-state view.
     */
    public ProductInfo deviceData;
    public View backView;
    public TDScrollView scrollView;
    public RelativeLayout infoLayout;
    public final Rect rect = null;
    public RelativeLayout headLayout;
    public TextView descText;
    public SwitchBtn openSwitch;
    public SwitchBtn notRemindSwitch;
    public RelativeLayout startTimeLayout;
    public RelativeLayout endTimeLayout;
    public RelativeLayout notRemindLayout;
    public TextView startTimeText;
    public TextView endTimeText;
    public RelativeLayout cycleLayout;
    public TextView cycleText;
    public ChildClickableLinearLayout contentLayout;
    public LinearLayout bindLayout;
    public UIBraceletConnectState braceletState;
    /**
     * Holds the StepRemind being edited or sent; loadSettings replaces it with the stored
     * walkRemind, and sendToDevice replaces it with a newly built one.
     */
    public StepRemind config;
    /**
     * Sent as-is by both saveSettings and sendToDevice; loadSettings does not read it from the
     * stored config.
     */
    public int intervalMinutes = 60;
    public int startHour;
    public int endHour;
    /**
     * Like intervalMinutes, this keeps its initial value through loadSettings and is sent
     * unchanged.
     */
    public int stepNum = 100;
    public boolean openEnabled;
    public boolean notRemindEnabled;
    public WheelView wheelView;
    /**
     * Integer copy of the stored day flag, read by the binary decoding in loadSettings.
     */
    public int cycleFlags;
    /**
     * Weekday selection indexed Monday=0 through Sunday=6; refreshCycleText and the cycle dialog
     * both rely on this order.
     */
    public boolean[] days = new boolean[7];
    /**
     * Scratch copy edited while the cycle dialog is open, so Cancel leaves days untouched.
     */
    public boolean[] tempDays = new boolean[7];
    public ImageView mondayView;
    public ImageView tuesdayView;
    public ImageView wednesdayView;
    public ImageView thursdayView;
    public ImageView fridayView;
    public ImageView saturdayView;
    public ImageView sundayView;
    /**
     * Weekday flag sent to the device and uploaded; showCycleDialog recomputes it from days on
     * confirm, and loadSettings reloads it from the config.
     */
    public byte dayFlag;
    /**
     * Set in onStop so that onResume rechecks the connection only after the fragment has actually
     * been stopped.
     */
    public boolean paused = false;

    /**
     * Reacts to settings results by enabling or dimming the controls that depend on the main
     * switch, but only for device type 1.
     */
    public final DeviceController.DeviceListener settingsListener = new DeviceController.DeviceListener() {
        @Override
        public void onSettingsSaved(int result, String message) {
            // Only a zero result refreshes the controls; any other code leaves their enabled state
            // as it was.
            if (result == 0) {
                if (deviceData.typeId == 1) {
                    // Reads the stored config rather than openEnabled, so the controls follow what
                    // was saved, not what is being edited.
                    boolean open = ServiceLocator.getInstance(DeviceController.class)
                            .getSelectedSettingsOrNew().walkRemind.open;
                    notRemindSwitch.setEnabled(open);
                    notRemindSwitch.setAlpha(open ? 1f : 0.3f);
                    startTimeLayout.setEnabled(open);
                    startTimeLayout.setAlpha(open ? 1f : 0.3f);
                    endTimeLayout.setEnabled(open);
                    endTimeLayout.setAlpha(open ? 1f : 0.3f);
                    notRemindLayout.setEnabled(open);
                    notRemindLayout.setAlpha(open ? 1f : 0.3f);
                    cycleLayout.setEnabled(open);
                    cycleLayout.setAlpha(open ? 1f : 0.3f);
                }
            }
        }

        @Override
        public void onLogoutResult(int result) {
            // For type 1 a logout result triggers a new connection check, which in turn drives
            // braceletCallback.
            if (deviceData.typeId == 1) {
                braceletState.checkConnectState();
            }
        }
    };

    public final StepDataManager.StepDataListener deviceStatusListener = new StepDataManager.StepDataListener() {
        @Override
        public void onSyncCodeChanged(int status) {
            // The sync status only matters for type 2 devices; other types ignore it.
            if (deviceData.typeId == 2) {
                braceletState.checkConnectState();
            }
        }
    };

    public final DeviceLoginManager.LoginListener connectionListener = new DeviceLoginManager.LoginListener() {
        @Override
        public void onLoginResult(int result) {
            // Login results refresh the connection view only for type 3 devices.
            if (deviceData.typeId == 3) {
                braceletState.checkConnectState();
            }
        }
    };

    /**
     * Driven by checkConnectState: while connected, the settings area takes touches at full
     * opacity; while disconnected, its children stop receiving clicks and it is shown grey at 0.3
     * alpha.
     */
    public UIBraceletConnectState.ConnectStateCallback braceletCallback = new UIBraceletConnectState.ConnectStateCallback() {
        @Override
        public void onConnected() {
            contentLayout.setChildClickable(true);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
            contentLayout.setAlpha(1);
        }

        @Override
        public void onDisconnected() {
            contentLayout.setChildClickable(false);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
            contentLayout.setAlpha(0.3f);
        }
    };


    @Override
    public final void findViews() {
        // Every view used by initViews is looked up here, so this must run first.
        backView = (View) rootView.findViewById(R.id.bracelet_sit_long_back);
        scrollView = (TDScrollView) rootView.findViewById(R.id.bracelet_sit_long_scroll);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.bracelet_sit_long_info);
        headLayout = (RelativeLayout) rootView.findViewById(R.id.bracelet_sit_long_head);
        openSwitch = (SwitchBtn) rootView.findViewById(R.id.bracelet_sit_long_open_btn);
        notRemindSwitch = (SwitchBtn) rootView.findViewById(R.id.bracelet_sit_long_not_remind_btn);
        startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.bracelet_sit_long_start_time);
        endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.bracelet_sit_long_end_time);
        startTimeText = (TextView) rootView.findViewById(R.id.bracelet_sit_long_start_desc);
        endTimeText = (TextView) rootView.findViewById(R.id.bracelet_sit_long_end_desc);
        notRemindLayout = (RelativeLayout) rootView.findViewById(R.id.bracelet_sit_long_not_remind);
        cycleLayout = (RelativeLayout) rootView.findViewById(R.id.bracelet_sit_long_cycle_item);
        cycleText = (TextView) rootView.findViewById(R.id.bracelet_sit_long_cycle);
        contentLayout = (ChildClickableLinearLayout) rootView.findViewById(R.id.bracelet_sit_long_content);
        bindLayout = (LinearLayout) rootView.findViewById(R.id.bracelet_bind_view);
        descText = (TextView) rootView.findViewById(R.id.bracelet_sit_long_desc);
    }

    @Override
    public final void initViews() {
        // The layout text is used as a format pattern, and the device description is filled into
        // its placeholder.
        descText.setText(String.format(descText.getText().toString(), deviceData.desc));
        scrollView.setOnScrollChangedListener(scrollListener);
        backView.setOnClickListener(backClickListener);
        openSwitch.setOnMbClickListener(openChangeListener);
        notRemindSwitch.setOnMbClickListener(notRemindChangeListener);
        startTimeLayout.setOnClickListener(timeClickListener);
        endTimeLayout.setOnClickListener(timeClickListener);
        cycleLayout.setOnClickListener(cycleClickListener);

        ScreenUtils.setTitleBarHeight(headLayout);
        // The title bar starts fully transparent; scrollListener fades it in as the user scrolls.
        headLayout.getBackground().setAlpha(0);
        // All three listeners are registered under this class's name and are removed again in
        // onDestroyView.
        ServiceLocator.getInstance(DeviceController.class)
                .addListener(settingsListener, SedentaryReminderFragment.class.getName());
        ServiceLocator.getInstance(StepDataManager.class)
                .addListener(deviceStatusListener, SedentaryReminderFragment.class.getName());
        ServiceLocator.getInstance(DeviceLoginManager.class)
                .addListener(connectionListener, SedentaryReminderFragment.class.getName());

        // The connection view must exist before loadSettings and the listeners' callbacks, because
        // both paths end up using braceletState.
        braceletState = new UIBraceletConnectState(super.activity, this, deviceData.typeId);
        bindLayout.addView(braceletState);
        braceletState.setCallBack(braceletCallback);
        braceletState.checkConnectState();
        // With true, the switches are set through initChecked instead of setChecked for the first
        // fill.
        loadSettings(true);
        contentLayout.setVisibility(View.VISIBLE);

        // Same enabling rule as onSettingsSaved: with the stored reminder off, every dependent row
        // is disabled and drawn at 0.3 alpha.
        boolean open = ServiceLocator.getInstance(DeviceController.class)
                .getSelectedSettingsOrNew().walkRemind.open;
        notRemindSwitch.setEnabled(open);
        notRemindSwitch.setAlpha(open ? 1f : 0.3f);
        startTimeLayout.setEnabled(open);
        startTimeLayout.setAlpha(open ? 1f : 0.3f);
        endTimeLayout.setEnabled(open);
        endTimeLayout.setAlpha(open ? 1f : 0.3f);
        notRemindLayout.setEnabled(open);
        notRemindLayout.setAlpha(open ? 1f : 0.3f);
        cycleLayout.setEnabled(open);
        cycleLayout.setAlpha(open ? 1f : 0.3f);
    }

    @Override
    public final void saveSettings() {
        JSONObject obj = new JSONObject();
        final HashMap map = new HashMap();
        // Booleans are sent as 1 or 0 rather than true or false.
        int open = openEnabled ? 1 : 0;
        int noonOpen = notRemindEnabled ? 1 : 0;

        try {
            obj.put("dayflag", (int) dayFlag);
            obj.put("open", open);
            obj.put("interval", intervalMinutes);
            obj.put("begintime", startHour);
            obj.put("endtime", endHour);
            obj.put("stepnum", stepNum);
            obj.put("noonOpen", noonOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("walkRemind", obj);
        ServiceLocator.getInstance(DeviceController.class).uploadSettings(map);
    }

    @Override
    public final void sendToDevice() {

        // Fields are written into a new config and sent only while the ring is connected and
        // logged in; the config is stored once the ring accepts it. Otherwise only a failure toast
        // is shown, and the edited fields stay as the user left them.
        if (HandRingService.getInstance().isConnected()
                && ServiceLocator.getInstance(DeviceController.class)
                .isDevLogin()) {

            // A new object is built each time, so the stored walkRemind is never changed until the
            // ring confirms.
            config = new StepRemind();
            config.dayflag = dayFlag;
            config.open = openEnabled;
            config.interval = intervalMinutes;
            config.begintime = startHour;
            config.endtime = endHour;
            config.stepnum = stepNum;
            config.noonOpen = notRemindEnabled;
            DeviceRequests.getInstance().sendSettings(
                    config.toSendMap(),
                    new OnValueListener() {
                        @Override
                        public void onValue(int result) {
                            // A zero result means accepted: the config becomes the stored
                            // walkRemind, is uploaded, and the screen is redrawn from it.
                            if (result == 0) {
                                ServiceLocator.getInstance(DeviceController.class)
                                        .getSelectedSettingsOrNew().walkRemind = config;
                                saveSettings();
                                loadSettings(false);
                            } else {
                                // The callback can arrive after the fragment has been detached, so
                                // the toast is shown only while it is still added.
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), R.string.ixtetec_bracelet_fail,
                                            Toast.LENGTH_SHORT).show();
                                }
                                // A rejected send reloads the stored config, putting the switches,
                                // times and days back to their last accepted values.
                                loadSettings(false);
                            }
                        }
                    });

        } else {
            ToastUtil.showToast(super.activity,
                    super.activity.getResources().getString(R.string.ixtetec_bracelet_fail));
        }
    }

    /**
     * Copies the stored walkRemind into the editing fields and redraws the switches, time labels
     * and cycle text. With firstLoad true the switches are set through initChecked; otherwise
     * setChecked is used. It does nothing if the fragment is detached or no config is stored.
     */
    public final void loadSettings(boolean firstLoad) {
        if (!isAdded()) {
            return;
        }
        config = ServiceLocator.getInstance(DeviceController.class)
                .getSelectedSettingsOrNew().walkRemind;

        if (config == null) {
            return;
        }

        openEnabled = config.open;
        startHour = config.begintime;
        endHour = config.endtime;
        cycleFlags = (int) config.dayflag;
        dayFlag = (byte) cycleFlags;
        notRemindEnabled = config.noonOpen;

        if (firstLoad) {
            openSwitch.initChecked(openEnabled);
            notRemindSwitch.initChecked(notRemindEnabled);
        } else {
            openSwitch.setChecked(openEnabled);
            notRemindSwitch.setChecked(notRemindEnabled);
        }

        setTimeText(1, startHour);
        setTimeText(2, endHour);

        // A zero flag clears every weekday without going through the string decoding.
        if (cycleFlags == 0) {
            for (int i = 0; i < 7; ++i) {
                days[i] = false;
            }
        } else {
            // Characters are read from the end of the string, so its last character lands in
            // days[0]. Example: "101" (length 3) gives days[0]=true, days[1]=false and
            // days[2]=true, and the padding loop then clears days[3] to days[6].
            String str = DataUtil.toBinaryString(cycleFlags);
            int i = str.length();
            int j = 0;

            // When the string is shorter than 7, j counts the higher days it does not cover.
            if (i != 7) {
                j = 7 - i;
            }

            // the last character of the flag string maps to Monday
            for (int k = i; k > 0; --k) {
                // A character other than '0' or '1' leaves that day's previous value in place.
                if (String.valueOf(str.charAt(k - 1)).equals("0")) {
                    days[i - k] = false;
                } else if (String.valueOf(str.charAt(k - 1)).equals("1")) {
                    days[i - k] = true;
                }
            }

            // Clears the days the string did not reach, counting down from Sunday at index 6.
            for (int k = 1; k <= j; ++k) {
                days[7 - k] = false;
            }
        }

        refreshCycleText();
    }

    @Override
    public final void refreshCycleText() {
        StringBuilder days = new StringBuilder();

        for (int i = 0; i < this.days.length; ++i) {
            if (this.days[i]) {
                switch (i) {
                    case 0:
                        days.append(super.activity.getResources().getString(
                                R.string.ixtetec_monday_abbr) + " ");
                        break;
                    case 1:
                        days.append(super.activity.getResources().getString(
                                R.string.ixtetec_tuesday_abbr) + " ");
                        break;
                    case 2:
                        days.append(super.activity.getResources().getString(
                                R.string.ixtetec_wednesday_abbr) + " ");
                        break;
                    case 3:
                        days.append(super.activity.getResources().getString(
                                R.string.ixtetec_thursday_abbr) + " ");
                        break;
                    case 4:
                        days.append(super.activity.getResources().getString(
                                R.string.ixtetec_friday_abbr) + " ");
                        break;
                    case 5:
                        days.append(super.activity.getResources().getString(
                                R.string.ixtetec_saturday_abbr) + " ");
                        break;
                    case 6:
                        days.append(super.activity.getResources().getString(
                                R.string.ixtetec_sunday_abbr) + " ");
                        break;
                }
            }
        }

        String text = "" + days;

        // An empty builder means no day is selected, and the "not set" string is shown instead.
        if ("".equals(text)) {
            cycleText.setText(R.string.ixtetec_not_set);
        } else {
            cycleText.setText(days);
        }

    }

    /**
     * Opens a bottom dialog for picking a whole hour; type 1 edits the start hour and type 2 the
     * end hour. Confirming stores the chosen hour and sends the settings right away.
     */
    public final void showTimePicker(final int type) {
        final View timeSelectView = LayoutInflater.from(super.activity)
                .inflate(R.layout.ixtetec_dialog_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(super.activity);
        builder.setView(timeSelectView);
        final AlertDialog timePicker = builder.create();
        timePicker.getWindow().setGravity(Gravity.BOTTOM);
        timePicker.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        timePicker.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        final TextView title = timeSelectView.findViewById(R.id.dialog_title);
        // The current hour is the default, used whenever the stored hour is 0. A stored start of 0
        // with a clock time of 14 therefore opens the wheel on 14.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // type 1 is the start time, type 2 the end time
        if (type == 1) {
            title.setText(R.string.ixtetec_start_time);
            hour = (startHour == 0) ? hour : startHour;
        } else if (type == 2) {
            title.setText(R.string.ixtetec_end_time);
            hour = (endHour == 0) ? hour : endHour;
        }

        // Kept in a field so the confirm listener can read the hour wheel's selection.
        wheelView = (WheelView) timeSelectView.findViewById(R.id.wheelView_hour);
        WheelView wheelMin = (WheelView) timeSelectView.findViewById(R.id.wheelView_min);
        setupWheels(type, hour, wheelView, wheelMin);
        TextView cancelBtn = timeSelectView.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new ThrottledClickListener(){
            @Override
            public void onThrottledClick(View v) {
                timePicker.dismiss();
            }
        });
        TextView confirmBtn = timeSelectView.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The wheel items are hour strings "0" to "23", so parsing the selection gives the
                // hour directly; the minute wheel is not read.
                int hour = Integer.valueOf((String) wheelView.getSelectionItem()).intValue();

                if (type == 1) {
                    startHour = hour;
                } else if (type == 2) {
                    endHour = hour;
                }

                // The new hour is sent before the dialog closes; if the ring rejects it,
                // loadSettings restores the label and the field.
                sendToDevice();
                timePicker.dismiss();
            }
        });
        timePicker.show();
    }

    public final void setTimeText(int type, int hour) {
        // Minutes are always ":00" and the hour is not zero-padded, so 9 shows as "9:00". A type
        // other than 1 or 2 updates nothing.
        String hourText = hour + ":00";

        if (type == 1) {
            startTimeText.setText(hourText);
        } else if (type == 2) {
            endTimeText.setText(hourText);
        }
    }

    @Override
    public final void showCycleDialog() {

        // Refreshes the scratch copy on every opening, so toggles left over from a cancelled
        // dialog are discarded.
        for (int i = 0; i < days.length; ++i) {
            tempDays[i] = days[i];
        }

        View cycleSelectView = LayoutInflater.from(super.activity).inflate(R.layout.ixtetec_dialog_alarm_cycle2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(super.activity);
        builder.setView(cycleSelectView);
        final AlertDialog cyclePicker = builder.create();
        cyclePicker.getWindow().setGravity(Gravity.BOTTOM);
        cyclePicker.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        cyclePicker.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        mondayView = (ImageView) cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_monyday);
        tuesdayView = (ImageView) cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_tuesday);
        wednesdayView = (ImageView) cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_wednesday);
        thursdayView = (ImageView) cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_thursday);
        fridayView = (ImageView) cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_friday);
        saturdayView = (ImageView) cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_saturday);
        sundayView = (ImageView) cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_sunday);
        // The array order matches the days indexes, Monday=0 to Sunday=6, so image[i] shows
        // days[i].
        ImageView[] image = new ImageView[]{mondayView, tuesdayView, wednesdayView, thursdayView,
                fridayView, saturdayView, sundayView};
        for (int i = 0; i < days.length; ++i) {

            if (days[i]) {
                // Selected days get the highlight color and unselected days the dark text color,
                // the same colors toggleDay switches between.
                image[i].setColorFilter(super.activity.getResources().getColor(R.color.ixtetec_app_light));
            } else {
                image[i].setColorFilter(super.activity.getResources().getColor(R.color.ixtetec_text_dark));
            }
        }
        RelativeLayout mondayLayot = cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_monyday_view);
        RelativeLayout tuesdayLayout = cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_tuesday_view);
        RelativeLayout wednesdayLayout = cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_wednesday_view);
        RelativeLayout thursdayLayout = cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_thursday_view);
        RelativeLayout fridayLayout = cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_friday_view);
        RelativeLayout saturdayLayout = cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_saturday_view);
        RelativeLayout sundayLayout = cycleSelectView.findViewById(R.id.ixtetec_dialog_alarm_sunday_view);

        // A single listener serves all seven rows and tells them apart by view id.
        mondayLayot.setOnClickListener(dayClickListener);
        tuesdayLayout.setOnClickListener(dayClickListener);
        wednesdayLayout.setOnClickListener(dayClickListener);
        thursdayLayout.setOnClickListener(dayClickListener);
        fridayLayout.setOnClickListener(dayClickListener);
        saturdayLayout.setOnClickListener(dayClickListener);
        sundayLayout.setOnClickListener(dayClickListener);

        TextView cancelBtn = cycleSelectView.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                cyclePicker.dismiss();
            }
        });
        TextView confirmBtn = cycleSelectView.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                for (int i = 0; i < tempDays.length; ++i) {
                    days[i] = tempDays[i];
                }

                // The new flag is computed from days before sending, so the device and the later
                // upload get the confirmed selection.
                dayFlag = DataUtil.booleansToByte(days);
                sendToDevice();
                cyclePicker.dismiss();
            }
        });
        cyclePicker.show();
    }

    /**
     * Flips one scratch day and its tint together, so the icon always matches tempDays[i]; days
     * stays unchanged until Confirm.
     */
    public final void toggleDay(ImageView imageView, int i) {

        if (tempDays[i]) {
            imageView.setColorFilter(super.activity.getResources().getColor(R.color.ixtetec_text_dark));
            tempDays[i] = false;
        } else {
            imageView.setColorFilter(super.activity.getResources().getColor(R.color.ixtetec_app_light));
            tempDays[i] = true;
        }
    }

    /**
     * Fills the hour wheel with "0" to "23" and the minute wheel with the single item "00", both
     * with the same style. The hour wheel is then scrolled to the given hour.
     */
    public final void setupWheels(int state, int hour, WheelView w1, WheelView w2) {
        int selectColor = super.activity.getResources().getColor(R.color.ixtetec_app_light);
        int background = super.activity.getResources().getColor(R.color.ixtetec_dialog_bg);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = selectColor;
        style.textColor = Color.GRAY;
        style.holoBorderColor = super.activity.getResources().getColor(R.color.ixtetec_app_line);
        style.holoBorderWidth = WheelUtils.dip2px(super.activity, 0.25F);
        style.selectedTextSize = 25;
        style.backgroundColor = background;
        style.textSize = 14;
        ArrayList h = new ArrayList();
        int position = 0;

        // position stays 0 when hour is outside 0 to 23, so such a value opens the wheel at "0".
        for (int i = 0; i <= 23; ++i) {
            if (i == hour) {
                position = i;
            }

            h.add(String.valueOf(i));
        }

        ArrayList<String> type = new ArrayList<>();
        type.add("00");
        int typePos = 0;
        ArrayWheelAdapter<String> wheelAdapter1 = new ArrayWheelAdapter<>(super.activity);
        ArrayWheelAdapter<String> wheelAdapter2 = new ArrayWheelAdapter<>(super.activity);
        w1.setWheelAdapter(wheelAdapter1);
        w2.setWheelAdapter(wheelAdapter2);
        w1.setSkin(WheelView.Skin.Holo);
        w2.setSkin(WheelView.Skin.Holo);
        w1.setWheelData(h);
        w2.setWheelData(type);
        w1.setStyle(style);
        w2.setStyle(style);
        // Both wheels show five rows; the minute wheel still holds one item.
        w1.setWheelSize(5);
        w2.setWheelSize(5);
        w1.setSelection(position);
        w2.setSelection(typePos);
        w1.setExtraText(super.activity.getResources().getString(
                R.string.ixtetec_time_hour), selectColor,
                WheelUtils.dip2px(super.activity, 8.0F),
                WheelUtils.dip2px(super.activity, 20.0F));
        w2.setExtraText(super.activity.getResources().getString(
                R.string.ixtetec_time_min), selectColor,
                WheelUtils.dip2px(super.activity, 8.0F),
                WheelUtils.dip2px(super.activity, 20.0F));
    }

    public final ThrottledClickListener backClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            popFragment(false);
        }
    };

    /**
     * Each change of the main switch is sent to the device at once; there is no separate save
     * step.
     */
    public final SwitchBtn.OnSwitchChangeListener openChangeListener = new SwitchBtn.OnSwitchChangeListener() {
        @Override
        public void onSwitchChanged(boolean checked) {
            // The dependent rows are not re-enabled here; that happens in onSettingsSaved after
            // the stored settings change.
            openEnabled = checked;
            sendToDevice();
        }
    };

    public SwitchBtn.OnSwitchChangeListener notRemindChangeListener = new SwitchBtn.OnSwitchChangeListener() {
        @Override
        public void onSwitchChanged(boolean checked) {
            // Like the main switch, this sends immediately, and a rejected send makes loadSettings
            // flip the switch back.
            notRemindEnabled = checked;
            sendToDevice();
        }
    };

    public final ThrottledClickListener timeClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // The start and end rows share this listener; their view ids pick picker type 1 or 2.
            int id = v.getId();

            if (id == R.id.bracelet_sit_long_start_time) {
                showTimePicker(1);
            } else if (id == R.id.bracelet_sit_long_end_time) {
                showTimePicker(2);
            }
        }
    };

    public final ThrottledClickListener cycleClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            showCycleDialog();
        }
    };

    public ThrottledClickListener dayClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // The id picks both the icon to tint and the day index, Monday=0 through Sunday=6,
            // which must match the image order in showCycleDialog.
            int id = v.getId();
            if (id == R.id.ixtetec_dialog_alarm_monyday_view) {
                toggleDay(mondayView, 0);
            } else if (id == R.id.ixtetec_dialog_alarm_tuesday_view) {
                toggleDay(tuesdayView, 1);
            } else if (id == R.id.ixtetec_dialog_alarm_wednesday_view) {
                toggleDay(wednesdayView, 2);
            } else if (id == R.id.ixtetec_dialog_alarm_thursday_view) {
                toggleDay(thursdayView, 3);
            } else if (id == R.id.ixtetec_dialog_alarm_friday_view) {
                toggleDay(fridayView, 4);
            } else if (id == R.id.ixtetec_dialog_alarm_saturday_view) {
                toggleDay(saturdayView, 5);
            } else if (id == R.id.ixtetec_dialog_alarm_sunday_view) {
                toggleDay(sundayView, 6);
            }
        }
    };

    public TDScrollView.OnScrollChangedListener scrollListener = new TDScrollView.OnScrollChangedListener() {
        @Override
        public void onScrolled(TDScrollView scrollView, int x, int y, int oldx, int oldy) {
            // fade the title bar in as the content scrolls under it
            int head = y * 255 / (infoLayout.getHeight() - headLayout.getHeight());

            // Overscroll can make y negative, and scrolling past that distance pushes the value
            // above 255, so it is clamped to the 0 to 255 range.
            if (head < 0) {
                head = 0;
            }

            if (head > 255) {
                head = 255;
            }

            headLayout.getBackground().setAlpha(head);
        }

        @Override
        public void onPullStart(TDScrollView scrollView) {

        }

        @Override
        public void onRestored(TDScrollView scrollView) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is stored in the base class field, which findViews and initViews read
        // from.
        super.rootView = inflater.inflate(
                R.layout.ixtetec_fragment_bracelet_sit_long, null);

        if (this.getArguments() != null) {
            // deviceData must be set before initViews, which reads its desc and typeId.
            deviceData = (ProductInfo) this.getArguments().getSerializable("DeviceData");
        }

        findViews();
        initViews();
        return super.rootView;
    }

    @Override
    public void onDestroyView() {
        // Drawables loaded from the same resource share state unless mutated, so the header
        // background's alpha is set back to fully opaque before the view is torn down.
        headLayout.getBackground().setAlpha(255);
        // Removes the three listeners added in initViews; they capture this fragment's views.
        ServiceLocator.getInstance(DeviceController.class).removeListener(settingsListener);
        ServiceLocator.getInstance(StepDataManager.class).removeListener(deviceStatusListener);
        ServiceLocator.getInstance(DeviceLoginManager.class).removeListener(connectionListener);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Marks that the fragment has left the foreground, so the next onResume rechecks the
        // connection.
        paused = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume initViews has just checked the connection, so the check is skipped
        // until the fragment has been stopped.
        if (!paused) {
            return;
        }

        // The connection may have changed while stopped; this check updates braceletCallback's
        // enabling of the content area.
        braceletState.checkConnectState();
        paused = false;
    }
}
