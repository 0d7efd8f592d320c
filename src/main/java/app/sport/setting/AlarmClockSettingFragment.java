/*
 * Edits one alarm of a connected device. onCreateView copies the alarm and device info from the
 * arguments, shows hour and minute wheels, offers a repeat cycle (once, every day, workdays or
 * custom weekdays) and shows how long until the alarm next rings. Saving from the header writes
 * the wheel time and the day flags into the copy and passes it to AlarmChangeListener. Three
 * service listeners and a connection view enable or grey out the content as the device connects or
 * disconnects. The calls run in the order onCreateView, initViews, initEvents, loadAlarmData,
 * setupWheels, and the cycle and remaining-time code needs the wheels already filled.
 */
package app.sport.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.framework.view.ChildClickableRelativeLayout;
import com.ixtetec.framework.view.RoundRelativeLayout;
import com.ixtetec.framework.view.SwitchBtn;
import com.ixtetec.framework.view.UIHead;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.util.WheelUtils;
import com.wx.wheelview.widget.WheelView;

import app.device.model.Alarm;
import app.device.model.ProductInfo;
import app.device.sync.DeviceController;
import app.device.sync.DeviceLoginManager;
import app.device.sync.ServiceLocator;
import app.device.sync.StepDataManager;
import app.ui.fragment.base.BaseFragment;
import app.ui.widget.ThrottledClickListener;
import app.util.DataUtil;
import app.util.DateUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmClockSettingFragment extends BaseFragment {

    public UIHead headView;

    public WheelView hourWheel;
    public WheelView minuteWheel;
    public TextView timeDisplay;
    public TextView cycleText;
    public TextView subDescText;
    public SwitchBtn alarmSwitch;
    public RelativeLayout cycleItem;
    public LinearLayout bindView;
    public ChildClickableRelativeLayout contentView;

    public UIBraceletConnectState braceletState;

    /**
     * Committed weekday picks, index 0 = Monday to 6 = Sunday. On save they are packed into
     * dayflags unless onceOnly is set. In once mode they hold today and tomorrow so that
     * updateRemainingText can find the next ring.
     */
    public boolean[] selectedDays = new boolean[7];
    /**
     * Working copy edited inside the week dialog. It reaches selectedDays only through
     * applyCycleOption(4), so cancelling the dialog leaves the committed picks untouched.
     */
    public boolean[] tempDays = new boolean[7];
    /**
     * Day icons are looked up again each time showWeekDialog builds its view, and toggleDay tints
     * them. They stay null until the week dialog has been shown once.
     */
    public ImageView mondayImage;
    public ImageView tuesdayImage;
    public ImageView wednesdayImage;
    public ImageView thursdayImage;
    public ImageView fridayImage;
    public ImageView saturdayImage;
    public ImageView sundayImage;
    public TextView confirmText;
    public TextView saveText;

    public boolean unusedFlag = true;
    // Calendar.DAY_OF_WEEK of today (Sunday = 1)
    public int todayIndex;
    /**
     * True when the alarm does not repeat. The save handler then leaves dayflags at the value set
     * by loadAlarmData or applyCycleOption(1) instead of packing selectedDays.
     */
    public boolean onceOnly = false;

    /**
     * Working alarm. It is a field-by-field copy of the argument, or a new instance made in
     * loadAlarmData, and every edit on this screen writes here.
     */
    public Alarm alarmData = null;
    public ProductInfo deviceData;
    public AlarmChangeListener alarmListener = null;

    /**
     * Date parts filled by loadAlarmData, taken from today for a new alarm or from the stored
     * alarm time otherwise.
     */
    public int year;
    public int month;
    public int day;

    /**
     * Stays -1 when the arguments carry no index. The save handler then calls onAlarmSet instead
     * of onAlarmSetWithIndex.
     */
    public int alarmIndex = -1;

    /**
     * Each of the three service listeners re-checks the connection view only when
     * deviceData.deviceType equals its own value (1 here, 2 and 3 below).
     */
    public final DeviceController.DeviceListener cycleEventListener = new DeviceController.DeviceListener() {

        @Override
        public void onLogoutResult(int resultCode) {
            if (deviceData.deviceType == 1) {
                braceletState.checkConnectState();
            }
        }
    };

    public final StepDataManager.StepDataListener timeEventListener = new StepDataManager.StepDataListener() {

        @Override
        public void onSyncCodeChanged(int resultCode) {
            if (deviceData.deviceType == 2) {
                braceletState.checkConnectState();
            }
        }
    };

    public final DeviceLoginManager.LoginListener stateEventListener = new DeviceLoginManager.LoginListener() {

        @Override
        public void onLoginResult(int resultCode) {
            if (deviceData.deviceType == 3) {
                braceletState.checkConnectState();
            }
        }
    };

    /**
     * Connected: the save item is shown and child clicks work at full opacity. Disconnected: the
     * save item is hidden, child clicks are blocked, and the content turns grey at alpha 0.3, so
     * nothing can be edited or saved.
     */
    public UIBraceletConnectState.StateCallback braceletStateCallback = new UIBraceletConnectState.StateCallback() {

        @Override
        public void onConnected() {
            saveText.setVisibility(View.VISIBLE);
            contentView.setChildClickable(true);
            contentView.setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
            contentView.setAlpha(1.0f);
        }

        @Override
        public void onDisconnected() {
            saveText.setVisibility(View.GONE);
            contentView.setChildClickable(false);
            contentView.setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
            contentView.setAlpha(0.3f);
        }
    };


    public final UIHead.HeadListener headCallback = new UIHead.HeadListener() {

        @Override
        public void onRightClick(View aAEvent) {
            // Wheel items are the strings "0".."23" and "0".."59", so parsing gives the hour and
            // minute directly. computeAlarmTime turns them into the next future occurrence.
            alarmData.time = computeAlarmTime(Integer.parseInt((String) hourWheel.getSelectionItem()), Integer.parseInt((String) minuteWheel.getSelectionItem()));

            if (!onceOnly) {
                // Repeating alarms store selectedDays as a byte. Once-only alarms keep the
                // dayflags already stored.
                alarmData.dayflags = DataUtil.booleansToByte(selectedDays);
            }

            // With no listener set, saving changes only the local copy and the screen stays open.
            if (alarmListener != null) {
                if (alarmIndex != -1) {
                    alarmListener.onAlarmSetWithIndex(AlarmClockSettingFragment.this, alarmIndex, alarmData);
                } else {
                    alarmListener.onAlarmSet(AlarmClockSettingFragment.this, alarmData);
                }
            }
        }

        @Override
        public void onBackClick() {
            popFragment(false);
        }
    };

    public final WheelView.OnWheelItemSelectedListener<?> wheelSelectedListener = new WheelView.OnWheelItemSelectedListener<Object>() {

        @Override
        public void onItemSelected(int position, Object result) {
            // Any wheel movement recomputes the "time until alarm" text from the new selection.
            updateRemainingText();
        }
    };

    public final ThrottledClickListener alarmTimeClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View view) {
            showCycleDialog();
        }
    };

    public final SwitchBtn.OnMbClickListener switchListener = new SwitchBtn.OnMbClickListener() {

        @Override
        public void onMbClick(boolean isOn) {
            // The switch state goes straight into fond. loadAlarmData sets the switch from the
            // same field.
            alarmData.fond = isOn;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ixtetec_fragment_bracelet_alarm_clock_setting, null);
        Bundle alarmBundle = getArguments();

        if (alarmBundle != null) {
            // Copies five fields into a new Alarm, so edits here never touch the object held in
            // the arguments until save hands the copy over.
            Alarm sourceAlarm = (Alarm) alarmBundle.getSerializable("alarmData");
            alarmIndex = alarmBundle.getInt("alarmIndex", -1);
            // DeviceData must be supplied. initEvents reads deviceData.displayName and deviceType
            // without a null check.
            this.deviceData = (ProductInfo) getArguments().getSerializable("DeviceData");

            if (sourceAlarm != null) {
                this.alarmData = new Alarm();
                this.alarmData.open = sourceAlarm.open;
                this.alarmData.id = sourceAlarm.id;
                this.alarmData.dayflags = sourceAlarm.dayflags;
                this.alarmData.fond = sourceAlarm.fond;
                this.alarmData.time = sourceAlarm.time;
            }
        }

        // Views must be bound before initEvents, which attaches listeners and ends by calling
        // loadAlarmData. That method needs the wheels, cycleText and alarmSwitch.
        initViews();
        initEvents();

        // An instance recreated from saved state removes itself instead of showing restored
        // content.
        if (savedInstanceState != null) {
            popFragmentSilently();
        }

        return rootView;
    }

    public void setAlarmListener(AlarmChangeListener listener) {
        this.alarmListener = listener;
    }

    @Override
    public final void initViews() {
        headView = rootView.findViewById(R.id.view_head);
        hourWheel = rootView.findViewById(R.id.wheelView1);
        minuteWheel = rootView.findViewById(R.id.wheelView2);
        timeDisplay = rootView.findViewById(R.id.bracelet_alarm_clock_setting_timeDis);
        cycleText = rootView.findViewById(R.id.bracelet_alarm_clock_setting_cycle);
        subDescText = rootView.findViewById(R.id.bracelet_alarm_clock_item_sub_desc);
        alarmSwitch = rootView.findViewById(R.id.bracelet_alarm_clock_setting_switch_btn);
        cycleItem = rootView.findViewById(R.id.bracelet_alarm_clock_setting_cycle_item);
        contentView = rootView.findViewById(R.id.content_view);
        bindView = rootView.findViewById(R.id.bracelet_bind_view);
    }

    @Override
    public final void initEvents() {
        // All three listeners are registered under this class name as a tag and removed again in
        // onDestroy.
        ServiceLocator.get(DeviceController.class).addListener(cycleEventListener, AlarmClockSettingFragment.class.getName());
        ServiceLocator.get(StepDataManager.class).addListener(timeEventListener, AlarmClockSettingFragment.class.getName());
        ServiceLocator.get(DeviceLoginManager.class).addListener(stateEventListener, AlarmClockSettingFragment.class.getName());

        headView.setListener(headCallback);
        cycleItem.setOnClickListener(alarmTimeClickListener);
        alarmSwitch.setOnMbClickListener(switchListener);
        headView.setTitle(activity.getResources().getString(R.string.ixtetec_bracelet_setting_alarm_clock_setting));

        // The layout text of subDescText serves as a format template that is filled with the
        // device display name.
        subDescText.setText(String.format(subDescText.getText().toString(), deviceData.displayName));
        ArrayList<Integer> menuItems = new ArrayList<>();
        ArrayList<Integer> rightTypes = new ArrayList<>();

        // Adds one right-side header item (the save label, type 1). The first returned view
        // becomes saveText, which the connection callback shows or hides.
        menuItems.add(R.string.ixtetec_save);
        rightTypes.add(1);
        List<?> menuViewList = headView.createViewsFromResIds(menuItems, rightTypes);
        TextView menuView = (TextView) menuViewList.get(0);
        this.saveText = menuView;
        if (menuView != null) {
            menuView.setTextColor(activity.getResources().getColor(R.color.ixtetec_app_light));
        }

        // The connection view is added to bindView, and a first check runs right away so the
        // content starts in the right enabled or greyed state.
        braceletState = new UIBraceletConnectState(activity, this, deviceData.deviceType);
        bindView.addView(braceletState);
        braceletState.setCallBack(braceletStateCallback);
        braceletState.checkConnectState();

        loadAlarmData();
    }

    @Override
    public final void loadAlarmData() {
        // Two paths: a new alarm starts at the current time in once mode, while an existing alarm
        // is decoded from its stored time and dayflags into the wheels, the switch and the cycle
        // choice.
        int hour;
        int minute;
        String[] timeParts;
        Calendar currentCalendar = Calendar.getInstance();
        todayIndex = currentCalendar.get(Calendar.DAY_OF_WEEK);
        // Monday = 1 ... Sunday = 7
        int weekDay = todayIndex - 1;

        if (weekDay == 0) {
            weekDay = 7;
        }
        // No alarm in the arguments means a new one: id -1, open, and the current hour and minute.
        // Because computeAlarmTime treats the same minute as passed, now 07:30 gives tomorrow
        // 07:30.
        if (alarmData == null) {
            onceOnly = true;
            hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
            minute = currentCalendar.get(Calendar.MINUTE);
            year = currentCalendar.get(Calendar.YEAR);
            month = currentCalendar.get(Calendar.MONTH) + 1;
            day = currentCalendar.get(Calendar.DATE);

            alarmData = new Alarm();
            alarmData.id = -1;
            alarmData.open = true;
            alarmData.time = computeAlarmTime(hour, minute);

            // Marks today's index and the next one. Example: Wednesday gives weekDay 3, so indices
            // 2 and 3 (Wednesday, Thursday); Sunday gives weekDay 7, so index 6 and, wrapping,
            // index 0 (Monday). Once today's time has passed, the remaining-time search starts at
            // tomorrow and finds the marked next day.
            for (int i = 0; i < 7; i++) {
                selectedDays[i] = (i + 1 == weekDay || i == weekDay % 7);
            }

            // Stores the no-repeat flags, the same value applyCycleOption(1) writes.
            alarmData.dayflags = Byte.parseByte(String.valueOf(DataUtil.binaryToInt("0000000")));
            setupWheels(hour, minute);
        } else {
            // The parts of splitDateTime are read by position: 0 year, 1 month, 2 day, 3 hour, 4
            // minute.
            timeParts = DateUtils.splitDateTime(alarmData.time);
            year = Integer.parseInt(timeParts[0]);
            month = Integer.parseInt(timeParts[1]);
            day = Integer.parseInt(timeParts[2]);

            setupWheels(Integer.parseInt(timeParts[3]), Integer.parseInt(timeParts[4]));
            alarmSwitch.setChecked(alarmData.fond);

            // A dayflags of zero marks a once-only alarm, which rebuilds the today and tomorrow
            // marking and the remaining text.
            if (alarmData.dayflags == 0) {
                applyCycleOption(1);
            } else {
                String dayBinary;
                int dataLength;
                int paddingZeros = 0;
                // The last character of the binary string is Monday. Example: "11111" has length
                // 5, so paddingZeros is 2. The loop maps character 4 to index 0 (Monday) and
                // character 0 to index 4 (Friday), and the padding loop then clears indices 6 and
                // 5.
                dayBinary = DataUtil.toBinaryString(alarmData.dayflags);
                dataLength = dayBinary.length();

                if (dataLength != 7) {
                    paddingZeros = 7 - dataLength;
                }

                // the lowest bit is Monday
                for (int l = dataLength; l > 0; l--) {
                    String bit = String.valueOf(dayBinary.charAt(l - 1));
                    if ("0".equals(bit)) {
                        selectedDays[dataLength - l] = false;
                    } else if ("1".equals(bit)) {
                        selectedDays[dataLength - l] = true;
                    }
                }

                for (int n = 1; n <= paddingZeros; n++) {
                    selectedDays[7 - n] = false;
                }

                // Seven ones means every day, and five ones (Monday to Friday after decoding)
                // means workdays. Any other pattern is custom. For custom it is copied into
                // tempDays first, because option 4 copies tempDays into selectedDays and would
                // otherwise wipe the decoded picks.
                if ("1111111".equals(dayBinary)) {
                    applyCycleOption(2);
                } else if ("11111".equals(dayBinary)) {
                    applyCycleOption(3);
                } else {
                    for (int k = 0; k < selectedDays.length; k++) {
                        tempDays[k] = selectedDays[k];
                    }
                    applyCycleOption(4);
                }
            }
        }
    }


    /**
     * Returns epoch milliseconds for the next occurrence of hour:minute: today if it is strictly
     * later than now at minute resolution, else the same clock time tomorrow. Example: now 14:20
     * and 14:20 requested gives hour1 = hour2 = 860, so the date moves ahead 24 hours. Seconds are
     * set to zero.
     */
    public final long computeAlarmTime(int hour, int minute) {

        Calendar calendar = Calendar.getInstance();
        int hour1 = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int hour2 = hour * 60 + minute;

        if (hour1 >= hour2) {
            calendar.setTimeInMillis(DateUtils.getCurrentTime() + 24 * 60 * 60 * 1000);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Styles both wheels the same way and fills them with unpadded numbers, so the item position
     * equals the value. An hour outside 0..23 matches no item and leaves the selection at 0.
     */
    public final void setupWheels(int hour, int minute) {
        int selectedColor = activity.getResources().getColor(R.color.ixtetec_app_light);
        int bgColor = activity.getResources().getColor(R.color.ixtetec_dialog_bg);

        WheelView.WheelViewStyle wheelStyle = new WheelView.WheelViewStyle();
        wheelStyle.selectedTextColor = selectedColor;
        wheelStyle.textColor = Color.GRAY;
        wheelStyle.holoBorderColor = activity.getResources().getColor(R.color.ixtetec_app_line);
        wheelStyle.holoBorderWidth = WheelUtils.dip2px(activity, 0.25F);
        wheelStyle.selectedTextSize = 25;
        wheelStyle.backgroundColor = bgColor;
        wheelStyle.textSize = 14;

        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();

        int hrSel = 0;
        int minSel = 0;

        // hrSel ends as the position whose value equals hour. The same rule gives minSel in the
        // minute loop below.
        for (int i = 0; i <= 23; i++) {
            if (i == hour) {
                hrSel = i;
            }
            hours.add(String.valueOf(i));
        }

        for (int i = 0; i <= 59; i++) {
            if (i == minute) {
                minSel = i;
            }
            minutes.add(String.valueOf(i));
        }

        ArrayWheelAdapter hourAdapter = new ArrayWheelAdapter<>(activity);
        ArrayWheelAdapter minuteAdapter = new ArrayWheelAdapter<>(activity);

        hourWheel.setWheelAdapter(hourAdapter);
        minuteWheel.setWheelAdapter(minuteAdapter);

        hourWheel.setSkin(WheelView.Skin.Holo);
        minuteWheel.setSkin(WheelView.Skin.Holo);

        hourWheel.setWheelData(hours);
        minuteWheel.setWheelData(minutes);

        hourWheel.setStyle(wheelStyle);
        minuteWheel.setStyle(wheelStyle);

        // Five rows are visible on each wheel.
        hourWheel.setWheelSize(5);
        minuteWheel.setWheelSize(5);

        hourWheel.setSelection(hrSel);
        minuteWheel.setSelection(minSel);

        // Draws the hour and minute unit labels in the selected-text colour, at the same dp
        // offsets on both wheels.
        hourWheel.setExtraText(activity.getResources().getString(R.string.ixtetec_time_hour), selectedColor, WheelUtils.dip2px(activity, 8.0F), WheelUtils.dip2px(activity, 20.0F));
        minuteWheel.setExtraText(activity.getResources().getString(R.string.ixtetec_time_min), selectedColor, WheelUtils.dip2px(activity, 8.0F), WheelUtils.dip2px(activity, 20.0F));

        // Both wheels share one listener, so moving either one refreshes the remaining-time text.
        hourWheel.setOnWheelItemSelectedListener(wheelSelectedListener);
        minuteWheel.setOnWheelItemSelectedListener(wheelSelectedListener);
    }

    @Override
    public final void showCycleDialog() {

        RoundRelativeLayout rootView = (RoundRelativeLayout) LayoutInflater.from(activity).inflate(R.layout.ixtetec_dialog_alarm_cycle1, null);

        float cornerRadius = ScreenUtils.dp2px(4.0F);

        rootView.setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(rootView);

        AlertDialog dialog = builder.create();

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        RelativeLayout onceOnlyLayout = rootView.findViewById(R.id.ixtetec_dialog_alarm_only);
        RelativeLayout everyDayLayout = rootView.findViewById(R.id.ixtetec_dialog_alarm_every_day);
        RelativeLayout workDayLayout = rootView.findViewById(R.id.ixtetec_dialog_alarm_work_day);
        RelativeLayout customLayout = rootView.findViewById(R.id.ixtetec_dialog_alarm_custom);

        onceOnlyLayout.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                applyCycleOption(1);
                dialog.dismiss();
            }
        });

        everyDayLayout.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                applyCycleOption(2);
                dialog.dismiss();
            }
        });

        workDayLayout.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                applyCycleOption(3);
                dialog.dismiss();
            }
        });

        customLayout.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                dialog.dismiss();
                showWeekDialog();
            }
        });

        dialog.show();
    }

    @Override
    public final void showWeekDialog() {
        // tempDays is reset from selectedDays every time the dialog opens, so picks from a
        // cancelled dialog are dropped. After once mode this shows today and tomorrow highlighted.
        // Confirm starts disabled when no day is set.
        boolean hasSelected = false;

        for (int i = 0; i < 7; i++) {
            hasSelected |= selectedDays[i];
            tempDays[i] = selectedDays[i];
        }

        View weekdaysRoot = LayoutInflater.from(activity).inflate(R.layout.ixtetec_dialog_alarm_cycle2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(weekdaysRoot);

        AlertDialog dialog = builder.create();

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        mondayImage = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_monyday);
        // Only set days are tinted. Unset icons keep the tint from the layout until toggleDay
        // changes them.
        if (tempDays[0]) {
            mondayImage.setColorFilter(activity.getResources().getColor(R.color.ixtetec_app_light));
        }

        tuesdayImage = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_tuesday);
        if (tempDays[1]) {
            tuesdayImage.setColorFilter(activity.getResources().getColor(R.color.ixtetec_app_light));
        }

        wednesdayImage = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_wednesday);
        if (tempDays[2]) {
            wednesdayImage.setColorFilter(activity.getResources().getColor(R.color.ixtetec_app_light));
        }

        thursdayImage = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_thursday);
        if (tempDays[3]) {
            thursdayImage.setColorFilter(activity.getResources().getColor(R.color.ixtetec_app_light));
        }

        fridayImage = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_friday);
        if (tempDays[4]) {
            fridayImage.setColorFilter(activity.getResources().getColor(R.color.ixtetec_app_light));
        }

        saturdayImage = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_saturday);
        if (tempDays[5]) {
            saturdayImage.setColorFilter(activity.getResources().getColor(R.color.ixtetec_app_light));
        }

        sundayImage = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_sunday);
        if (tempDays[6]) {
            sundayImage.setColorFilter(activity.getResources().getColor(R.color.ixtetec_app_light));
        }

        RelativeLayout mondayLayout = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_monyday_view);
        RelativeLayout tuesdayLayout = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_tuesday_view);
        RelativeLayout wednesdayLayout = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_wednesday_view);
        RelativeLayout thursdayLayout = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_thursday_view);
        RelativeLayout fridayLayout = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_friday_view);
        RelativeLayout saturdayLayout = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_saturday_view);
        RelativeLayout sundayLayout = weekdaysRoot.findViewById(R.id.ixtetec_dialog_alarm_sunday_view);

        mondayLayout.setOnClickListener(weekdayClickListener);
        tuesdayLayout.setOnClickListener(weekdayClickListener);
        wednesdayLayout.setOnClickListener(weekdayClickListener);
        thursdayLayout.setOnClickListener(weekdayClickListener);
        fridayLayout.setOnClickListener(weekdayClickListener);
        saturdayLayout.setOnClickListener(weekdayClickListener);
        sundayLayout.setOnClickListener(weekdayClickListener);

        // Cancel only closes the dialog. tempDays edits are thrown away the next time the dialog
        // opens.
        TextView cancelText = weekdaysRoot.findViewById(R.id.cancel);
        cancelText.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                dialog.dismiss();
            }
        });

        this.confirmText = weekdaysRoot.findViewById(R.id.confirm);

        // Confirm commits tempDays through option 4, which also rebuilds the day label.
        this.confirmText.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                applyCycleOption(4);
                dialog.dismiss();
            }
        });

        this.confirmText.setEnabled(hasSelected);
        dialog.show();
    }

    /**
     * Maps each day row's view id to its index, Monday = 0 through Sunday = 6, which matches
     * selectedDays and tempDays.
     */
    public ThrottledClickListener weekdayClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            int vId = v.getId();
            if (vId == R.id.ixtetec_dialog_alarm_monyday_view) {
                toggleDay(mondayImage, 0);
            } else if (vId == R.id.ixtetec_dialog_alarm_tuesday_view) {
                toggleDay(tuesdayImage, 1);
            } else if (vId == R.id.ixtetec_dialog_alarm_wednesday_view) {
                toggleDay(wednesdayImage, 2);
            } else if (vId == R.id.ixtetec_dialog_alarm_thursday_view) {
                toggleDay(thursdayImage, 3);
            } else if (vId == R.id.ixtetec_dialog_alarm_friday_view) {
                toggleDay(fridayImage, 4);
            } else if (vId == R.id.ixtetec_dialog_alarm_saturday_view) {
                toggleDay(saturdayImage, 5);
            } else if (vId == R.id.ixtetec_dialog_alarm_sunday_view) {
                toggleDay(sundayImage, 6);
            }
        }
    };

    /**
     * Flips tempDays[i] and tints the icon to match: light for set, dark for unset. Confirm is
     * then enabled only while at least one day is set. It needs confirmText from showWeekDialog.
     */
    public final void toggleDay(ImageView imageView, int i) {
        if (tempDays[i]) {
            imageView.setColorFilter(activity.getResources().getColor(R.color.ixtetec_text_dark));
            tempDays[i] = false;
        } else {
            imageView.setColorFilter(activity.getResources().getColor(R.color.ixtetec_app_light));
            tempDays[i] = true;
        }

        boolean anyDaySelected = false;
        for (int j = 0; j < 7; j++) {
            anyDaySelected |= tempDays[j];
        }
        confirmText.setEnabled(anyDaySelected);
    }

    /**
     * Options 1 to 4 are once, every day, workdays and custom. Any other value does nothing. Each
     * option sets onceOnly, the cycle label and selectedDays, then refreshes the remaining text.
     * Only option 1 writes dayflags here; the others leave it until save.
     */
    public final void applyCycleOption(int selectedCycleIndex) {

        switch (selectedCycleIndex) {
            case 1:
                this.onceOnly = true;
                cycleText.setText(R.string.ixtetec_alarm_clock_cycle_only);

                alarmData.dayflags = Byte.parseByte(String.valueOf(DataUtil.binaryToInt("0000000")));

                // Uses the same today and tomorrow marking as loadAlarmData, so the remaining-time
                // search finds tomorrow once today's time has passed.
                int extractedDay = todayIndex - 1;
                if (extractedDay == 0) {
                    extractedDay = 7;
                }

                for (int j = 0; j < 7; j++) {
                    if (j + 1 == extractedDay || j == extractedDay % 7) {
                        selectedDays[j] = true;
                    } else {
                        selectedDays[j] = false;
                    }
                }

                updateRemainingText();
                break;
            case 2:

                this.onceOnly = false;
                cycleText.setText(R.string.ixtetec_alarm_clock_cycle_every_day);

                for (int i = 0; i < 7; i++) {
                    selectedDays[i] = true;
                }

                updateRemainingText();
                break;
            case 3:

                this.onceOnly = false;
                cycleText.setText(R.string.ixtetec_alarm_clock_cycle_work_day);

                // Indices 0 to 4 are Monday to Friday.
                for (int i = 0; i < 7; i++) {
                    if (i < 5) {
                        selectedDays[i] = true;
                    } else {
                        selectedDays[i] = false;
                    }
                }

                updateRemainingText();
                break;
            case 4:

                this.onceOnly = false;
                // Custom takes the dialog's picks and lists their short names in Monday-first
                // order, each followed by a space.
                for (int i = 0; i < tempDays.length; i++) {
                    selectedDays[i] = tempDays[i];
                }

                StringBuilder daysString = new StringBuilder();

                for (int i = 0; i < selectedDays.length; i++) {
                    if (selectedDays[i]) {
                        switch (i) {
                            case 0:
                                daysString.append(getString(R.string.ixtetec_monday_abbr)).append(" ");
                                break;
                            case 1:
                                daysString.append(getString(R.string.ixtetec_tuesday_abbr)).append(" ");
                                break;
                            case 2:
                                daysString.append(getString(R.string.ixtetec_wednesday_abbr)).append(" ");
                                break;
                            case 3:
                                daysString.append(getString(R.string.ixtetec_thursday_abbr)).append(" ");
                                break;
                            case 4:
                                daysString.append(getString(R.string.ixtetec_friday_abbr)).append(" ");
                                break;
                            case 5:
                                daysString.append(getString(R.string.ixtetec_saturday_abbr)).append(" ");
                                break;
                            case 6:
                                daysString.append(getString(R.string.ixtetec_sunday_abbr)).append(" ");
                                break;
                        }
                    }
                }

                cycleText.setText(daysString);
                updateRemainingText();
                break;
        }
    }

    // Shows the days, hours and minutes left until the alarm next rings
    @Override
    public final void updateRemainingText() {

        // Uses todayIndex from loadAlarmData, not a fresh weekday.
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);

        int selectedHour = Integer.parseInt((String) hourWheel.getSelectionItem());
        int selectedMinute = Integer.parseInt((String) minuteWheel.getSelectionItem());
        int todayDay = this.todayIndex - 1;
        int alarmDay = 0;

        if (todayDay == 0) {
            todayDay = 7;
        }

        int hoursDiff;
        int minsDiff;
        int daysDiff;

        // Hour and minute gaps wrap across midnight. Example: now 14:20, alarm 09:10 gives
        // hoursDiff 24 - 5 = 19, then minsDiff 60 - 10 = 50 with one hour borrowed, so 18 h 50
        // min.
        if (selectedHour < currentHour) {
            hoursDiff = 24 - (currentHour - selectedHour);
        } else {
            hoursDiff = selectedHour - currentHour;
        }

        // Equal minutes also borrow, giving 60. Example: now 14:20, alarm 16:20 gives 1 h 60 min,
        // which the final split turns into 2 h 0 min.
        if (selectedMinute <= currentMinute) {
            minsDiff = (60 - (currentMinute - selectedMinute));
            hoursDiff -= 1;
            if (hoursDiff < 0) {
                hoursDiff += 24;
            }
        } else {
            minsDiff = selectedMinute - currentMinute;
        }

        // The alarm time has already passed today (or is this minute), so the search starts at
        // tomorrow's index todayDay. Because the hour and minute gaps already cross midnight, the
        // day count is reduced by one below. Example: Wednesday (todayDay 3), every day, 09:10 at
        // 14:20 gives alarmDay 4, daysDiff 1 - 1 = 0, total 18 h 50 min.
        if (selectedHour < currentHour
                || (selectedHour == currentHour && selectedMinute <= currentMinute)) {

            for (int i = todayDay; i < selectedDays.length; i++) {
                if (selectedDays[i]) {
                    alarmDay = i + 1;
                    break;
                }
            }

            daysDiff = alarmDay - todayDay;

            if (daysDiff < 0) {
                daysDiff += 7;
            }

            // No day set from tomorrow to Sunday, so the search wraps to the first set day from
            // Monday. On Sunday (todayDay 7) the first loop scans nothing, so this path always
            // runs.
            if (alarmDay == 0) {
                for (int i = 0; i < selectedDays.length; i++) {
                    if (selectedDays[i]) {
                        alarmDay = i + 1;
                        break;
                    }
                }
                daysDiff = 7 - todayDay + alarmDay;
            }

            daysDiff -= 1;
        } else {

            // The time is still ahead today, so the search includes today's index (todayDay - 1).
            // If today is set, daysDiff is 0.
            for (int i = todayDay - 1; i < selectedDays.length; i++) {
                if (selectedDays[i]) {
                    alarmDay = i + 1;
                    break;
                }
            }

            daysDiff = alarmDay - (todayDay);

            if (daysDiff < 0) {
                daysDiff += 7;
            }

            // Wrap case. Example: Friday (todayDay 5) with only Monday set finds nothing in
            // indices 4 to 6, then alarmDay 1 gives daysDiff 7 - 5 + 1 = 3.
            if (alarmDay == 0) {

                for (int i = 0; i < selectedDays.length; i++) {
                    if (selectedDays[i]) {
                        alarmDay = i + 1;
                        break;
                    }
                }
                daysDiff = 7 - todayDay + alarmDay;
            }
        }

        // Everything is summed in minutes and split again, so carries such as a 60-minute gap roll
        // into hours and days. The format string takes three integers: days, hours, minutes.
        int totalRemainingMins = daysDiff * 24 * 60 + hoursDiff * 60 + minsDiff;

        String message = getResources().getString(R.string.ixtetec_time_distance);

        message = String.format(message
                , totalRemainingMins / (24 * 60)
                , (totalRemainingMins % (24 * 60)) / 60
                , totalRemainingMins % 60);

        timeDisplay.setText(message);
    }

    @Override
    public void onDestroy() {

        // Removes the same three listeners that initEvents registered.
        ServiceLocator.get(DeviceController.class).removeListener(cycleEventListener);
        ServiceLocator.get(StepDataManager.class).removeListener(timeEventListener);
        ServiceLocator.get(DeviceLoginManager.class).removeListener(stateEventListener);

        super.onDestroy();
    }

    /**
     * Set by onStop so that onResume re-checks the connection only after the screen was really
     * stopped. The first resume is skipped because initEvents has already checked.
     */
    public boolean stopped = false;

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!stopped) {
            return;
        }
        braceletState.checkConnectState();
        stopped = false;
    }

    /**
     * The save handler calls onAlarmSetWithIndex when an index came in the arguments and
     * onAlarmSet otherwise, passing this fragment and the edited copy.
     */
    public interface AlarmChangeListener {

        void onAlarmSetWithIndex(BaseFragment fragment, int i, Alarm alarm);

        void onAlarmSet(BaseFragment fragment, Alarm alarm);

    }

    /**
     * The static helpers below each read one field or call one method of the given instance and
     * add no logic of their own.
     */
    public static ProductInfo getDeviceData(AlarmClockSettingFragment fragment) {
        return fragment.deviceData;
    }

    public static UIBraceletConnectState getBraceletState(AlarmClockSettingFragment fragment) {
        return fragment.braceletState;
    }

    public static TextView getSaveText(AlarmClockSettingFragment fragment) {
        return fragment.saveText;
    }

    public static ChildClickableRelativeLayout getContentView(AlarmClockSettingFragment fragment) {
        return fragment.contentView;
    }

    public static Alarm getAlarmData(AlarmClockSettingFragment fragment) {
        return fragment.alarmData;
    }

    public static WheelView getHourWheel(AlarmClockSettingFragment fragment) {
        return fragment.hourWheel;
    }

    public static WheelView getMinuteWheel(AlarmClockSettingFragment fragment) {
        return fragment.minuteWheel;
    }

    public static long computeAlarmTimeOf(AlarmClockSettingFragment fragment, int hour, int minute) {
        return fragment.computeAlarmTime(hour, minute);
    }

    public static boolean isOnceOnly(AlarmClockSettingFragment fragment) {
        return fragment.onceOnly;
    }

    /**
     * Returns the live array, so writes through it change what save packs into dayflags.
     */
    public static boolean[] getSelectedDays(AlarmClockSettingFragment fragment) {
        return fragment.selectedDays;
    }

    public static AlarmChangeListener getAlarmListener(AlarmClockSettingFragment fragment) {
        return fragment.alarmListener;
    }

    public static int getAlarmIndex(AlarmClockSettingFragment fragment) {
        return fragment.alarmIndex;
    }

    /**
     * The wheels must already be filled, since the selected items are parsed as integers.
     */
    public static void refreshRemainingText(AlarmClockSettingFragment fragment) {
        fragment.updateRemainingText();
    }

    public static void showCycleDialogOf(AlarmClockSettingFragment fragment) {
        fragment.showCycleDialog();
    }

    /**
     * Takes the option codes of applyCycleOption: 1 once, 2 every day, 3 workdays, 4 custom from
     * tempDays.
     */
    public static void applyCycleOptionOf(AlarmClockSettingFragment fragment, int option) {
        fragment.applyCycleOption(option);
    }

    public static void showWeekDialogOf(AlarmClockSettingFragment fragment) {
        fragment.showWeekDialog();
    }

    public static android.widget.ImageView getMondayImage(AlarmClockSettingFragment fragment) {
        return fragment.mondayImage;
    }

    /**
     * Needs a week dialog built first, because toggleDay enables or disables confirmText.
     */
    public static void toggleDayOf(AlarmClockSettingFragment fragment, android.widget.ImageView imageView, int index) {
        fragment.toggleDay(imageView, index);
    }

    public static android.widget.ImageView getTuesdayImage(AlarmClockSettingFragment fragment) {
        return fragment.tuesdayImage;
    }

    public static android.widget.ImageView getWednesdayImage(AlarmClockSettingFragment fragment) {
        return fragment.wednesdayImage;
    }

    public static android.widget.ImageView getThursdayImage(AlarmClockSettingFragment fragment) {
        return fragment.thursdayImage;
    }

    public static android.widget.ImageView getFridayImage(AlarmClockSettingFragment fragment) {
        return fragment.fridayImage;
    }

    public static android.widget.ImageView getSaturdayImage(AlarmClockSettingFragment fragment) {
        return fragment.saturdayImage;
    }

    public static android.widget.ImageView getSundayImage(AlarmClockSettingFragment fragment) {
        return fragment.sundayImage;
    }
}
