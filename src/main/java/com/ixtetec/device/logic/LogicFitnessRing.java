/*
 * Drives a paired fitness ring through binding, reading its identity fields one at a time, reading
 * battery power, pulling sport data and running a firmware update. Replies from the BTFR*
 * singletons arrive through the listeners registered in Init. A successful bind starts the
 * device-info chain, whose last step requests power, which can in turn trigger a version check.
 * Sport-data and sync-end replies are queued to a background thread that parses them in arrival
 * order and, once the queue drains after a sync end, posts completion work to the main thread.
 * Flags such as mIsBTLogin, mIsSyncSportData and mDeviceStep are shared by all these callbacks and
 * the worker.
 */
package com.ixtetec.device.logic;

import android.os.Handler;
import android.os.Looper;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.fitnessring.BTFRBind;
import com.ixtetec.bluetooth.fitnessring.BTFRDeviceInfo;
import com.ixtetec.bluetooth.fitnessring.BTFRDeviceUpdate;
import com.ixtetec.bluetooth.fitnessring.BTFRSetting;
import com.ixtetec.bluetooth.fitnessring.BTFRSport;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;
import com.ixtetec.bluetooth.proto.DeviceUpdateProto;
import com.ixtetec.bluetooth.proto.SettingProto;
import com.ixtetec.bluetooth.proto.SportProto;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class LogicFitnessRing extends LogicBase{
    private static final String TAG = LogicFitnessRing.class.getSimpleName();
    public static final String SP_NAME = LogicFitnessRing.class.getName();

    /**
     * Static, so a second instance's Init interrupts and replaces the worker started by an earlier
     * one instead of running two parsers.
     */
    private static Thread PARSE_THREAD = null;

    /**
     * Keyed by name; callbacks always iterate a copy, so a listener may add or remove listeners
     * from inside a callback.
     */
    private final Map<String, Listener> mListeners = new HashMap<>();
    public static abstract class Listener {
        public void OnBTLogin(int result) { }
        public void OnGetPower(int power) { }
        public void BeginSyncData() { }
        public void EndSyncData() { }

        public void GetStepRet(int ret, String date, long step) { }
        public void GetStepBriefRet(int ret, String date, Map<Long, Boolean> briefs) { }
        public void UpdateStepRet(int ret, String date, long step) { }
    }
    public void AddListener(Listener listener, String name) {
        // A repeated name or listener is only logged; the put still runs, so the same name
        // replaces the earlier listener.
        if (mListeners.containsKey(name) || mListeners.containsValue(listener)){
            LogUtil.w(TAG, "Login Listener repeat:"+name);
        }
        mListeners.put(name, listener);
    }
    /**
     * Compares by identity and keeps scanning, so every name registered for this listener is
     * dropped.
     */
    public void RemoveListener(Listener listener) {
        for (Iterator<Map.Entry<String, Listener>> iter = mListeners.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, Listener> item = iter.next();
            if (item.getValue() == listener)
                iter.remove();
        }
    }

    /**
     * mLastDevConnectTime is set on the first login only and never reset here.
     */
    private long mLastSyncTime = 0, mLastDevConnectTime = 0;

    /**
     * mDeviceStep is the next device-info field to request (1 to 7, 0 meaning idle);
     * mDeviceStepRetry counts timeouts on that field.
     */
    private int mDeviceStep = 0, mDeviceStepRetry = 0;
    private boolean mIsSyncSportData = false, mIsUserSyncSportData = false, mIsBTLogin = false, mIsUpdateFitnessRing = false;
    public void SetIsSyncSportData(boolean isSync) { mIsSyncSportData = isSync; }
    public boolean IsSyncSportData() { return mIsSyncSportData; }
    public void SetIsUserSyncSportData(boolean isUser) { mIsUserSyncSportData = isUser; }
    public boolean IsUserSyncSportData() { return mIsUserSyncSportData; }
    public boolean GetIsBTLogin() { return mIsBTLogin; }
    public void SetDevLogin(boolean isLogin) {
        LogUtil.d(TAG, "SetDevLogin:"+isLogin);
        mIsBTLogin = isLogin;
        if(mIsBTLogin){
            if (mLastDevConnectTime == 0)
                mLastDevConnectTime = DateUtil.getCurServerDate();
        }else{
            // Losing the login also ends any sync in progress, so stale sync flags are not copied
            // into later queue items.
            mIsSyncSportData = false;
            mIsUserSyncSportData = false;
        }
    }
    public boolean IsBindDev(){
        final UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getFitnessRingUserInfo();
        return (devInfo != null && !devInfo.unBind);
    }

    public void SetIsUpdateFitnessRing(boolean isUpdate) { mIsUpdateFitnessRing = isUpdate; }

    public void SyncSportData(){
        // Throttles requests to one per 200000 getCurServerDate units; the stamp is taken before
        // sending, so a failed send still blocks the next try for that long.
        if (DateUtil.getCurServerDate() - mLastSyncTime < 200000)
            return;
        mLastSyncTime = DateUtil.getCurServerDate();

        BTFRSport.GetInstance().SendGetData(new BlueToothBase.Callback() {
            @Override
            public void back(int ret) {
                if (ret == 0)
                    mIsUserSyncSportData = true;
            }
        });
    }

    @Override
    public void Init() {
        // Created here rather than at the field, so mSyncTimeout stays null until Init has run; it
        // only reports a failure if the update is still at step 1 or 2 when it fires.
        mSyncTimeout = new Runnable() {
            public void run() {
                final int step = LogicMgr.Get(LogicMine.class).GetUpdateDevStep();
                if (step == LogicMine.UPDATE_STEP_SYNC || step == LogicMine.UPDATE_STEP_DFU)
                    LogicMgr.Get(LogicMine.class).updateFail(LogicMine.UPDATE_STATE_START_TIMEOUT, 0, 0);
            }
        };

        // The numeric arguments pick which device reply each handler below receives.
        BlueToothFitnessRing.GetInstance().AddListener(mBluetootheListener, getClass().getName());
        BTFRBind.GetInstance().SetListener(BindProto.KEYS.BIND_RET, OnBind);
        BTFRSetting.GetInstance().SetListener(SettingProto.KEYS.SET_TIME_REQUEST, OnSetTimeRequest);
        BTFRDeviceInfo.GetInstance().SetListener(DeviceInfoProto.KEYS.GET_DEVICE_INFO_RET, OnGetDeviceInfo);
        BTFRDeviceInfo.GetInstance().SetListener(DeviceInfoProto.KEYS.GET_POWER_RET, OnGetPower);
        BTFRDeviceUpdate.GetInstance().SetListener(DeviceUpdateProto.KEYS.UPDATE_RET, OnDeviceUpdateRet);
        BTFRSport.GetInstance().SetListener(SportProto.KEYS.BEGIN_SYNC_H, OnSyncDataBegin);
        BTFRSport.GetInstance().SetListener(SportProto.KEYS.END_SYNC_H, OnSyncDataEnd);
        BTFRSport.GetInstance().SetListener(SportProto.KEYS.SPORT_DATA_RET, OnSportDataRet);

        if (PARSE_THREAD != null) {
            try {
                PARSE_THREAD.interrupt();
                PARSE_THREAD = null;
            } catch (Exception e) {
                e.printStackTrace();
                PARSE_THREAD = null;
            } finally {
                PARSE_THREAD = null;
            }
        }
        PARSE_THREAD = new Thread() {
            public void run() {
                // result is never filled here, so result.isEmpty() is always true and the wait
                // depends on the queue and isFinished alone.
                final Map<String, Object> result = new HashMap<>();
                boolean isFinished = false;
                while (true) {
                    Map<String, Object> item = null;
                    synchronized (mQueueDeviceData) {
                        item = mQueueDeviceData.poll();
                        // Sleeps only when the queue is empty and no sync end is pending; after a
                        // SyncDataEnd it falls through with a null item and runs the completion
                        // branch once.
                        if (item == null && !isFinished && result.isEmpty()) {
                            try {
                                mQueueDeviceData.wait();
                            } catch (InterruptedException e) {
                                interrupt();
                                break;
                            }
                            continue;
                        }
                    }

                    if (item != null) {
                        final String queueDataType = (String) item.get("queueDataType");
                        // Both producer listeners always add these flags, captured when the reply
                        // arrived rather than when it is parsed here.
                        final boolean isSyncSportData = (boolean) item.get("isSyncSportData");
                        final boolean isUserSyncSportData = (boolean) item.get("isUserSyncSportData");
                        // Skips the 10 ms pause for untyped items.
                        if (queueDataType == null)
                            continue;
                        switch (queueDataType) {
                            case "SportDataRet":
                                LogicMgr.Get(LogicState.class).parseSportDataRet(item, 2, isSyncSportData, isUserSyncSportData);
                                break;
                            case "SyncDataEnd":
                                // Completion waits until every item queued before or after the end
                                // marker has been parsed, because it only runs on a null poll.
                                isFinished = true;
                                break;
                        }
                    } else {
                        // Reset first so the completion branch runs once per sync end; it then
                        // goes back to waiting.
                        isFinished = false;
                        // Posted to the main looper so StartUpdateDev, the state logic and
                        // listeners run on the same thread as the Bluetooth callbacks.
                        mHandler.post(new Runnable() {
                            public void run() {
                                StartUpdateDev(false);
                                LogicMgr.Get(LogicState.class).syncDataEnd();
                                for (Listener listener : (new HashMap<>(mListeners)).values()) {
                                    listener.EndSyncData();
                                }
                            }
                        });
                    }

                    // Pause between items; an interrupt here or during wait ends the worker.
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        interrupt();
                        break;
                    }
                }
            }
        };
        PARSE_THREAD.start();
    }

    @Override
    public void OnSaveState() {

    }

    @Override
    public void OnLoadState() {

    }

    private Runnable mSyncTimeout = null;

    @Override
    public void LoadStaticData() {

    }
    /**
     * Requests field mDeviceStep and arms a timeout: a normal reply advances mDeviceStep through
     * OnGetDeviceInfo and calls this again, so a retry fires only if the step is unchanged.
     */
    public void GetDeviceInfoFromDevice() {
        if (!IsBindDev())
            return;

        // Range guard ends the chain: step 0 after the last field, or 8 once retries run past
        // field 7.
        if (mDeviceStep < 1 || mDeviceStep > 7)
            return;
        // Captured so a late timeout can tell whether a reply already moved the chain on.
        final int tmpStep = mDeviceStep;
        BTFRDeviceInfo.GetInstance().SendGetDeviceInfo(mDeviceStep, new BlueToothBase.Callback() {
            @Override
            public void back(int ret) {
                if (ret == 0) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (tmpStep == mDeviceStep) {
                                // Post-increment: with retries at 0, 1 and 2 the same field is
                                // re-sent, and on the fourth timeout (3 > 2) the chain skips to
                                // the next field with the counter cleared.
                                if (mDeviceStepRetry++ > 2) {
                                    mDeviceStep ++;
                                    mDeviceStepRetry = 0;
                                }
                                GetDeviceInfoFromDevice();
                            }
                        }
                    }, 5000);
                }
                else {
                    // A failed send retries after 1 s with the same step check, counter and skip
                    // rule.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (tmpStep == mDeviceStep) {
                                if (mDeviceStepRetry++ > 2) {
                                    mDeviceStep ++;
                                    mDeviceStepRetry = 0;
                                }
                                GetDeviceInfoFromDevice();
                            }
                        }
                    }, 1000);
                }
            }
        });
    }
    public void initDeviceSetting(DeviceSettingData settingData) {
        BTFRSetting.GetInstance().SendSetUserProfile(
            settingData.userSex == 1,
            settingData.birthday,
            settingData.height,
            settingData.weight,
            null);
    }
    /**
     * An unbound ring is disconnected instead of logged in; success is reported later through
     * OnBind, and only a failed send is reported here as -1.
     */
    public void LoginDevice() {
        if (!IsBindDev()) {
            BlueToothFitnessRing.GetInstance().DisconnectDevice();
            return;
        }
        if (mIsBTLogin)
            return;
        final String userId = LogicMgr.Get(LogicMine.class).getUserId();
        // The bind key is the MD5 of the user id, so the same user always sends the same key.
        BTFRBind.GetInstance().SendBind(StringUtil.MD5(userId), new BlueToothBase.Callback() {
            public void back(int ret) {
                if (ret != 0) {
                    for (Listener listener : (new HashMap<>(mListeners)).values()) {
                        listener.OnBTLogin(-1);
                    }
                }
            }
        });
    }
    /**
     * isBegin true starts an update at step 1 by first syncing sport data; false is called after
     * each sync ends and moves to step 2 by sending the firmware update. Both arm mSyncTimeout for
     * 30000 ms.
     */
    public void StartUpdateDev(boolean isBegin) {
        final LogicMine logicMine = LogicMgr.Get(LogicMine.class);
        final UserDeviceInfo devInfo = logicMine.GetCurUpdateDeviceInfo();
        // Returns unless the device being updated has devType 3.
        if (devInfo == null || devInfo.devType != 3)
            return;
        logicMine.SetIsUpdateDev(true);
        if (isBegin) {
            final int step = logicMine.GetUpdateDevStep();
            // Only starts from step 0, so a repeated start during an update does nothing.
            if (step != LogicMine.UPDATE_STEP_NONE)
                return;
            logicMine.SetUpdateDevStep(LogicMine.UPDATE_STEP_SYNC);
            // When a sync is already running, no request or timeout is added; its end will call
            // this with false.
            if (!mIsSyncSportData) {
                BTFRSport.GetInstance().SendGetData(new BlueToothBase.Callback() {
                    @Override
                    public void back(int ret) {
                        if (ret != 0) {
                            logicMine.updateFail(LogicMine.UPDATE_STATE_START_TIMEOUT, 0, 0);
                        } else {
                            mIsUserSyncSportData = true;
                        }
                    }
                });
                mHandler.postDelayed(mSyncTimeout, 30000);
            }
            logicMine.updateStateChange(1);
        } else {
            // Cancels the step-1 timeout before arming the step-2 one, so only one is ever
            // pending.
            mHandler.removeCallbacks(mSyncTimeout);
            logicMine.SetUpdateDevStep(LogicMine.UPDATE_STEP_DFU);
            mHandler.postDelayed(mSyncTimeout, 30000);
            BTFRDeviceUpdate.GetInstance().SendUpdate(new BlueToothBase.Callback() {
                @Override
                public void back(int ret) {
                    if (ret != 0) {
                        logicMine.updateFail(LogicMine.UPDATE_STATE_START_TIMEOUT, 0, 0);
                        // The update already failed, so the pending timeout is dropped to avoid a
                        // second failure report.
                        mHandler.removeCallbacks(mSyncTimeout);
                    }
                }
            });
        }
    }
    private final BlueToothBase.Listener mBluetootheListener = new BlueToothBase.Listener() {
        public void OnBluetoothEnable(boolean enable) {
            if (enable && IsBindDev()) {
                LoginDevice();
            } else if (!enable) {
                SetDevLogin(false);
            }
        }

        public void OnFindDevice(BlueToothBase.LeDeviceInfo deviceInfo) {

        }

        // Every connect result clears the login; only OnBind sets it again.
        public void OnConnectComplete(int result) {
            SetDevLogin(false);
        }

        public void OnDisconnect() {
            SetDevLogin(false);
            LogicMgr.Get(LogicMine.class).updateDisconnect();
        }
    };
    private final BTBase.Listener OnBind = new BTBase.Listener() {
        public void OnListen(Map<String, Object> result) {
            int ret = result.get("ret") == null ? -1 : (int)result.get("ret");
            if (ret == 0) {
                // Not bound yet means a first bind: the version check is suppressed for this
                // session and all seven fields are read from step 1. A known ring starts at step 4
                // and syncs sport data.
                if (!IsBindDev()) {
                    SetIsUpdateFitnessRing(true);
                    LogicMgr.Get(LogicMine.class).OnBindDevice();
                    mDeviceStep = 1;
                } else {
                    mDeviceStep = 4;
                    SyncSportData();
                }
                mDeviceStepRetry = 0;
                GetDeviceInfoFromDevice();
                // Login is set after the info chain starts, so SetDevLogin records the connect
                // time on success only.
                SetDevLogin(true);
            } else {
                BlueToothFitnessRing.GetInstance().DisconnectDevice();
            }

            // Listeners get the raw result, 0 or the failure value, in both branches.
            for (Listener listener : (new HashMap<>(mListeners)).values()) {
                listener.OnBTLogin(ret);
            }
        }
    };
    private final BTBase.Listener OnSetTimeRequest = new BTBase.Listener() {
        public void OnListen(Map<String, Object> result) {
            BTFRSetting.GetInstance().SendSetTime(DateUtil.getCurServerDate(), null);
        }
    };
    private final BTBase.Listener OnGetDeviceInfo = new BTBase.Listener() {
        public void OnListen(Map<String, Object> result) {
            final UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getFitnessRingUserInfo();
            if (devInfo == null || devInfo.unBind)
                return;
            // Each id stores one field and requests the next; ids 1 to 3 lead to 4, which ends the
            // chain when swId is already known and otherwise continues through 5, 6 and 7.
            final int id = (int)result.get("id");
            byte[] content = (byte[])result.get("content");
            if (content == null || content.length <= 0) {
                return;
            }

            // Decoded with the platform default charset.
            final String value = new String(content);
            if (id == 1) {
                devInfo.devName = value;
                mDeviceStep = 2;
                GetDeviceInfoFromDevice();
            }
            else if (id == 2) {
                devInfo.mfName = value;
                mDeviceStep = 3;
                GetDeviceInfoFromDevice();
            }
            else if (id == 3) {
                devInfo.devNo = value;
                mDeviceStep = 4;
                GetDeviceInfoFromDevice();
            }
            else if (id == 4) {
                devInfo.swRev = value;
                if (devInfo.swId.equals("")) {
                    mDeviceStep = 5;
                    GetDeviceInfoFromDevice();
                } else {
                    // Step 0 makes any pending timeout stop at the range check.
                    mDeviceStep = 0;
                    BTFRDeviceInfo.GetInstance().SendGetPower(null);
                }
            }
            else if (id == 5) {
                devInfo.moduleNum = value;
                mDeviceStep = 6;
                GetDeviceInfoFromDevice();
            }
            else if (id == 6) {
                devInfo.sn = value;
                mDeviceStep = 7;
                GetDeviceInfoFromDevice();
            }
            else if (id == 7) {
                devInfo.swId = value;
                mDeviceStep = 0;
                BTFRDeviceInfo.GetInstance().SendGetPower(null);
            }

            // Runs for every received field, including ids outside 1 to 7, sending the bind record
            // again with what is known so far.
            mDeviceStepRetry = 0;
            LogicMgr.Get(LogicMine.class).sendUpdateBindDevice(null);
        }
    };
    private final BTBase.Listener OnGetPower = new BTBase.Listener() {
        public void OnListen(Map<String, Object> result) {
            final LogicMine logicMine = LogicMgr.Get(LogicMine.class);
            final UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getFitnessRingUserInfo();
            if (devInfo == null || devInfo.unBind)
                return;
            devInfo.power = (int)result.get("power");
            // The version check runs once per instance: the flag is set inside the delayed task,
            // and a first bind sets it earlier so the check is skipped.
            if (!mIsUpdateFitnessRing) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mIsUpdateFitnessRing = true;
                        logicMine.sendGetDeviceVersion(devInfo.swId);
                    }
                }, 2000);
            }
            for (Listener listener : (new HashMap<>(mListeners)).values()) {
                listener.OnGetPower(devInfo.power);
            }
        }
    };
    private final BTBase.Listener OnDeviceUpdateRet = new BTBase.Listener() {
        public void OnListen(Map<String, Object> result) {
            final LogicMine logicMine = LogicMgr.Get(LogicMine.class);
            final int step = logicMine.GetUpdateDevStep();
            // Results are ignored unless the update is at step 2, so a late reply after a failure
            // or timeout has no effect.
            if (step != LogicMine.UPDATE_STEP_DFU)
                return;
            int code = (Integer)result.get("code");

            int errDesc = (int)result.get("err");
            // Any result ends the wait, so the timeout cannot report a second outcome.
            mHandler.removeCallbacks(mSyncTimeout);
            if (code == 0) {
                logicMine.StartResetDev();
            } else if (code == 1) {
                logicMine.updateFail(LogicMine.UPDATE_STATE_POWER_LOW, 0, 0);
            } else {
                logicMine.updateFail(LogicMine.UPDATE_STATE_START_TIMEOUT, 0, 0);
            }
        }
    };
    private final BTBase.Listener OnSyncDataBegin = new BTBase.Listener() {
        public void OnListen(Map<String, Object> result) {
            mIsSyncSportData = true;
            for (Listener listener : (new HashMap<>(mListeners)).values()) {
                listener.BeginSyncData();
            }
        }
    };
    private final BTBase.Listener OnSyncDataEnd = new BTBase.Listener() {
        public void OnListen(Map<String, Object> result) {
            // Cleared before being copied into the item, so the end marker always carries false
            // for both flags.
            mIsSyncSportData = false;
            mIsUserSyncSportData = false;
            result.put("queueDataType", "SyncDataEnd");
            result.put("isSyncSportData", mIsSyncSportData);
            result.put("isUserSyncSportData", mIsUserSyncSportData);

            synchronized (mQueueDeviceData) {
                mQueueDeviceData.add(result);
                mQueueDeviceData.notifyAll();
            }
        }
    };
    private final BTBase.Listener OnSportDataRet = new BTBase.Listener() {
        public void OnListen(Map<String, Object> result) {
            result.put("queueDataType", "SportDataRet");
            // Copies the flags at arrival so parsing later on the worker sees the sync state this
            // data belonged to.
            result.put("isSyncSportData", mIsSyncSportData);
            result.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueDeviceData) {
                mQueueDeviceData.add(result);
                mQueueDeviceData.notifyAll();
            }
        }
    };

    /**
     * Bound to the main looper; every delayed retry, timeout and completion runs there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared with the worker thread; every access and the wait and notify calls are made while
     * holding its lock.
     */
    private final Queue<Map<String, Object>> mQueueDeviceData = new LinkedList<>();
}
