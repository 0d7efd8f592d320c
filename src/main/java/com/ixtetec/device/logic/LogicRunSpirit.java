/*
 * Connects a Bluetooth device, driven through the BTRS classes, with the server and with UI
 * listeners. It binds and logs in to the device, reads its info fields one step at a time, relays
 * live gait and control events, and drives the device update steps kept in LogicMine. Synced gait
 * records arrive on Bluetooth callbacks and are queued in mQueueDeviceData. A background thread
 * parses them into buffers, and the main thread merges them into mStepAttitudeDataLocal. When a
 * sync ends, local records are uploaded one at a time, and each server reply removes the uploaded
 * record and starts the next. Server records and briefs are cached in descending-key TreeMaps and
 * saved as JSON files named by an MD5 of the class name plus a field suffix; Init must run first,
 * since it registers every device handler and starts the parse thread.
 */
package com.ixtetec.device.logic;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;
import com.ixtetec.bluetooth.proto.DeviceUpdateProto;
import com.ixtetec.bluetooth.proto.SettingProto;
import com.ixtetec.bluetooth.proto.SportProto;
import com.ixtetec.bluetooth.runspirit.BTRSBind;
import com.ixtetec.bluetooth.runspirit.BTRSDeviceInfo;
import com.ixtetec.bluetooth.runspirit.BTRSDeviceUpdate;
import com.ixtetec.bluetooth.runspirit.BTRSSetting;
import com.ixtetec.bluetooth.runspirit.BTRSSport;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.logic.data.StepAttitudeData;
import com.ixtetec.device.logic.data.StepAttitudeDataBrief;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.device.net.NetDeviceState;
import com.ixtetec.framework.base.BaseNet;
import com.ixtetec.framework.utils.CollectionUtil;
import com.ixtetec.framework.utils.ContextUtil;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.FileUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogicRunSpirit extends LogicBase
{
    private static final String TAG = LogicRunSpirit.class.getSimpleName();
    public static final String SP_NAME = LogicRunSpirit.class.getName();

    /**
     * Listeners keyed by a string the caller chooses. One instance may sit under several keys, and
     * every dispatch in this class iterates a copy of this map.
     */
    private final Map<String, Listener> mListeners = new HashMap<>();
    /**
     * A repeated key or an already registered instance only logs a warning. put then replaces the
     * old listener for that key, while an instance added under a second key stays under both and
     * is called twice per event.
     */
    public void AddListener(Listener listener, String key)
    {
        if (mListeners.containsKey(key) || mListeners.containsValue(listener))
            LogUtil.w(TAG, "Login Listener repeat:" + key);
        mListeners.put(key,  listener);
    }
    public void RemoveListener(Listener listener)
    {
        // Removes every key whose value is this exact instance (compared by identity, not equals).
        // The iterator's remove is used so entries can be dropped while walking the map.
        Iterator<Map.Entry<String, Listener>> it = mListeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Listener> entry = it.next();
            if (entry.getValue() == listener) {
                it.remove();
            }
        }
    }
    /**
     * Every callback has an empty body, so subclasses override only the events they need. In the
     * dispatches below, ret is 0 on success and -1 on failure, and the Map arguments hold the ids
     * that were received.
     */
    public abstract static class Listener
    {
        public void OnBTLogin(int ret) {}
        public void OnGetPower(int power) {}
        public void BeginSyncData(){}
        public void EndSyncData(){}
        public void GetStepAttitudeData(int ret, String msg, long id){}
        public void GetStepAttitudeDataBriefRet(int ret, String msg, Map<Long, Boolean> ids){}
        public void GetStepRet(int ret, String msg, long date){}
        public void GetStepBriefRet(int ret, String msg, Map<Long, Boolean> dates){}
        public void UpdateStepRet(int ret, String msg, long date){}
        public void UpdateStepAttitudeData(int ret, String msg, long id){}

        public void OnSportGaitRun(StepAttitudeData.Data sd){}
        public void OnSportCtrl(boolean ctrl){}
    }

    /**
     * Reverses natural Long order, so every TreeMap built with it iterates from the largest key
     * down. The 50-entry cap in the save methods and the choice of first entry in
     * UploadRunSpiritData both depend on this order.
     */
    private final Comparator<Long> mDataComparator = new Comparator<Long>() {
        @Override
        public int compare(Long o1, Long o2) {
            return o2.compareTo(o1);
        }
    };
    /**
     * Server time of the last SyncSportData request, used only for its throttle.
     */
    private long mLastSyncTime = 0;
    /**
     * Written only while still 0, so it keeps the first connect time and is never reset here.
     */
    private long mLastDevConnectTime = 0;
    /**
     * Index of the next device-info field to request, 1 through 7. Any value outside that range,
     * including the 0 set when reading finishes, makes GetDeviceInfoFromDevice do nothing.
     */
    private int mDeviceStep = 0;
    /**
     * Consecutive retries of the current mDeviceStep. It is reset whenever a step advances or a
     * field arrives.
     */
    private int mDeviceStepRetry = 0;

    private boolean mIsBTLogin = false;
    public boolean GetIsBTLogin(){return mIsBTLogin;}
    private boolean mIsUserSyncSportData = false;
    public void SetIsUserSyncSportData(boolean b){mIsUserSyncSportData = b;}
    public boolean IsUserSyncSportData(){return mIsUserSyncSportData;}
    /**
     * True between the device's sync-begin and sync-end events. StartUpdateDev skips its own data
     * request while this is set.
     */
    private boolean mIsSyncSportData = false;
    public void SetIsSyncSportData(boolean b){mIsSyncSportData = b;}
    public boolean IsSyncSportData(){return mIsSyncSportData;}
    /**
     * Gates the delayed version check in OnGetPower: while it is false, each power reply schedules
     * a check.
     */
    private boolean mIsUpdateRunSpirit = false;

    /**
     * Built in Init. It fails a pending update if the update step is still 1 or 2 when it fires.
     */
    private Runnable mSyncTimeout = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void setDevLogin(boolean isLogin)
    {
        LogUtil.d(TAG, "setDevLogin:"+isLogin);
        mIsBTLogin = isLogin;
        if (mIsBTLogin) {
            // Only the first login records the time; later logins keep the earlier value.
            if (mLastDevConnectTime == 0) {
                mLastDevConnectTime = DateUtil.getCurServerDate();
            }
        } else {
            ((NotificationManager) ContextUtil.get().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10000);
            mIsSyncSportData = false;
            mIsUserSyncSportData = false;
        }
    }
    /**
     * Bound means LogicMine holds info for this device and its unBind flag is false. A null info
     * counts as unbound.
     */
    public boolean IsBindDev()
    {
        LogicMine logicMine = LogicMgr.Get(LogicMine.class);
        UserDeviceInfo userInfo = logicMine.getRunSpiritUserInfo();
        if (userInfo != null && !userInfo.unBind)
            return true;
        return false;
    }
    public void SetIsUpdateRunSpirit(boolean b){mIsUpdateRunSpirit = b;}

    /**
     * Server records keyed by dataId.
     */
    private final Map<Long, StepAttitudeData> mStepAttitudeData = new TreeMap<>(mDataComparator);
    /**
     * Records parsed from the device and not yet uploaded, keyed by the date value that
     * parseStepAttitudeRet sets.
     */
    private final Map<Long, StepAttitudeData> mStepAttitudeDataLocal = new TreeMap<>(mDataComparator);
    private final Map<Long, StepAttitudeDataBrief> mStepAttitudeDataBrief = new TreeMap<>(mDataComparator);
    /**
     * Ids with a brief request in flight. An id is set before sending and cleared in
     * OnGetStepAttitudeDataBrief whatever the outcome, so each id is requested at most once at a
     * time.
     */
    private final Map<Long, Boolean> mStepAttitudeDataBriefRequest = new HashMap<>();
    /**
     * An id of -1 only logs a stack trace and returns null. Negative ids read the local map. Other
     * ids read the server cache, and a miss sends a fetch and returns null; the record arrives
     * later through OnGetStepAttitudeData and the listeners' GetStepAttitudeData.
     */
    public final StepAttitudeData GetStepAttitudeData(long id)
    {
        StepAttitudeData data = null;
        if (id == -1) {
            LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
        } else if (id < 0) {
            data = mStepAttitudeDataLocal.get(id);
        }  else {
            data = mStepAttitudeData.get(id);
            if (data == null) {
                SendGetStepAttitudeData(id);
            }
        }
        return data;
    }
    /**
     * Returns the live map, so callers see later changes and anything they change goes into the
     * cache itself.
     */
    public final Map<Long, StepAttitudeData> GetAllStepAttitudeData(){return mStepAttitudeData;}
    /**
     * Writes at most 50 entries. With the descending comparator these are the 50 largest dataIds,
     * so smaller ones are left out of the file while staying in memory until the next load.
     */
    public void SaveStepAttitudeData()
    {
        Map<String, Object> map = new HashMap<>();
        Iterator<Map.Entry<Long, StepAttitudeData>> it = mStepAttitudeData.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Long, StepAttitudeData> item = it.next();
            map.put(String.valueOf(item.getKey()), item.getValue().ToMap());
            if (map.size() >= 50)
                break;
        }
        FileUtil.writeToFile(ContextUtil.get(), "td_device",
                StringUtil.MD5(this.getClass().getName() + "$mStepAttitudeData"),
                new JSONObject(map).toString());
    }
    /**
     * Unlike the other two save methods, this writes every entry with no cap.
     */
    public void SaveStepAttitudeDataLocal()
    {
        Map<String, Object> map = new HashMap<>();
        Iterator<Map.Entry<Long, StepAttitudeData>> it = mStepAttitudeDataLocal.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Long, StepAttitudeData> item = it.next();
            map.put(String.valueOf(item.getKey()), item.getValue().ToMap());
        }
        FileUtil.writeToFile(ContextUtil.get(), "td_device",
                StringUtil.MD5(this.getClass().getName() + "$mStepAttitudeDataLocal"),
                new JSONObject(map).toString());
    }

    /**
     * Only non-negative ids are looked up. For those, a miss sends a single-id request unless one
     * is already pending, and null is returned until OnGetStepAttitudeDataBrief fills the cache.
     */
    public final StepAttitudeDataBrief GetStepAttitudeDataBrief(long id)
    {
        StepAttitudeDataBrief data = null;
        if (id == -1) {
        } else if (id < 0) {
        } else {
            data = mStepAttitudeDataBrief.get(id);
            if (data == null && !mStepAttitudeDataBriefRequest.containsKey(id)) {
                mStepAttitudeDataBriefRequest.put(id, true);
                ArrayList<Long> ids = new ArrayList<>();
                ids.add(id);
                SendGetStepAttitudeDataBrief(ids, CollectionUtil.map("ids", ids));
            }
        }
        return data;
    }
    public final Map<Long, StepAttitudeDataBrief> GetAllStepAttitudeDataBrief(){return mStepAttitudeDataBrief;}
    /**
     * Filters the caller's list in place and sends one request for what is left. Example: for ids
     * [5, 7, 9] with 7 cached, 7 is removed, 5 and 9 are marked pending, and [5, 9] is sent.
     */
    public void RequestStepAttitudeDataBrief(ArrayList<Long> ids)
    {
        Long id;
        int size = ids.size();
        // Walks backwards so that removing index i does not shift the entries not yet visited.
        for (int i = size-1; i >= 0; i--)
        {
            id = ids.get(i);
            if (id == -1)
                LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
            else if (mStepAttitudeDataBrief.containsKey(id) || mStepAttitudeDataBriefRequest.containsKey(id))
                ids.remove(i);
            else
                mStepAttitudeDataBriefRequest.put(id, true);
        }
        if (ids.size() > 0) {
            SendGetStepAttitudeDataBrief(ids, CollectionUtil.map("ids", ids));
        }
    }
    public void SaveStepAttitudeDataBrief()
    {
        Map<String, Object> map = new HashMap<>();
        Iterator<Map.Entry<Long, StepAttitudeDataBrief>> it = mStepAttitudeDataBrief.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Long, StepAttitudeDataBrief> item = it.next();
            map.put(String.valueOf(item.getKey()), item.getValue().ToMap());
            if (map.size() >= 50)
                break;
        }
        FileUtil.writeToFile(ContextUtil.get(), "td_device",
                StringUtil.MD5(this.getClass().getName() + "$mStepAttitudeDataBrief"),
                new JSONObject(map).toString());
    }

    /**
     * Asks the server for one record. The reply is handled by OnGetStepAttitudeData, which caches
     * it and notifies listeners.
     */
    public void SendGetStepAttitudeData(long id)
    {
        Map<String, Object> body = new HashMap<>();
        body.put("dataId", id);

        NetDeviceState.sendGetStepAttitudeData(body, OnGetStepAttitudeData, null);
    }
    /**
     * resultData comes back to OnGetStepAttitudeDataBrief as its inMap, and its "ids" entry is how
     * the reply clears the pending flags. Nothing is sent when LogicMine has no current device.
     */
    public void SendGetStepAttitudeDataBrief(List<Long> ids, Map<String, Object> resultData)
    {
        LogicMine logicMine = LogicMgr.Get(LogicMine.class);
        UserDeviceInfo userDeviceInfo = logicMine.getCurUserDeviceInfo();
        if (userDeviceInfo == null) {
            for (Long id : ids)
                mStepAttitudeDataBriefRequest.remove(id);
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("id", ids);
        body.put("devId", userDeviceInfo.devId);
        NetDeviceState.sendGetStepAttitudeBrief(body, OnGetStepAttitudeDataBrief, resultData);
    }
    /**
     * Builds the upload body from the brief's map, adds the full record, its isEnd flag, the day
     * string and the current device's ids, and sends it. The reply goes to
     * OnUpdateStepAttitudeData together with resultData.
     */
    public void SendUpdateStepAttitude(StepAttitudeData sd, StepAttitudeDataBrief sdb, String date, Map<String, Object> resultData)
    {
        LogicMine logicMine = LogicMgr.Get(LogicMine.class);
        UserDeviceInfo userDeviceInfo = logicMine.getCurUserDeviceInfo();
        if (userDeviceInfo == null)
            return;

        // A null or empty date drops the local record keyed by sdb.dataId without contacting the
        // server.
        if (date == null || "".equals(date))
        {
            mStepAttitudeDataLocal.remove(Long.valueOf(sdb.dataId));
            return;
        }

        Map<String, Object> body = sdb.ToMap();
        // A negative brief id is left out of the body.
        if (sdb.id < 0 && body.containsKey("id"))
            body.remove("id");
        body.put("stepAttitudeDatas", sd.ToMap());
        body.put("isEnd", sd.isEnd);
        body.put("date", date);
        body.put("devId", userDeviceInfo.devId);
        body.put("devBT", userDeviceInfo.devBT);
        NetDeviceState.sendUpdateStepAttitude(body, OnUpdateStepAttitudeData, resultData);
    }

    public void SyncSportData()
    {
        // Throttle: a call within 200000 of the last request, in getCurServerDate units (divided
        // by 1000 elsewhere to get seconds), does nothing.
        if (DateUtil.getCurServerDate() - mLastSyncTime < 200000)
            return;
        // Stamped before the request, so a failed request still counts against the throttle.
        mLastSyncTime = DateUtil.getCurServerDate();

        BTRSSport.GetInstance().SendGetData(new BlueToothBase.Callback() {
            @Override
            public void back(int err) {
                // A successful send marks the sync as user-started. That flag is stamped into each
                // record queued until the sync-end event clears it.
                if (err == 0) {
                    LogicRunSpirit.this.mIsUserSyncSportData = true;
                }
            }
        });
    }

    @Override
    public void Init() {
        // Fires 30000 ms after StartUpdateDev posts it. It reports a failure only while the update
        // is still waiting for sync (step 1) or for the device's update reply (step 2).
        mSyncTimeout = new Runnable() {
            @Override
            public void run() {
                LogicMine logicMine = LogicMgr.Get(LogicMine.class);
                int step = logicMine.GetUpdateDevStep();
                if (step == LogicMine.UPDATE_STEP_SYNC || step == LogicMine.UPDATE_STEP_DFU) {
                    logicMine.updateFail(LogicMine.UPDATE_STATE_START_TIMEOUT, 0, 0);
                }
            }
        };

        // Wires this object's handlers to the Bluetooth singletons. The numeric first argument
        // picks the event, as each BTRS class defines it.
        BlueToothRunSprite.GetInstance().AddListener(mBlueToothListener, this.getClass().getName());
        BTRSBind.GetInstance().SetListener(BindProto.KEYS.BIND_RET, OnBind);
        BTRSSetting.GetInstance().SetListener(SettingProto.KEYS.SET_TIME_REQUEST, OnSetTimeRequest);
        BTRSDeviceInfo.GetInstance().SetListener(DeviceInfoProto.KEYS.GET_DEVICE_INFO_RET, OnGetDeviceInfo);
        BTRSDeviceInfo.GetInstance().SetListener(DeviceInfoProto.KEYS.GET_POWER_RET, OnGetPower);
        BTRSDeviceUpdate.GetInstance().SetListener(DeviceUpdateProto.KEYS.UPDATE_RET, OnDeviceUpdateRet);
        BTRSSport.GetInstance().SetListener(SportProto.KEYS.BEGIN_SYNC_H, OnSyncDataBegin);
        BTRSSport.GetInstance().SetListener(SportProto.KEYS.END_SYNC_H, OnSyncDataEnd);
        BTRSSport.GetInstance().SetListener(SportProto.KEYS.SPORT_DATA_RET, OnSportDataRet);
        BTRSSport.GetInstance().SetListener(SportProto.KEYS.SPORT_GAIT_RUN, OnSportGaitRun);
        BTRSSport.GetInstance().SetListener(SportProto.KEYS.SPORT_GAIT_RET, OnSportGaitRet);
        BTRSSport.GetInstance().SetListener(SportProto.KEYS.SPORT_CTRL, OnSportCtrl);

        // PARSE_THREAD is static, so a repeated Init interrupts the earlier thread before starting
        // a new one; the old thread returns at its next wait or sleep.
        if (PARSE_THREAD != null) {
            try {
                PARSE_THREAD.interrupt();
                PARSE_THREAD = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                PARSE_THREAD = null;
            } finally {
                PARSE_THREAD = null;
            }
        }
        // Parses queued device data off the main thread; results are handed back through mHandle.
        PARSE_THREAD = new Thread()
        {
            @Override
            public void run()
            {
                // syncEnd holds a sync-end event until the queue and buffers are drained.
                // step_data buffers parsed records by key, and only this thread touches it.
                boolean syncEnd = false;
                Map<String, Object> data = null;
                Map<Long, StepAttitudeData> step_data = new HashMap<>();

                while (true)
                {
                    synchronized (mQueueDeviceData)
                    {
                        data = mQueueDeviceData.poll();
                        // Blocks only when there is nothing at all to do. The producers' notifyAll
                        // wakes it, and continue re-polls under the lock.
                        if (data == null && !syncEnd && step_data.isEmpty()) {
                            try {
                                mQueueDeviceData.wait();
                            } catch (InterruptedException e) {
                                interrupt();
                                return;
                            }
                            continue;
                        }
                    }

                    if (data != null) {
                        final String dataType = (String) data.get("queueDataType");
                        // These flags are the values stamped when the item was queued, not the
                        // current fields, which may have changed since then.
                        final boolean isSyncSportData = (boolean) data.get("isSyncSportData");
                        final boolean isUserSyncSportData = (boolean) data.get("isUserSyncSportData");
                        if (dataType == null)
                            continue;
                        switch (dataType)
                        {
                            // Marks the end but keeps going, so items queued after it and the
                            // buffered records are handled before the end work runs.
                            case "SyncDataEnd":
                                syncEnd = true;
                                break;
                            case "SportGaitRet":
                                // Adds to step_data rather than the shared maps. The merge happens
                                // on the main thread once the queue is empty.
                                parseStepAttitudeRet(data, isSyncSportData, isUserSyncSportData, step_data);
                                break;
                            case "SportDataRet":
                                LogicMgr.Get(LogicState.class).parseSportDataRet(data, 2, isSyncSportData, isUserSyncSportData);
                                break;
                        }
                    } else if (!step_data.isEmpty()) {
                        final StepAttitudeData stepData = step_data.remove(step_data.keySet().iterator().next());
                        mHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Merges by key. An existing local record takes the new isEnd
                                // value and gets the new data appended; otherwise the buffered
                                // record is stored as it is.
                                StepAttitudeData data = mStepAttitudeDataLocal.get(stepData.date);
                                if (data != null) {
                                    data.isEnd = stepData.isEnd;
                                    for (StepAttitudeData.Data d : stepData.GetDatas())
                                    {
                                        data.AddData(d);
                                    }
                                } else {
                                    mStepAttitudeDataLocal.put(stepData.date, stepData);
                                }
                                // Saves the whole local map after each merge, so parsed records
                                // survive a restart before upload.
                                SaveStepAttitudeDataLocal();
                            }
                        });
                    } else {
                        syncEnd = false;
                        mHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Uploads local records first, then moves a pending device update
                                // to its next step, then tells LogicState and the listeners that
                                // the sync is over.
                                LogicRunSpirit.this.UploadRunSpiritData();
                                StartUpdateDev(false);
                                LogicMgr.Get(LogicState.class).syncDataEnd();
                                // Iterates a copy, so a listener may add or remove listeners
                                // inside its callback without breaking this loop.
                                Map<String, Listener> listenerMap = new HashMap<>(mListeners);
                                Iterator<Listener> listeneriter = listenerMap.values().iterator();
                                while (listeneriter.hasNext())
                                {
                                    Listener listener = listeneriter.next();
                                    listener.EndSyncData();
                                }
                            }
                        });
                    }

                    try {
                        // A 10 ms pause between passes.
                        sleep(10);
                    } catch (InterruptedException e) {
                        interrupt();
                        return;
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
        // Loads the three JSON caches written by the save methods; nothing is restored from other
        // state.
        LoadStaticData();
    }

    @Override
    public void LoadStaticData() {
        String json = FileUtil.readFileToString(ContextUtil.get(), "td_device",
                StringUtil.MD5(this.getClass().getName() + "$mStepAttitudeData"));
        // A missing file leaves the map as it was. The map is cleared only after the text parses
        // as a JSON object, and entries whose value is not an object are skipped.
        if (json != null)
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> it = obj.keys();
            mStepAttitudeData.clear();
            String key;
            while (it.hasNext())
            {
                key = it.next();
                JSONObject data = obj.optJSONObject(key);
                if (data == null)
                    continue;
                mStepAttitudeData.put(Long.valueOf(key), new StepAttitudeData(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        json = FileUtil.readFileToString(ContextUtil.get(), "td_device",
                StringUtil.MD5(this.getClass().getName() + "$mStepAttitudeDataLocal"));
        if (json != null)
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> it = obj.keys();
            mStepAttitudeDataLocal.clear();
            String key;
            while (it.hasNext())
            {
                key = it.next();
                JSONObject data = obj.optJSONObject(key);
                if (data == null)
                    continue;
                mStepAttitudeDataLocal.put(Long.valueOf(key), new StepAttitudeData(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        json = FileUtil.readFileToString(ContextUtil.get(), "td_device",
                StringUtil.MD5(this.getClass().getName() + "$mStepAttitudeDataBrief"));
        if (json != null)
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> it = obj.keys();
            mStepAttitudeDataBrief.clear();
            String key;
            while (it.hasNext())
            {
                key = it.next();
                JSONObject data = obj.optJSONObject(key);
                if (data == null)
                    continue;
                mStepAttitudeDataBrief.put(Long.valueOf(key), new StepAttitudeDataBrief(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties all three caches in memory and deletes their files. The file names must match those
     * used by the save and load methods.
     */
    public void resetData()
    {
        mStepAttitudeData.clear();
        mStepAttitudeDataLocal.clear();
        mStepAttitudeDataBrief.clear();
        FileUtil.removeFile(ContextUtil.get(), "td_device",
                StringUtil.MD5(this.getClass().getName() +  "$mStepAttitudeData"));
        FileUtil.removeFile(ContextUtil.get(), "td_device",
                StringUtil.MD5(this.getClass().getName() +  "$mStepAttitudeDataLocal"));
        FileUtil.removeFile(ContextUtil.get(), "td_device",
                StringUtil.MD5(this.getClass().getName() +  "$mStepAttitudeDataBrief"));
    }

    /**
     * Static, so only one parse thread runs across instances, and each Init replaces it.
     */
    private static Thread PARSE_THREAD = null;
    /**
     * Main-thread handler that the parse thread uses to post merges and end-of-sync work.
     */
    private final Handler mHandle = new Handler(Looper.getMainLooper());
    /**
     * Filled by the Bluetooth handlers and drained by PARSE_THREAD. Every access holds this
     * queue's own monitor, which also carries the wait/notifyAll handshake.
     */
    private final Queue<Map<String, Object>> mQueueDeviceData = new LinkedList<>();

    private void UploadRunSpiritData()
    {
        if (mStepAttitudeDataLocal.isEmpty())
            return;

        Iterator<Map.Entry<Long, StepAttitudeData>> it = mStepAttitudeDataLocal.entrySet().iterator();
        // Takes the first entry, which is the largest key under the descending comparator. Only
        // this one record is sent; OnUpdateStepAttitudeData calls back here on success, so records
        // go up one at a time until the map is empty or a reply fails.
        Map.Entry<Long, StepAttitudeData> item = it.next();

        Long id = item.getKey();
        StepAttitudeData data = item.getValue();
        // Splits the record's date in seconds into a day string and the seconds since that day's
        // start. Example: with a day start of 86400 s and data.date 87060, the offset is 660.
        String date = DateUtil.timeToDate("yyyy-MM-dd", data.date*1000L);
        long date_stamp = DateUtil.dateToTime("yyyy-MM-dd", date);
        int offset = (int)(data.date - (date_stamp/1000));
        StepAttitudeDataBrief attitudeDataBrief = new StepAttitudeDataBrief();
        attitudeDataBrief.time = offset;
        // The local key travels in resultData as "id", so the reply can remove exactly this
        // record.
        SendUpdateStepAttitude(data, attitudeDataBrief, date, CollectionUtil.map("id", id));
    }

    /**
     * Requests the field for mDeviceStep. A reply to OnGetDeviceInfo advances the step and calls
     * back here, and a missing reply is retried on a timer. Nothing happens unless a device is
     * bound and the step is 1 to 7.
     */
    public void GetDeviceInfoFromDevice()
    {
        if (!IsBindDev()) {
            return;
        }
        if (mDeviceStep < 1 || mDeviceStep > 7) {
            return;
        }

        // Captured so the delayed check can tell whether a reply already moved the step on.
        final int tmpStep = mDeviceStep;
        BTRSDeviceInfo.GetInstance().SendGetDeviceInfo(mDeviceStep, new BlueToothBase.Callback() {
            @Override
            public void back(int err) {
                if (err == 0) {
                    LogicRunSpirit.this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The step is unchanged after 5000 ms, meaning no field arrived, so
                            // the same step is asked again.
                            if (tmpStep == mDeviceStep) {
                                // The counter is tested before it increments. Values 0, 1 and 2
                                // retry the same step, and at 3 the step advances and the counter
                                // resets, so each field gets three retries before it is skipped.
                                if (LogicRunSpirit.this.mDeviceStepRetry++ > 2) {
                                    ++LogicRunSpirit.this.mDeviceStep;
                                    LogicRunSpirit.this.mDeviceStepRetry = 0;
                                }
                                GetDeviceInfoFromDevice();
                            }
                        }
                    }, 5000);
                } else {
                    // A failed send retries after 1000 ms with the same step check and counter
                    // rule.
                    LogicRunSpirit.this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tmpStep == mDeviceStep) {
                                if (LogicRunSpirit.this.mDeviceStepRetry++ > 2) {
                                    ++mDeviceStep;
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

    /**
     * Always sends the current server time. The user profile goes through BTRSSetting only when
     * settings are given, passing whether userSex equals 1.
     */
    public void initDeviceSetting(DeviceSettingData setting)
    {
        BTRSSetting.GetInstance().SendSetTime(DateUtil.getCurServerDate(), null);
        if (setting != null)
        {
            BTRSSetting.GetInstance().SendSetUserProfile(setting.userSex == 1, setting.birthday,
                    setting.height, setting.weight, null);
        }
    }

    /**
     * An unbound device is disconnected, and an existing login is left as it is. Otherwise a bind
     * request is sent.
     */
    public void LoginDevice()
    {
        if (!IsBindDev()) {
            BlueToothRunSprite.GetInstance().DisconnectDevice();
            return;
        }
        if (mIsBTLogin)
            return;

        LogicMine logicMine = LogicMgr.Get(LogicMine.class);
        final String userId = logicMine.getUserId();
        // The bind token is the MD5 of the user id. Only a failed send notifies listeners here,
        // with -1; the device's bind reply arrives in OnBind.
        BTRSBind.GetInstance().SendBind(StringUtil.MD5(userId), new BlueToothBase.Callback() {
            @Override
            public void back(int err) {
                if (err != 0) {
                    Map<String, LogicRunSpirit.Listener> listenerMap = new HashMap<>(LogicRunSpirit.this.mListeners);
                    Iterator<LogicRunSpirit.Listener> iterator = listenerMap.values().iterator();
                    while (iterator.hasNext()) {
                        LogicRunSpirit.Listener listener = iterator.next();
                        listener.OnBTLogin(-1);
                    }
                }
            }
        });
    }
    /**
     * Runs the update in two stages, tracked by LogicMine's update step. The prepared call moves
     * step 0 to 1 and makes sure sport data syncs first. The end-of-sync call moves to step 2 and
     * sends the update. Both stages do nothing unless the update device's devType is 2.
     */
    public void StartUpdateDev(boolean isPrepared)
    {
        final LogicMine logicMine = LogicMgr.Get(LogicMine.class);
        final UserDeviceInfo userInfo = logicMine.GetCurUpdateDeviceInfo();
        if (userInfo == null || userInfo.devType != 2)
            return;
        logicMine.SetIsUpdateDev(true);

        if (isPrepared)
        {
            // Only an update that has not started yet may be prepared, so repeated calls do not
            // restart it.
            if (logicMine.GetUpdateDevStep() != LogicMine.UPDATE_STEP_NONE)
                return;
            logicMine.SetUpdateDevStep(LogicMine.UPDATE_STEP_SYNC);
            // When a device sync is already running, no request or timeout is added here; the
            // running sync's end triggers the next stage.
            if (!mIsSyncSportData) {
                BTRSSport.GetInstance().SendGetData(new BlueToothBase.Callback() {
                    @Override
                    public void back(int err) {
                        if (err != 0) {
                            logicMine.updateFail(LogicMine.UPDATE_STATE_START_TIMEOUT, 0, 0);
                        } else
                            mIsUserSyncSportData = true;
                    }
                });
                mHandler.postDelayed(mSyncTimeout, 30000);
            }
            logicMine.updateStateChange(1);
            return;
        }

        // The timeout is removed before it is re-posted, so only one 30000 ms timer is pending for
        // step 2.
        mHandler.removeCallbacks(mSyncTimeout);
        logicMine.SetUpdateDevStep(LogicMine.UPDATE_STEP_DFU);
        mHandler.postDelayed(mSyncTimeout, 30000);
        BTRSDeviceUpdate.GetInstance().SendUpdate(new BlueToothBase.Callback() {
            @Override
            public void back(int err) {
                if (err != 0) {
                    logicMine.updateFail(LogicMine.UPDATE_STATE_START_TIMEOUT, 0, 0);
                    mHandler.removeCallbacks(mSyncTimeout);
                }
            }
        });
    }
    /**
     * Runs on the parse thread and writes only into the given buffer map. Year counts from 2000,
     * Month is 1-based for Calendar's 0-based field, and Time is multiplied by 60 to give the
     * offset.
     */
    public void parseStepAttitudeRet(Map<String, Object> data, boolean isSyncSportData,
                                     boolean isUserSyncSportData, Map<Long, StepAttitudeData> map)
    {
        int offset = (int)data.get("Time");
        offset *= 60;
        Map<String, Object> date = (Map<String, Object>)data.get("Date");
        boolean isEnd = (boolean)date.get("Reserve");
        int year = (int)date.get("Year");
        int month = (int)date.get("Month");
        int day = (int)date.get("Day");
        // The calendar keeps the current time of day. Formatting to "yyyy-MM-dd" and parsing back
        // cuts it to the start of the day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2000 + year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        String strDate = DateUtil.timeToDate("yyyy-MM-dd", calendar.getTimeInMillis());
        long date_time = DateUtil.dateToTime("yyyy-MM-dd", strDate);

        // The key is the day start in seconds plus the offset. Example: Time 8 on a day starting
        // at 86400 s gives offset 480 and key 86880, and replies with the same day and Time share
        // one record.
        StepAttitudeData stepAttitudeData = map.get(date_time / 1000 + offset);
        if (stepAttitudeData == null)
        {
            stepAttitudeData = new StepAttitudeData();
            stepAttitudeData.date = date_time / 1000 + offset;
            map.put(date_time / 1000 + offset, stepAttitudeData);
        }
        // isEnd follows the latest reply even when that reply carries no data.
        stepAttitudeData.isEnd = isEnd ? 1 : 0;
        ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>)data.get("Datas");
        if (datas == null || datas.isEmpty())
            return;
        for (Map<String, Object> d : datas)
        {
            StepAttitudeData.Data stepAttitudeData_data = new StepAttitudeData.Data();
            // Each entry covers 120 from its Offset. Example: offset 480 with Offset 2 gives begin
            // 720 and end 840. OnSportGaitRun applies the same field scaling, so both must change
            // together.
            stepAttitudeData_data.begin = offset + (int)d.get("Offset") * 120;
            stepAttitudeData_data.end = stepAttitudeData_data.begin + 120;
            stepAttitudeData_data.type = (int)d.get("Type");
            stepAttitudeData_data.stepNum = (int)d.get("Step");
            // Integer arithmetic: Calory 250 gives 250 * 16 / 1000 = 4. StepAngle 20 gives (20 -
            // 15) * 2 = 10.
            stepAttitudeData_data.burning = (int)d.get("Calory") * 16 / 1000;
            stepAttitudeData_data.timeLen = (int)d.get("ActiveTime") * 5;
            stepAttitudeData_data.cadence = (int)d.get("Cadence");
            stepAttitudeData_data.stride = (int)d.get("Stride") * 2;
            stepAttitudeData_data.force = (int)d.get("Force") * 2;
            stepAttitudeData_data.stepTime = (int)d.get("StepTime") * 10;
            stepAttitudeData_data.stepAngle = ((int)d.get("StepAngle") - 15) * 2;
            stepAttitudeData_data.handringAngle = (int)d.get("HandringAngle") * 3;
            stepAttitudeData.AddData(stepAttitudeData_data);
        }
    }

    private final BlueToothBase.Listener mBlueToothListener = new BlueToothBase.Listener() {
        @Override
        public void OnBluetoothEnable(boolean enable) {
            // Turning Bluetooth on logs in only when a device is bound. Turning it off drops the
            // login state.
            if (enable && IsBindDev()) {
                LoginDevice();
            } else if (!enable) {
                setDevLogin(false);
            }
        }

        @Override
        public void OnFindDevice(BlueToothBase.LeDeviceInfo deviceInfo) {

        }

        @Override
        public void OnConnectComplete(int ret) {
            // Connecting alone does not count as logged in. Login is set only when OnBind gets a
            // success reply.
            setDevLogin(false);
        }

        @Override
        public void OnDisconnect() {
            // LogicMine is told as well, so it can react to a disconnect during an update.
            setDevLogin(false);

            LogicMine logicMine = LogicMgr.Get(LogicMine.class);
            logicMine.updateDisconnect();
        }
    };
    /**
     * Handles the device's bind reply; a missing "ret" counts as -1.
     */
    private final BTBase.Listener OnBind = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            int ret = result.get("ret") == null ? -1 : (int)result.get("ret");
            if (ret == 0) {
                // IsBindDev is checked before OnBindDevice changes it. A first bind registers the
                // device, sets its time and reads all fields from step 1. A rebind starts at step
                // 4 and also syncs sport data.
                if (!IsBindDev()) {
                    SetIsUpdateRunSpirit(true);
                    LogicMgr.Get(LogicMine.class).OnBindDevice();
                    BTRSSetting.GetInstance().SendSetTime(DateUtil.getCurServerDate(), null);
                    mDeviceStep = 1;
                } else {
                    mDeviceStep = 4;
                    SyncSportData();
                }
                mDeviceStepRetry = 0;
                GetDeviceInfoFromDevice();
                // Login is marked after the info reads start, so listeners see it in the
                // notification below.
                setDevLogin(true);
            } else {
                // A failed bind disconnects, and listeners still receive the failing ret.
                BlueToothRunSprite.GetInstance().DisconnectDevice();
            }
            Map<String, Listener> listenerMap = new HashMap<>(mListeners);
            Iterator<Listener> listeneriter = listenerMap.values().iterator();
            while (listeneriter.hasNext())
            {
                Listener listener = listeneriter.next();
                listener.OnBTLogin(ret);
            }
        }
    };
    /**
     * When the device asks for the time, the reply is the current server time.
     */
    private final BTBase.Listener OnSetTimeRequest = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            BTRSSetting.GetInstance().SendSetTime(DateUtil.getCurServerDate(), null);
        }
    };
    /**
     * Stores each returned field in the bound device's info and moves to the next step. Empty
     * content changes nothing, so the timer in GetDeviceInfoFromDevice retries it.
     */
    private final BTBase.Listener OnGetDeviceInfo = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            LogicMine logicMine = LogicMgr.Get(LogicMine.class);
            UserDeviceInfo info = logicMine.getRunSpiritUserInfo();
            if (info == null || info.unBind)
                return;
            int id = (int)result.get("id");
            byte[] content = (byte[])result.get("content");
            if (content != null && content.length > 0)
            {
                String value = new String(content);
                if ( id == 1)
                {
                    info.devName = value;

                    mDeviceStep = 2;
                    GetDeviceInfoFromDevice();
                }
                else if ( id == 2)
                {
                    info.mfName = value;

                    mDeviceStep = 3;
                    GetDeviceInfoFromDevice();
                }
                else if ( id == 3)
                {
                    info.devNo = value;

                    mDeviceStep = 4;
                    GetDeviceInfoFromDevice();
                }
                else if ( id == 4)
                {
                    info.swRev = value;
                    // With a non-empty swId already known, reading stops after swRev and goes
                    // straight to power; otherwise fields 5 to 7 are read as well.
                    if (!info.swId.equals(""))
                    {
                        mDeviceStep = 0;
                        BTRSDeviceInfo.GetInstance().SendGetPower(null);
                    }
                    else
                    {
                        mDeviceStep = 5;
                        GetDeviceInfoFromDevice();
                    }
                }
                else if ( id == 5)
                {
                    info.moduleNum = value;

                    mDeviceStep = 6;
                    GetDeviceInfoFromDevice();
                }
                else if ( id == 6)
                {
                    info.sn = value;
                    mDeviceStep = 7;
                    GetDeviceInfoFromDevice();
                }
                else if ( id == 7)
                {
                    info.swId = value;
                    mDeviceStep = 0;

                    BTRSDeviceInfo.GetInstance().SendGetPower(null);
                }
                // Each stored field resets the retry count and sends the updated device info to
                // the server.
                mDeviceStepRetry = 0;

                logicMine.sendUpdateBindDevice(null);
            }
        }
    };
    /**
     * Stores the reported power in the device info and notifies listeners. Info that is missing or
     * unbound makes it return without notifying.
     */
    private final BTBase.Listener OnGetPower = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result)
        {
            final LogicMine logicMine = LogicMgr.Get(LogicMine.class);
            final UserDeviceInfo info = logicMine.getRunSpiritUserInfo();
            if (info == null || info.unBind)
                return;

            info.power = (int)result.get("power");
            // The version check runs 2000 ms later and sets the flag itself.
            // SetIsUpdateRunSpirit(true) during a first bind prevents it.
            if (!mIsUpdateRunSpirit) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogicRunSpirit.this.mIsUpdateRunSpirit = true;
                        logicMine.sendGetDeviceVersion(info.swId);
                    }
                }, 2000);
            }

            Map<String, Listener> listenerMap = new HashMap<>(mListeners);
            Iterator<Listener> iterator = listenerMap.values().iterator();
            while (iterator.hasNext())
            {
                Listener listener = iterator.next();
                listener.OnGetPower(info.power);
            }
        }
    };
    private final BTBase.Listener OnDeviceUpdateRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            final LogicMine logicMine = LogicMgr.Get(LogicMine.class);
            // The reply counts only while the update is at step 2. The timeout is removed first,
            // so a late timer cannot report a second failure.
            int step = logicMine.GetUpdateDevStep();
            if (step != LogicMine.UPDATE_STEP_DFU)
                return;
            int code = (int)result.get("code");
            int err = (int)result.get("err");
            mHandler.removeCallbacks(mSyncTimeout);
            // code 0 moves on to resetting the device. Code 1 and any other code report failures 7
            // and 8.
            if (code == 0) {
                logicMine.StartResetDev();
            } else  if (code == 1) {
                logicMine.updateFail(LogicMine.UPDATE_STATE_POWER_LOW, 0, 0);
            } else {
                logicMine.updateFail(LogicMine.UPDATE_STATE_START_TIMEOUT, 0, 0);
            }
        }
    };

    private final BTBase.Listener OnSyncDataBegin = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            // Set here and read by StartUpdateDev and by the handlers that stamp records.
            // Listeners are called directly on the thread delivering the event.
            mIsSyncSportData = true;
            Map<String, Listener> listenerMap = new HashMap<>(mListeners);
            Iterator<Listener> iterator = listenerMap.values().iterator();
            while (iterator.hasNext())
            {
                Listener listener = iterator.next();
                listener.BeginSyncData();
            }
        }
    };
    private final BTBase.Listener OnSyncDataEnd = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            // The flags are cleared before they are stamped, so the end marker always carries
            // false for both.
            mIsSyncSportData = false;
            mIsUserSyncSportData = false;

            result.put("queueDataType", "SyncDataEnd");
            result.put("isSyncSportData", mIsSyncSportData);
            result.put("isUserSyncSportData", mIsUserSyncSportData);
            // Adding and notifying under the queue's monitor wakes the parse thread if it is
            // waiting.
            synchronized (mQueueDeviceData) {
                mQueueDeviceData.add(result);
                mQueueDeviceData.notifyAll();
            }
        }
    };
    private final BTBase.Listener OnSportDataRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            result.put("queueDataType", "SportDataRet");
            // The flags are stamped now because the parse thread handles the item later, after a
            // sync end may have cleared them.
            result.put("isSyncSportData", mIsSyncSportData);
            result.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueDeviceData) {
                mQueueDeviceData.add(result);
                mQueueDeviceData.notifyAll();
            }
        }
    };
    /**
     * Live readings skip the queue and go straight to listeners, with a window covering the last
     * 30 seconds of server time.
     */
    private final BTBase.Listener OnSportGaitRun = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            Map<String, Object> data = (Map<String, Object>)result.get("Data");

            StepAttitudeData.Data sd_data = new StepAttitudeData.Data();
            long cur_time = DateUtil.getCurServerDate() / 1000;
            sd_data.begin = (int)(cur_time - 30);
            sd_data.end = (int)cur_time;
            sd_data.type = (int)data.get("Type");
            sd_data.stepNum = (int)data.get("Step");
            sd_data.burning = (int)data.get("Calory") * 16 / 1000;
            sd_data.timeLen = (int)data.get("ActiveTime") * 5;
            sd_data.cadence = (int)data.get("Cadence");
            sd_data.stride = (int)data.get("Stride") * 2;
            sd_data.force = (int)data.get("Force") * 2;
            sd_data.stepTime = (int)data.get("StepTime") * 10;
            sd_data.stepAngle = ((int)data.get("StepAngle") - 15) * 2;
            sd_data.handringAngle = (int)data.get("HandringAngle") * 3;

            Map<String, Listener> listenerMap = new HashMap<>(mListeners);
            Iterator<Listener> iterator = listenerMap.values().iterator();
            while (iterator.hasNext())
            {
                Listener listener = iterator.next();
                listener.OnSportGaitRun(sd_data);
            }
        }
    };

    private final BTBase.Listener OnSportGaitRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            result.put("queueDataType", "SportGaitRet");
            result.put("isSyncSportData", mIsSyncSportData);
            result.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueDeviceData) {
                mQueueDeviceData.add(result);
                mQueueDeviceData.notifyAll();
            }
        }
    };

    private final BTBase.Listener OnSportCtrl = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> result) {
            // The event counts as open only when "Open" equals 1.
            boolean ctrl = ((int)result.get("Open") == 1);
            Map<String, Listener> listenerMap = new HashMap<>(mListeners);
            Iterator<Listener> iterator = listenerMap.values().iterator();
            while (iterator.hasNext())
            {
                Listener listener = iterator.next();
                listener.OnSportCtrl(ctrl);
            }
        }
    };

    private final BaseNet.NetCallBack OnGetStepAttitudeData = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut out, Map<String, Object> inMap) {
            int ret = -1;
            long id = -1;
            String msg = "";
            // Only code 0 is parsed. A record without a dataId (-1) or a JSON error turns ret back
            // to -1 and leaves the cache unchanged.
            if (out.code == 0) {
                ret = out.code;
                msg = out.msg;
                try {
                    JSONObject obj = new JSONObject(out.bizContent);

                    StepAttitudeData stepAttitudeData = new StepAttitudeData(obj);
                    if (stepAttitudeData.dataId != -1) {
                        id = stepAttitudeData.dataId;

                        mStepAttitudeData.put(stepAttitudeData.dataId, stepAttitudeData);
                    } else {
                        ret = -1;
                    }
                } catch (JSONException e) {
                    ret = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetStepAttitudeData error:%s\n%s", out.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            // Saves on every reply, success or not, then notifies listeners with id -1 on failure.
            SaveStepAttitudeData();

            Map<String, Listener> listenerMap = new HashMap<>(mListeners);
            Iterator<Listener> iterator = listenerMap.values().iterator();
            while (iterator.hasNext())
            {
                Listener listener = iterator.next();
                listener.GetStepAttitudeData(ret, msg, id);
            }
        }
    };
    private final BaseNet.NetCallBack OnGetStepAttitudeDataBrief = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut out, Map<String, Object> inMap) {
            int ret = -1;
            Map<Long, Boolean> result = new HashMap<>();
            String msg = "";

            // Pending flags for the requested ids are cleared before the reply is checked, so a
            // failed request can be asked again.
            List<Long>ids = (List<Long>)inMap.get("ids");
            if (ids == null)
                ids = new ArrayList<>();
            int size = ids.size();
            for (int i = 0; i < size; ++i) {
                long id = ids.get(i);
                if (mStepAttitudeDataBriefRequest.containsKey(id))
                    mStepAttitudeDataBriefRequest.remove(id);
            }

            if (out.code == 0) {
                ret = out.code;
                msg = out.msg;
                try {
                    JSONArray array = new JSONArray(out.bizContent);
                    int len = array.length();

                    for (int i=0; i < len; ++i) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj == null)
                            continue;

                        StepAttitudeDataBrief stepAttitudeDataBrief = new StepAttitudeDataBrief(obj);
                        // Briefs without an id (-1) are skipped. result holds only the ids
                        // actually stored.
                        if (stepAttitudeDataBrief.id != -1) {
                            result.put(stepAttitudeDataBrief.id, true);

                            mStepAttitudeDataBrief.put(stepAttitudeDataBrief.id, stepAttitudeDataBrief);
                        }
                    }
                    // A reply with no usable brief counts as a failure.
                    if (result.isEmpty()) {
                        ret = -1;
                    }
                } catch (JSONException e) {
                    ret = -1;
                    LogUtil.d(TAG, String.format("Parse OnGeStepAttitudeDataBrief error:%s\n%s", out.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveStepAttitudeDataBrief();

            Map<String, Listener> listenerMap = new HashMap<>(mListeners);
            Iterator<Listener> iterator = listenerMap.values().iterator();
            while (iterator.hasNext())
            {
                Listener listener = iterator.next();
                listener.GetStepAttitudeDataBriefRet(ret, msg, result);
            }
        }
    };
    private final BaseNet.NetCallBack OnUpdateStepAttitudeData = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut out, Map<String, Object> inMap) {
            int ret = -1;
            long id = -1;
            String msg = "";
            if (out.code == 0) {
                ret = out.code;
                msg = out.msg;
                try {
                    JSONObject obj = new JSONObject(out.bizContent);

                    JSONObject _itemStepAttitude = obj.optJSONObject("stepAttitude");
                    JSONObject _itemStepAttitudeBrief = obj.optJSONObject("stepAttitudeBrief");
                    // When either part is missing, it returns here without saving or notifying
                    // listeners.
                    if (_itemStepAttitude == null || _itemStepAttitudeBrief == null)
                        return;

                    // Removes the local record named in the request, since the server now holds
                    // it.
                    Long _id = (Long)inMap.get("id");
                    if (_id != null) {
                        mStepAttitudeDataLocal.remove(_id);
                        SaveStepAttitudeDataLocal();
                    }

                    StepAttitudeDataBrief stepAttitudeDataBrief = new StepAttitudeDataBrief(_itemStepAttitudeBrief);
                    StepAttitudeData stepAttitudeData = new StepAttitudeData(_itemStepAttitude);
                    // Both returned parts must carry ids; otherwise nothing is cached and ret
                    // becomes -1, which also stops the upload chain.
                    if (stepAttitudeData.dataId != -1 && stepAttitudeDataBrief.id != -1) {
                        id = stepAttitudeDataBrief.id;

                        mStepAttitudeDataBrief.put(stepAttitudeDataBrief.id, stepAttitudeDataBrief);
                        mStepAttitudeData.put(stepAttitudeData.dataId, stepAttitudeData);
                    } else {
                        ret = -1;
                    }

                    // The server's daily totals, when present, are passed to LogicState.
                    JSONObject _item = obj.optJSONObject("todayAllData");
                    if (_item != null)
                    {
                        AllData data = new AllData(_item);
                        LogicMgr.Get(LogicState.class).UpdateAllData(data);
                    }
                } catch (JSONException e) {
                    ret = -1;
                    LogUtil.d(TAG, String.format("Parse OnUpdateStepAttitudeData error:%s\n%s", out.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }

            // Success uploads the next local record, so records go up one at a time until the map
            // is empty or a reply fails.
            if (ret == 0)
                UploadRunSpiritData();
            SaveStepAttitudeData();
            SaveStepAttitudeDataBrief();

            Map<String, Listener> listenerMap = new HashMap<>(mListeners);
            Iterator<Listener> iterator = listenerMap.values().iterator();
            while (iterator.hasNext())
            {
                Listener listener = iterator.next();
                listener.UpdateStepAttitudeData(ret, msg, id);
            }
        }
    };
}
