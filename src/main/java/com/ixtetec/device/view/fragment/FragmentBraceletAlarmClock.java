/*
 * Shows the alarm clocks stored for one connected band-type device and lets the user add, edit or
 * remove them, with the device passed in under the "DeviceData" argument. A connection-state view
 * reports whether the band is bound. On each report the fragment turns the alarm area on or off
 * and redraws it from LogicMine's current device settings. Every edit changes the shared list
 * mAlarms first and then sends the whole list to the band over Bluetooth. Only when the band
 * acknowledges is the same list sent to LogicMine as a device-setting update. Listeners and the
 * connection view are created in init, which runs 300 ms after the view is built.
 */
package com.ixtetec.device.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.data.AlarmData;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIBraceletAlarmClockItem;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.ResourcesUtil;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.ChildClickableLinearLayout;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBraceletAlarmClock extends BaseFragment {

    /**
     * Working alarm list that all edits act on. The bind callbacks assign it the settings object's
     * own alarm list, so later edits change that list directly rather than a copy. The redraw
     * method tolerates it being null.
     */
    private ArrayList<AlarmData> mAlarms = new ArrayList<>();
    private int mRemoveIndex;
    private AlarmData mReplacedAlarm;
    private LinearLayout mViewAlarmContent;
    private RelativeLayout mViewNotAlram;

    private UIHead mViewHead;
    private TextView mViewAddBtn, mViewHeadText, mViewAddBtn2;
    private LinearLayout mViewBraceletConnectView;
    private UIBraceletConnectState mViewBraceletConnect;
    private ChildClickableLinearLayout mViewContent;

    private DeviceInfoData mDeviceData;
    /**
     * Set only by onStop, so onResume refreshes the connection state after a real stop and not on
     * the fragment's first resume.
     */
    private boolean mIsStop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ixtetec_fragment_bracelet_alarm_clock, null);
        if (getArguments() != null) {
            // init reads desc and typeId from this object, and it is passed on unchanged to the
            // settings screen and to every alarm item.
            mDeviceData = (DeviceInfoData) getArguments().getSerializable("DeviceData");
        }
        findView();
        // Listener registration, header setup and the connection view are all deferred until this
        // runnable runs, so no bind callback or redraw can happen in the first 300 ms.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                init();
            }
        }, 300);
        return mView;
    }

    /**
     * Only looks up views from the layout; mViewAddBtn is not here because the header creates it
     * later in init.
     */
    private void findView() {
        mViewHead = (UIHead) mView.findViewById(R.id.view_head);
        mViewAlarmContent = (LinearLayout) mView.findViewById(R.id.bracelet_alarm_clock_layout);
        mViewNotAlram = (RelativeLayout) mView.findViewById(R.id.bracelet_alarm_clock_not);
        mViewHeadText = (TextView) mView.findViewById(R.id.bracelet_alarm_head_text);
        mViewAddBtn2 = (TextView) mView.findViewById(R.id.bracelet_alarm_clock_add_btn);
        mViewBraceletConnectView = (LinearLayout) mView.findViewById(R.id.bracelet_bind_view);
        mViewContent = (ChildClickableLinearLayout) mView.findViewById(R.id.bracelet_alarm_content);
    }

    private void init() {
        mViewHead.setOnClickButtonListener(OnHead);
        mViewAddBtn2.setOnClickListener(OnAdd);

        // Each logic listener is keyed by this class name and is removed again in onDestroy.
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, this.getClass().getName());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, this.getClass().getName());
        LogicMgr.Get(LogicFitnessRing.class).AddListener(mFitnessRingListener, this.getClass().getName());

        String title = String.format(ResourcesUtil.getString(R.string.ixtetec_bracelet_setting_alarm_clock), mDeviceData.desc);
        mViewHead.setTitle(title);
        // The header text from the layout is used as a format template, and the device description
        // is filled into it.
        mViewHeadText.setText(String.format(mViewHeadText.getText().toString(), mDeviceData.desc));
        ArrayList<Integer> titles = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        titles.add(R.string.ixtetec_add);
        types.add(1);
        // A single right-hand header item with type 1 is added, and the first returned view
        // becomes the header add button that the bind callbacks show or hide.
        mViewAddBtn = (TextView) mViewHead.addRightItemWithTitleId(titles, types).get(0);
        if (mViewAddBtn != null) {
            mViewAddBtn.setTextColor(ResourcesUtil.getColor(R.color.ixtetec_app_light));
        }

        // The callback is attached before initBraceletConnect so that the first connection result
        // already reaches OnBraceletCallback.
        mViewBraceletConnect = new UIBraceletConnectState(mContext, this, mDeviceData.typeId);
        mViewBraceletConnectView.addView(mViewBraceletConnect);
        mViewBraceletConnect.setCallBack(OnBraceletCallback);
        mViewBraceletConnect.initBraceletConnect();
    }

    /**
     * Bind success makes both add buttons visible and the list clickable at full opacity.
     * Disconnect hides the buttons and greys the list to alpha 0.3 with clicks blocked. In both
     * cases the list is reloaded and redrawn after 200 ms.
     */
    UIBraceletConnectState.CallBack OnBraceletCallback = new UIBraceletConnectState.CallBack() {
        @Override
        public void braceletBindSuccess() {
            mViewAddBtn.setVisibility(View.VISIBLE);
            mViewAddBtn2.setVisibility(View.VISIBLE);
            mViewContent.setChildClickable(true);
            mViewContent.setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
            mViewContent.setAlpha(1.0f);
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceSettingData mHandRingSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();
                    mAlarms = mHandRingSettingData.alarm;
                    setHandRingSettingData();
                }
            }, 200);
        }

        @Override
        public void braceletBindDis() {
            mViewAddBtn.setVisibility(View.GONE);
            mViewAddBtn2.setVisibility(View.GONE);
            mViewContent.setChildClickable(false);
            mViewContent.setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
            mViewContent.setAlpha(0.3f);
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceSettingData mHandRingSettingData = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData();
                    mAlarms = mHandRingSettingData.alarm;
                    setHandRingSettingData();
                }
            }, 200);
        }
    };

    /**
     * Each alarm becomes one JSON object, and the day mask is stored under the key "dayflags". If
     * one object fails to build, only that alarm is left out. The array goes to LogicMine under
     * the single key "alarm".
     */
    private void sendUpdate() {
        Map<String, Object> m = new HashMap<>();
        JSONArray arr = new JSONArray();
        for (AlarmData data : mAlarms) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", data.id);
                json.put("open", data.open);
                json.put("dayflags", data.flag);
                json.put("time", data.time);
                json.put("fond", data.fond);
                arr.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        m.put("alarm", arr);
        LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(m);
    }

    /**
     * Type 1 means edit, type 3 means add and any other value means removal. Both paths send the full mAlarms
     * list to the band, never just the changed alarm, and backType 0 is treated as success.
     */
    private void SendBT(final BaseFragment fragment, final int type, final AlarmData data) {
        if (type == 1 || type == 3) {
            BTSetting.GetInstance().SendSetAlarm(DeviceSettingData.getBtAlarmData(mAlarms), new BlueToothBase.Callback() {
                @Override
                public void back(int backType) {
                    if (backType == 0) {
                        sendUpdate();
                        // Only an enabled alarm gets a tip showing how long until it next rings,
                        // counted in whole minutes.
                        if (data.open) {
                            Calendar curCalendar = Calendar.getInstance();
                            Calendar alarmCalendar = Calendar.getInstance();
                            alarmCalendar.setTimeInMillis(data.time);
                            int hour = alarmCalendar.get(Calendar.HOUR_OF_DAY);  //小时
                            int minute = alarmCalendar.get(Calendar.MINUTE);//分
                            long distance = 0;
                            // A non-zero flag means a repeating alarm, where bit n stands for
                            // weekday n with Monday as 0.
                            if (data.flag != 0) {
                                // weekday index: Monday = 0 ... Sunday = 6
                                int week = curCalendar.get(Calendar.DAY_OF_WEEK) - 2;
                                int curHour = curCalendar.get(Calendar.HOUR_OF_DAY);
                                int curMiu = curCalendar.get(Calendar.MINUTE);
                                int i = 0;
                                int day = 0;
                                // Checks up to 8 days starting with today, so the same weekday
                                // next week is still reached when today's ring time has already
                                // passed. For example, on Wednesday (week 2) at 07:00 with bit 2
                                // set and the alarm at 08:30, 420 < 510 gives distance 90.
                                while (i < 8) {
                                    // Sunday gives DAY_OF_WEEK 1, so week starts at -1 and is
                                    // mapped to 6 here. The next check wraps 7 back to 0 while the
                                    // scan moves forward.
                                    if (week >= 0) {
                                    } else {
                                        week = 6;
                                    }
                                    if (week < 7) {
                                    } else {
                                        week = 0;
                                    }
                                    if ((data.flag & (1 << week)) != 0) {
                                        // Today counts only if the alarm is still later than the
                                        // current minute. Any later day always counts, which adds
                                        // whole days of 1440 minutes.
                                        if (day > 0 || curHour * 60 + curMiu < hour * 60 + minute) {
                                            distance = day * 24 * 60 + ((hour * 60 + minute) - (curHour * 60 + curMiu));
                                            break;
                                        }
                                    }
                                    day++;
                                    i++;
                                    week++;
                                }
                            } else {
                                // A one-shot alarm uses its absolute time minus the server time,
                                // both cut to whole minutes. A time already past gives zero or
                                // less, and then no tip is shown.
                                distance = (data.time / (1000 * 60)) - (DateUtil.getCurServerDate() / (1000 * 60));
                            }
                            if (distance > 0) {
                                // Splits the minutes into days, hours and minutes. For example,
                                // 1530 gives 1530/1440 = 1 day, 90/60 = 1 hour and 1530%60 = 30
                                // minutes.
                                String str = String.format(mContext.getResources().getString(R.string.ixtetec_time_distance), distance / (60 * 24), distance % (60 * 24) / 60, distance % 60);
                                TipsUtil.show(mContext, str);
                            }
                        }
                    } else {
                        Toast.makeText(mContext, R.string.ixtetec_bracelet_fail, Toast.LENGTH_SHORT).show();
                        // A refused new alarm is taken out again; a refused edit puts back the
                        // alarm it replaced.
                        if (type == 3 || mReplacedAlarm == null) {
                            mAlarms.remove(data);
                        } else {
                            mAlarms.set(mAlarms.indexOf(data), mReplacedAlarm);
                        }
                    }
                    // The settings screen is closed whether the band accepted the list or not.
                    if (fragment != null) {
                        fragment.goBack(false);
                    }
                }
            });
        } else {
            // The removal path closes nothing and rebuilds the visible list from mAlarms in both
            // outcomes. The server is only updated on success.
            BTSetting.GetInstance().SendSetAlarm(DeviceSettingData.getBtAlarmData(mAlarms), new BlueToothBase.Callback() {
                @Override
                public void back(int backType) {
                    if (backType == 0) {
                        sendUpdate();
                        Toast.makeText(mContext, R.string.ixtetec_oper_remove_success, Toast.LENGTH_SHORT).show();
                        setHandRingSettingData();
                    } else {
                        Toast.makeText(mContext, R.string.ixtetec_bracelet_fail, Toast.LENGTH_SHORT).show();
                        mAlarms.add(mRemoveIndex, data);
                        setHandRingSettingData();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the list view from scratch. A null or empty list shows only the placeholder.
     * Otherwise each alarm becomes an item that receives its position, whether it is first and
     * whether it is last.
     */
    private void setHandRingSettingData() {
        mViewAlarmContent.removeAllViews();
        mViewNotAlram.setVisibility(View.GONE);
        if (mAlarms == null || mAlarms.size() == 0) {
            mViewNotAlram.setVisibility(View.VISIBLE);
        } else {
            int i = 0;
            for (final AlarmData data : mAlarms) {
                // Each item's listener routes edits and removals back to this fragment's methods,
                // so the items never change mAlarms themselves.
                mViewAlarmContent.addView(new UIBraceletAlarmClockItem(mContext, this, i == mAlarms.size() - 1, data, mDeviceData, new UIBraceletAlarmClockItem.Listener() {
                    public void updateAlarmList(BaseFragment fragment, int index, AlarmData data) {
                        FragmentBraceletAlarmClock.this.updateAlarmList(fragment, index, data);
                    }

                    public void reMoveAlarmList(BaseFragment fragment, AlarmData data) {
                        FragmentBraceletAlarmClock.this.reMoveAlarmList(fragment, data);
                    }

                    public void addAlarmList(BaseFragment fragment, AlarmData data) {
                        FragmentBraceletAlarmClock.this.addAlarmList(fragment, data);
                    }
                }, i, i == 0));
                i++;
            }
        }
    }

    /**
     * Back closes this fragment. The header's right item opens the settings screen for a new
     * alarm, which is marked by alarmIndex -1.
     */
    private final UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener() {
        @Override
        public void onBack() {
            goBack(false);
        }

        @Override
        public void onClickItem(View view) {
            // At most 8 alarms are allowed, and reaching that count blocks opening the settings
            // screen.
            if (mAlarms.size() >= 8) {
                Toast.makeText(getContext(), R.string.ixtetec_max_alram, Toast.LENGTH_SHORT).show();
            } else {
                FragmentBraceletAlarmClockSetting fragment = new FragmentBraceletAlarmClockSetting();
                Bundle bundle = new Bundle();
                bundle.putInt("alarmIndex", -1);
                bundle.putSerializable("DeviceData", mDeviceData);
                fragment.setArguments(bundle);
                fragment.setListener(new FragmentBraceletAlarmClockSetting.Listener() {
                    public void updateAlarmList(BaseFragment fragment, int index, AlarmData data) {
                        FragmentBraceletAlarmClock.this.updateAlarmList(fragment, index, data);
                    }

                    public void addAlarmList(BaseFragment fragment, AlarmData data) {
                        FragmentBraceletAlarmClock.this.addAlarmList(fragment, data);
                    }
                });
                addFragment(fragment);
            }
        }
    };

    /**
     * Does the same as the header add item: same 8-alarm cap, same -1 index and same listener
     * wiring.
     */
    private final IxtetecOnMultiClickListener OnAdd = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (mAlarms.size() >= 8) {
                Toast.makeText(getContext(), R.string.ixtetec_max_alram, Toast.LENGTH_SHORT).show();
            } else {
                FragmentBraceletAlarmClockSetting fragment = new FragmentBraceletAlarmClockSetting();
                Bundle bundle = new Bundle();
                bundle.putInt("alarmIndex", -1);
                bundle.putSerializable("DeviceData", mDeviceData);
                fragment.setArguments(bundle);
                fragment.setListener(new FragmentBraceletAlarmClockSetting.Listener() {
                    public void updateAlarmList(BaseFragment fragment, int index, AlarmData data) {
                        FragmentBraceletAlarmClock.this.updateAlarmList(fragment, index, data);
                    }

                    public void addAlarmList(BaseFragment fragment, AlarmData data) {
                        FragmentBraceletAlarmClock.this.addAlarmList(fragment, data);
                    }
                });
                addFragment(fragment);
            }
        }
    };

    /**
     * Runs only when the band is connected and the Bluetooth login is done; otherwise it just
     * shows the failure tip. An index at or past the end appends, so index 3 with 3 alarms adds a
     * fourth.
     */
    public void updateAlarmList(BaseFragment fragment, int index, AlarmData data) {
        boolean is_connect = BlueToothHandring.GetInstance().DeviceIsConnect() && LogicMgr.Get(LogicMine.class).GetIsBTLogin();
        if (is_connect) {
            if (mAlarms.size() > index) {
                mReplacedAlarm = mAlarms.set(index, data);
            } else {
                mReplacedAlarm = null;
                mAlarms.add(data);
            }
            SendBT(fragment, 1, data);
        } else {
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
        }
    }

    /**
     * Removes the alarm from the local list before sending, and the band then receives the
     * shortened list. The same connection and login check as for updates applies.
     */
    public void reMoveAlarmList(final BaseFragment fragment, final AlarmData data) {
        boolean is_connect = BlueToothHandring.GetInstance().DeviceIsConnect() && LogicMgr.Get(LogicMine.class).GetIsBTLogin();
        if (is_connect) {
            // Holds a list position, not an alarm id. The entry at this position is removed,
            // matched by the alarm's id field.
            int id = 0;
            for (int i = 0; i < mAlarms.size(); i++) {
                if (mAlarms.get(i).id == data.id) {
                    id = i;
                    break;
                }
            }
            mAlarms.remove(id);
            mRemoveIndex = id;
            SendBT(fragment, 2, data);
        } else {
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
        }
    }

    /**
     * An id of -1 marks a new alarm, which is given the highest id held plus one, so with alarms
     * 2 and 3 it gets id 4. No connection check is made here, so a failed send only shows up
     * through the failure toast.
     */
    public void addAlarmList(final BaseFragment fragment, final AlarmData data) {
        if (data.id == -1) {
            if (mAlarms == null || mAlarms.size() == 0) {
                data.id = 1;
            } else {
                for (AlarmData alarm : mAlarms) {
                    data.id = Math.max(data.id, alarm.id + 1);
                }
            }
        }
        mAlarms.add(data);
        SendBT(fragment, 3, data);
    }

    @Override
    public void onStop() {
        mIsStop = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh on the first resume; it happens only when a stop came before.
        if (!mIsStop) {
            return;
        }
        mViewBraceletConnect.initBraceletConnect();
        mIsStop = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listeners here stops logic events from reaching this fragment's views after
        // it is destroyed.
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
        LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
        LogicMgr.Get(LogicFitnessRing.class).RemoveListener(mFitnessRingListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        // Each time the fragment becomes visible again, a fresh connection view replaces the old
        // one and re-runs the connection check, which in turn fires the bind callback and a
        // redraw.
        mViewBraceletConnect = new UIBraceletConnectState(mContext, this, mDeviceData.typeId);
        mViewBraceletConnectView.removeAllViews();
        mViewBraceletConnectView.addView(mViewBraceletConnect);
        mViewBraceletConnect.setCallBack(OnBraceletCallback);
        mViewBraceletConnect.initBraceletConnect();
    }

    private final LogicMine.Listener mMineListener = new LogicMine.Listener() {
        @Override
        public void OnBTLogin(int result) {
            // Each logic module's login event refreshes the connection only for its own device
            // type: 1 for LogicMine, 2 for LogicRunSpirit and 3 for LogicFitnessRing.
            if (mDeviceData.typeId == 1) {
                mViewBraceletConnect.initBraceletConnect();
            }
        }

        @Override
        public void UpdateHandRingSetting(int result, String id) {
            // A setting update result triggers no action in this fragment.
            if (result == 0) {
            }
        }
    };

    private final LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener() {
        @Override
        public void OnBTLogin(int result) {
            if (mDeviceData.typeId == 2) {
                mViewBraceletConnect.initBraceletConnect();
            }
        }
    };

    private final LogicFitnessRing.Listener mFitnessRingListener = new LogicFitnessRing.Listener() {
        @Override
        public void OnBTLogin(int result) {
            if (mDeviceData.typeId == 3) {
                mViewBraceletConnect.initBraceletConnect();
            }
        }
    };
}
