/*
 * Shows the bracelet's alarm list, lets the user add, edit and remove alarms, and pushes every
 * change to the band over Bluetooth. Each change first edits the in-memory alarms list, then
 * sendAlarmChange sends the active alarms through DeviceRequests; on success saveAlarms uploads
 * the list as JSON settings, on failure the list is rolled back using removedIndex or
 * replacedAlarm. View setup runs 300 ms after onCreateView and registers three service listeners
 * that onDestroy removes again. A UIBraceletConnectState view reports connect state, and its
 * callback enables or dims the list and rebuilds it from the cached device settings.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UIBraceletAlarmClockItem;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.framework.view.ChildClickableLinearLayout;
import com.ixtetec.framework.view.UIHead;

import app.bluetooth.BluetoothBase;
import app.bluetooth.HandRingService;
import app.command.DeviceRequests;
import app.device.model.Alarm;
import app.device.model.ProductInfo;
import app.device.model.UserProfile;
import app.device.sync.DeviceController;
import app.device.sync.DeviceLoginManager;
import app.device.sync.ServiceLocator;
import app.device.sync.StepDataManager;
import app.ui.fragment.base.BaseFragment;
import app.ui.widget.ThrottledClickListener;
import app.util.DateUtils;
import app.util.ResourceUtil;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraceletAlarmClockFragment extends BaseFragment {

    /**
     * Read from the "DeviceData" argument; its typeId decides which service listener re-checks the
     * connection, and its desc is filled into the titles.
     */
    private ProductInfo deviceData;
    //Views
    private UIHead head;

    private LinearLayout alarmListLayout;

    private RelativeLayout emptyView;

    private TextView headText;//加号旁边文字

    /**
     * Assigned in setupViews from the head's created action views, not in findViews.
     */
    private TextView addText;//加号

    private TextView addButton;//加号按钮

    private LinearLayout bindView;

    private UIBraceletConnectState connectState;

    /**
     * Made unclickable, grey and 30% opaque while the band is disconnected.
     */
    private ChildClickableLinearLayout contentLayout;//底部整个视图

    //Variables
    private ArrayList<Alarm> alarms = new ArrayList<Alarm>();

    /**
     * Position the last removed alarm had, so a refused removal can put it back in the same place.
     */
    private int removedIndex;

    /**
     * Alarm displaced by the last edit, or null when the edit appended a new entry; read in the
     * send callback to undo a refused edit.
     */
    private Alarm replacedAlarm;

    /**
     * Set in onStop so that onResume re-checks the connection only after the fragment was really
     * stopped, not on its first resume.
     */
    private boolean stopped = false;

    /**
     * Guards the delayed setup: if the fragment is destroyed within the 300 ms delay, setupViews
     * is skipped and no listener is registered after onDestroy has removed them.
     */
    private boolean destroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params of the root come from the container the base
        // class attaches it to.
        rootView = inflater.inflate(R.layout.ixtetec_fragment_bracelet_alarm_clock, null);
        if (getArguments() != null) {
            deviceData = (ProductInfo) getArguments().getSerializable("DeviceData");
        }
        findViews();
        //设置显示
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // Listener registration and the connect-state view are created here, so any
                // callback path that touches connectState needs this to have run first.
                setupViews();
            }
        },300);
        return rootView;
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        //从其它界面返回时重新检查连接状态
        if (!stopped) {
            return;
        }
        // Only reached after onStop, e.g. when returning from the alarm setting screen.
        connectState.checkConnectState();
        stopped = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Mirrors the three addListener calls in setupViews.
        ServiceLocator.getInstance(DeviceController.class).removeListener(deviceListener);
        ServiceLocator.getInstance(StepDataManager.class).removeListener(clockListener);
        ServiceLocator.getInstance(DeviceLoginManager.class).removeListener(bindListener);
    }

    /**
     * Reacts only for devices with typeId 1; the other two listeners cover typeIds 2 and 3, so
     * exactly one service drives the connection re-check for a given device.
     */
    private final DeviceController.DeviceListener deviceListener = new DeviceController.DeviceListener() {
        @Override
        public void onLogoutResult(int status) {
            if (deviceData.typeId == 1) {
                connectState.checkConnectState();
            }
        }

        @Override
        public void onSettingsSaved(int result, String msg) {
            if (result != 0) {
                return;
            }
        }

    };

    /**
     * Re-checks the connection on a sync code change, only for typeId 2.
     */
    private final StepDataManager.StepDataListener clockListener = new StepDataManager.StepDataListener() {
        @Override
        public void onSyncCodeChanged(int code) {
            if (deviceData.typeId == 2) {
                connectState.checkConnectState();
            }
        }

    };

    /**
     * Re-checks the connection on a login result, only for typeId 3.
     */
    private final DeviceLoginManager.LoginListener bindListener = new DeviceLoginManager.LoginListener() {
        @Override
        public void onLoginResult(int code) {
            if (deviceData.typeId == 3) {
                connectState.checkConnectState();
            }
        }
    };

    /**
     * When the fragment becomes visible again, a fresh UIBraceletConnectState replaces the old one
     * in bindView, gets the same callback and checks the state; hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        //创建连接状态视图
        connectState = new UIBraceletConnectState(activity, this, deviceData.typeId);
        bindView.removeAllViews();
        bindView.addView(connectState);
        //设置回调
        connectState.setCallBack(connectStateCallback);
        connectState.checkConnectState();
    }

    /**
     * Both branches end in refreshAlarmList, so every connect-state report rebuilds the list from
     * the cached settings.
     */
    private UIBraceletConnectState.StateCallback connectStateCallback = new UIBraceletConnectState.StateCallback() {
        @Override
        public void onDisconnected() {
            addText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            contentLayout.setChildClickable(false);
            // Grey background plus 0.3 alpha marks the list as read-only while children are
            // unclickable.
            contentLayout.setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
            contentLayout.setAlpha(0.3f);
            refreshAlarmList();
        }

        @Override
        public void onConnected() {
            addText.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            contentLayout.setChildClickable(true);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
            contentLayout.setAlpha(1f);
            refreshAlarmList();
        }
    };

    private void findViews() {
        head = (UIHead) rootView.findViewById(R.id.view_head);
        alarmListLayout = (LinearLayout) rootView.findViewById(R.id.bracelet_alarm_clock_layout);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.bracelet_alarm_clock_not);
        headText = (TextView) rootView.findViewById(R.id.bracelet_alarm_head_text);
        addButton = (TextView) rootView.findViewById(R.id.bracelet_alarm_clock_add_btn);
        bindView = (LinearLayout) rootView.findViewById(R.id.bracelet_bind_view);
        contentLayout = (ChildClickableLinearLayout) rootView.findViewById(R.id.bracelet_alarm_content);
    }

    /**
     * Listeners are registered under this class's name with each of the three services.
     */
    private void setupViews() {
        //加号监听
        head.setListener(headListener);
        addButton.setOnClickListener(addListener);
        ServiceLocator.getInstance(DeviceController.class).addListener(deviceListener,
                BraceletAlarmClockFragment.class.getName());
        ServiceLocator.getInstance(StepDataManager.class).addListener(clockListener,
                BraceletAlarmClockFragment.class.getName());
        ServiceLocator.getInstance(DeviceLoginManager.class).addListener(bindListener,
                BraceletAlarmClockFragment.class.getName());

        String title = String.format(
                ResourceUtil.getString2(R.string.ixtetec_bracelet_setting_alarm_clock), deviceData.desc);
        head.setTitle(title);
        // The header text from the layout is itself the format pattern, filled with the device
        // description.
        headText.setText(String.format(headText.getText().toString(),deviceData.desc));

        // Asks the head for one action view with the "add" label and action id 1; the first view
        // returned becomes addText.
        ArrayList<Integer> idNames = new ArrayList<>();
        ArrayList<Integer> actionIds = new ArrayList();
        idNames.add(R.string.ixtetec_add);
        actionIds.add(1);
        addText = (TextView) head.createViewsFromResIds(idNames, actionIds).get(0);
        if (addText != null) {
            addText.setTextColor(ResourceUtil.getColor2(R.color.ixtetec_app_light));
        }
        // Same creation and callback wiring as in onHiddenChanged.
        connectState = new UIBraceletConnectState(activity, this, deviceData.typeId);
        bindView.addView(connectState);
        //设置回调
        connectState.setCallBack(connectStateCallback);

        connectState.checkConnectState();
    }

    //刷新闹钟列表
    void refreshAlarmList() {
        // Rebuilds all rows; the alarms field is reassigned to the list held by the selected
        // settings, so later add, set and remove calls act on that list object.
        alarmListLayout.removeAllViews();
        //读取存到缓存中的设备信息
        alarms = ServiceLocator.getInstance(DeviceController.class)
                .getSelectedSettingsOrNew().alarms;
        emptyView.setVisibility(View.GONE);
        // A null or empty list shows the empty view and adds no rows.
        if (alarms == null || alarms.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        int index = 0;
        for (Alarm alarm : alarms) {
            // Each row gets whether it is last, its index and whether it is first; its callbacks
            // route back to addAlarm, saveAlarm and removeAlarm.
            alarmListLayout.addView(new UIBraceletAlarmClockItem(
                    activity,this, index == alarms.size() - 1, alarm, deviceData,
                    new UIBraceletAlarmClockItem.AlarmItemListener() {
                        @Override
                        public void onAlarmSaved(BaseFragment sender, Alarm alarm) {
                            addAlarm(sender, alarm);
                        }

                        @Override
                        public void onAlarmEdited(BaseFragment sender, int pos, Alarm alarm) {
                            saveAlarm(sender, pos, alarm);
                        }

                        @Override
                        public void onAlarmRemoved(BaseFragment sender, Alarm alarm) {
                            removeAlarm(sender, alarm);
                        }
                    }, index,index==0));
            index ++;
        }
    }

    //上传闹钟设置
    void saveAlarms() {
        // Builds {"alarm": [{id, open, dayflags, time, fond}, ...]} from the whole list; an alarm
        // whose JSON fails is left out and the rest are still uploaded.
        HashMap<String,Object> settings = new HashMap<String, Object>();
        JSONArray jAlarms = new JSONArray();
        for (Alarm alarm : alarms) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", alarm.id);
                obj.put("open", alarm.open);
                obj.put("dayflags", alarm.dayflags);
                obj.put("time", alarm.time);
                obj.put("fond",alarm.fond);
                jAlarms.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        settings.put("alarm", jAlarms);
        ServiceLocator.getInstance(DeviceController.class).uploadSettings(settings);
    }

    //发送闹钟改变请求
    void sendAlarmChange(final BaseFragment sender, final int state, final Alarm alarm) {
        // Both branches send UserProfile.collectActiveAlarms of the already edited list, so
        // callers must change alarms before calling this.
        if (state == 1 || state == 3)// 1，设置，3新增，2删除
        {
            DeviceRequests.getInstance().sendAlarms(UserProfile.collectActiveAlarms(alarms),
                    new BluetoothBase.OnValueListener() {
                        @Override
                        public void onValue(int result) {
                            // On success the settings are uploaded, and for an open alarm a toast
                            // shows the time until it next rings.
                            if (0 == result) {
                                saveAlarms();
                                if (alarm.open) {
                                    long delta = 0;
                                    Calendar cal = Calendar.getInstance();
                                    Calendar nextCal = Calendar.getInstance();
                                    nextCal.setTimeInMillis(alarm.time);
                                    // Alarm time as minutes since midnight, e.g. 07:30 gives 450.
                                    int alarmDist = nextCal.get(Calendar.HOUR_OF_DAY) * 60 + nextCal.get(Calendar.MINUTE);
                                    if (alarm.dayflags != 0) {
                                        int week = 0;
                                        // Maps Calendar's Sunday=1..Saturday=7 to
                                        // Monday=0..Sunday=6, so bit 0 of dayflags is Monday and
                                        // bit 6 is Sunday; Sunday gives -1 and is wrapped to 6 in
                                        // the loop.
                                        int day = cal.get(Calendar.DAY_OF_WEEK) - 2;
                                        int dist = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                                        // Walks eight days starting today, so today is tried twice
                                        // (offset 0 and 7); week is the day offset. Example:
                                        // Wednesday 22:00 (dist 1320), alarm 07:00 (420) with only
                                        // Thursday set: offset 0 is Wednesday with no bit, offset
                                        // 1 matches, delta = 1440 + 420 - 1320 = 540 minutes.
                                        for (int i = 0; i < 8; ++i) {
                                            if (day < 0) {
                                                day = 6;
                                            }
                                            if (day >= 7)
                                                day = 0;
                                            if ((alarm.dayflags & (1 << day)) != 0) {
                                                // A match on today counts only if the alarm time is
                                                // still ahead; otherwise the search goes on,
                                                // reaching today again at offset 7.
                                                if (week > 0 || dist < alarmDist) {
                                                    delta = (long) (week * 24 * 60) + (alarmDist - dist);
                                                    break;
                                                }
                                            }
                                            ++week;
                                            ++day;
                                        }
                                    } else {
                                        // A one-off alarm uses whole minutes between its stored
                                        // time and now; a past time gives delta <= 0 and no toast.
                                        long curMin = DateUtils.getCurrentTime() / 60000;
                                        long nextMin = (alarm.time / 60000);
                                        delta = nextMin - curMin;
                                    }
                                    if (delta > 0) {
                                        String frmt = activity.getResources().getString(R.string.ixtetec_time_distance);
                                        // Splits minutes into days, hours and minutes; 540 gives
                                        // 0, 9, 0.
                                        String msg = String.format(frmt, delta / 1440, (delta % 1440) / 60, delta % 60);
                                        ToastUtil.showToast(activity, msg);
                                    }
                                }
                            } else {
                                Toast.makeText(activity, R.string.ixtetec_bracelet_fail, Toast.LENGTH_SHORT).show();
                                // A new alarm the band refused is taken out of the list again; a
                                // refused edit puts back the alarm it replaced.
                                if (state == 3 || replacedAlarm == null) {
                                    alarms.remove(alarm);
                                } else {
                                    alarms.set(alarms.indexOf(alarm), replacedAlarm);
                                }
                            }
                            // The calling setting screen is popped whether the band accepted the
                            // change or not.
                            if (sender != null) {
                                sender.popFragment(false);
                            }
                        }
                    });
        } else {
            // Removal branch: the alarm is already out of the list, so success uploads and
            // redraws, and failure reinserts it at removedIndex before redrawing.
            DeviceRequests.getInstance().sendAlarms(UserProfile.collectActiveAlarms(alarms),
                    new BluetoothBase.OnValueListener() {
                        @Override
                        public void onValue(int result) {
                            if (0 == result) {
                                saveAlarms();
                                Toast.makeText(activity, R.string.ixtetec_oper_remove_success, Toast.LENGTH_SHORT).show();
                                refreshAlarmList();
                            } else {
                                Toast.makeText(activity, R.string.ixtetec_bracelet_fail, Toast.LENGTH_SHORT).show();
                                alarms.add(removedIndex, alarm);
                                refreshAlarmList();
                            }
                        }
                    });
        }
    }

    //设置（编辑）闹钟
    public void saveAlarm(BaseFragment sender, int pos, Alarm alarm) {
        // Without a connected band and a logged-in device nothing is changed and only a failure
        // toast is shown.
        if (!HandRingService.getInstance().isConnected() ||
                !ServiceLocator.getInstance(DeviceController.class).isDevLogin()) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_bracelet_fail));
            return;
        }
        // A pos inside the list replaces that entry and keeps the old one for rollback; any other
        // pos appends the alarm.
        if (alarms.size() > pos) {
            replacedAlarm = alarms.set(pos, alarm);
        } else {
            replacedAlarm = null;
            alarms.add(alarm);
        }
        sendAlarmChange(sender, 1, alarm);
    }

    //移除闹钟
    public void removeAlarm(BaseFragment sender, Alarm alarm) {
        // Same connection and login check as saveAlarm.
        if (!HandRingService.getInstance().isConnected() ||
                !ServiceLocator.getInstance(DeviceController.class).isDevLogin()) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_bracelet_fail));
            return;
        }
        //未找到时移除第一个
        int pos = 0;
        // Matches by id, not by object identity, so a copy of the alarm edited in another screen
        // still finds its entry.
        for (int i = 0; i < alarms.size(); ++i) {
            if (alarms.get(i).id == alarm.id) {
                pos = i;
                break;
            }
        }
        alarms.remove(pos);
        // Stored before the send so the removal callback can restore the alarm at its old
        // position.
        removedIndex = pos;
        sendAlarmChange(sender, 2, alarm);
    }

    //新增闹钟
    public void addAlarm(BaseFragment sender, Alarm alarm) {
        if (alarm.id == -1) {
            // -1 marks an alarm that has no id yet. It gets the lowest id from 1 upward that no
            // alarm in the list uses, so with ids 1, 2 and 3 the new one becomes id 4.
            int newId = 1;
            while (hasAlarmId(newId)) {
                newId++;
            }
            alarm.id = newId;
        }
        alarms.add(alarm);
        sendAlarmChange(sender, 3, alarm);
    }

    /**
     * Linear search by id; a null list has no ids.
     */
    private boolean hasAlarmId(int id) {
        if (alarms != null) {
            for (Alarm a : alarms) {
                if (a.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    //头部监听
    private final UIHead.HeadListener headListener = new UIHead.HeadListener() {
        @Override
        public void onBackClick() {
            popFragment(false);
        }

        // The list is capped at eight alarms; at the cap only a toast is shown.
        @Override
        public void onAddClick(View view) {
            if (alarms.size() >= 8) {
                Toast.makeText(getContext(), R.string.ixtetec_max_alram, Toast.LENGTH_SHORT).show();
                return;
            }
            AlarmClockSettingFragment fragment = new AlarmClockSettingFragment();
            Bundle bundle = new Bundle();
            // Index -1 opens the setting screen for a new alarm.
            bundle.putInt("alarmIndex", -1);
            bundle.putSerializable("DeviceData", deviceData);
            fragment.setArguments(bundle);
            // An edited index goes to saveAlarm, a new alarm to addAlarm.
            fragment.setAlarmListener(new AlarmClockSettingFragment.AlarmChangeListener() {
                @Override
                public void onAlarmSetWithIndex(BaseFragment sender, int pos, Alarm alarm){
                    saveAlarm(sender, pos, alarm);
                }

                @Override
                public void onAlarmSet(BaseFragment sender, Alarm alarm) {
                    addAlarm(sender, alarm);
                }
            });
            startFragment(fragment);
        }

    };

    //添加按钮监听
    private final ThrottledClickListener addListener = new ThrottledClickListener() {
        // Same flow as the head's add action, but on the add button with throttled clicks.
        @Override
        public void onThrottledClick(View v) {
            if (alarms.size() >= 8) {
                Toast.makeText(getContext(), R.string.ixtetec_max_alram, Toast.LENGTH_SHORT).show();
                return;
            }
            AlarmClockSettingFragment fragment = new AlarmClockSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("alarmIndex", -1);
            bundle.putSerializable("DeviceData", deviceData);
            fragment.setArguments(bundle);
            fragment.setAlarmListener(new AlarmClockSettingFragment.AlarmChangeListener() {
                @Override
                public void onAlarmSetWithIndex(BaseFragment sender, int pos, Alarm alarm){
                    saveAlarm(sender, pos, alarm);
                }

                @Override
                public void onAlarmSet(BaseFragment sender, Alarm alarm) {
                    addAlarm(sender, alarm);
                }
            });
            startFragment(fragment);
        }
    };
}
