/*
 * Coordinates a shoe device's sync session. initSync registers handlers for device command replies
 * and starts a SyncThread that consumes the sport and gait events queued here. Device-info fields
 * are read one step at a time with timed retries, and handleStepSync drives the controller's login
 * state under a 30-second timeout. Exercise records and daily summaries live in descending-key
 * TreeMaps, persisted as JSON under td_device, fetched from the server on a cache miss and
 * uploaded one local record at a time. Results go to registered StepDataListeners through a copy
 * of the listener map, so a listener may add or remove listeners while being called.
 */
package app.device.sync;

import app.base.RequestManager.ApiResponse;
import app.base.RequestManager.ResponseCallback;
import app.bluetooth.BluetoothBase.LoginListener;
import app.bluetooth.BluetoothBase.ScanResult;
import app.bluetooth.CallbackRouter;
import app.bluetooth.RunSpriteService;
import app.command2.BindCommand;
import app.command2.InfoCommand;
import app.command2.ModeCommand;
import app.command2.PingCommand;
import app.command2.TimeCommand;
import app.device.model.DailySummary;
import app.device.model.DeviceInfo;
import app.device.model.ExerciseData;
import app.device.model.HealthData;
import app.device.model.UserProfile;
import app.net.api.StateApi;
import app.protocol.legacy.ProfileRequests;
import app.util.AppContext;
import app.util.DataUtil;
import app.util.DateUtils;
import app.util.FileUtil;
import app.util.Logger;
import app.util.TypedCollections;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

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

/**
 * 数据同步管理器
 */
public class StepDataManager extends BaseDeviceController {
    //日志标识
    private static final String TAG = "e";

    //按键倒序
    private static final Comparator<Long> DESC_COMPARATOR = (a, b) -> b.compareTo(a);

    /**
     * At most this many entries are written by saveAttitudeMap and saveBriefMap; with the
     * descending order those are the 50 largest keys, and the rest stay only in memory.
     */
    private static final int CACHE_LIMIT = 50;

    /**
     * Delay before timeoutTask fires; handleStepSync arms it, and the device status, sync start
     * and failed ping paths remove it.
     */
    private static final long TIMEOUT_INTERVAL = 30 * 1000;
    //监听器列表
    private final Map<String, StepDataListener> listeners = new HashMap<>();
    //电量通知任务是否已执行
    private boolean syncFlag = false;
    private long syncStartTime = 0;
    //设备登录时间
    private long devLoginTime = 0;
    //设备信息读取步骤
    private int syncStep = 0;
    //当前步骤重试次数
    private int retryCount = 0;
    //设备是否已登录
    private boolean devLogin = false;
    //用户数据是否正在同步
    private boolean userSyncing = false;
    //同步开关
    public boolean sportSyncing = false;
    //延时检测
    private Runnable timeoutTask = null;
    //同步线程
    private static Thread syncThread = null;

    /**
     * Carries the timeout and retry tasks; removeCallbacks(timeoutTask) only cancels what was
     * posted on this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Server records keyed by dataId, filled by the fetch and upload replies and by
     * loadCachedData.
     */
    private final Map<Long, ExerciseData> stepAttitudeData= new TreeMap<>(DESC_COMPARATOR);

    /**
     * Device records waiting for upload, keyed by their date in seconds; flushPending takes the
     * first entry, which is the largest key.
     */
    private final Map<Long, ExerciseData> stepAttitudeDataLocal = new TreeMap<>(DESC_COMPARATOR);

    /**
     * Daily summaries keyed by summary id.
     */
    private final Map<Long, DailySummary> stepAttitudeDataBrief = new TreeMap<>(DESC_COMPARATOR);

    /**
     * Ids with a summary request in flight; getBriefData and requestBriefData skip them, and the
     * brief reply releases them whether or not it succeeded.
     */
    private final Map<Long, Boolean> requestedIds = new HashMap<>();

    /**
     * Also bound to the main looper; the sync thread posts its merge and finish tasks here, so
     * they run in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared with SyncThread; every access synchronizes on the queue itself, and producers call
     * notifyAll to wake the waiting consumer.
     */
    private final Queue<Map<String, Object>> dataQueue = new LinkedList<>();

    private final LoginListener loginCallback = new LoginListener() {
        @Override
        public void onDevice(ScanResult result) {

        }

        @Override
        public void onResult(boolean connected) {
            // A connection with a bound shoe device starts the bind handshake, a connection
            // without one changes nothing, and a lost connection clears the login flag.
            if (connected && isLoggedIn()) {
                startLoginFlow();
            } else if (!connected) {
                setDevLogin(false);
            }
        }

        @Override
        public void onError(int error) {
            setDevLogin(false);
        }

        @Override
        public void onTimeout() {
            setDevLogin(false);
            ServiceLocator.getInstance(DeviceController.class).onConnectTimeout();
        }
    };

    private final CallbackRouter.Listener loginResultHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            // A reply without ret counts as -1.
            int loginRet = data.get("ret") == null ? -1 : (int) data.get("ret");
            if (loginRet == 0) {
                // With no bound shoe device yet, the selected device is connected, the clock is
                // set and device info is read from step 1; with one bound, reading starts at step
                // 4, the software revision.
                if (!isLoggedIn()) {
                    setSyncFlag(false);
                    ServiceLocator.getInstance(DeviceController.class).connectSelectedDevice();
                    TimeCommand.getInstance().syncTime(DateUtils.getCurrentTime(), null);
                    syncStep = 1;
                } else {
                    syncStep = 4;
                }
                retryCount = 0;
                // retryGetData sends the query only if a bound shoe device exists at this moment.
                retryGetData();
                setDevLogin(true);
            } else {
                // A failed bind drops the connection, and listeners still receive the code below.
                RunSpriteService.getInstance().disconnect();
            }
            Map<String, StepDataListener> callbacks = new HashMap<>(listeners);
            for (StepDataListener listener : callbacks.values()) {
                listener.onSyncCodeChanged(loginRet);
            }
        }
    };

    private final CallbackRouter.Listener logoutHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            // Each event on this command re-sends the current time to the device.
            TimeCommand.getInstance().syncTime(DateUtils.getCurrentTime(), null);
        }
    };

    private final CallbackRouter.Listener stepSetHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            DeviceInfo device = ServiceLocator.getInstance(DeviceController.class).getShoeDevice();
            if (device == null || device.unBind) {
                return;
            }
            // Each reply stores one field and requests the next. From step 1 the order is devName,
            // mfName, devNo and swRev, then moduleNum, sn and swId only when swId is empty. Step 0
            // then ends the chain and InfoCommand.query follows. Advancing syncStep here turns any
            // pending retry task for the old step into a no-op.
            int step = (int) data.get("id");
            byte[] content = (byte[]) data.get("content");
            // An empty reply leaves syncStep unchanged, so the pending retry task for this step
            // queries it again.
            if (content != null && content.length > 0) {
                String value = new String(content);
                if (step == 1) {
                    device.devName = value;
                    syncStep = 2;
                    retryGetData();
                } else if (step == 2) {
                    device.mfName = value;
                    syncStep = 3;
                    retryGetData();
                } else if (step == 3) {
                    device.devNo = value;
                    syncStep = 4;
                    retryGetData();
                } else if (step == 4) {
                    device.swRev = value;
                    if (device.swId.equals("")) {
                        syncStep = 5;
                        retryGetData();
                    } else {
                        syncStep = 0;
                        InfoCommand.getInstance().query(null);
                    }
                } else if (step == 5) {
                    device.moduleNum = value;
                    syncStep = 6;
                    retryGetData();
                } else if (step == 6) {
                    device.sn = value;
                    syncStep = 7;
                    retryGetData();
                } else if (step == 7) {
                    device.swId = value;
                    syncStep = 0;
                    InfoCommand.getInstance().query(null);
                }
                // Each stored field resets the retry budget and saves the device.
                retryCount = 0;
                ServiceLocator.getInstance(DeviceController.class).saveDevice((DeviceInfo) null);
            }
        }
    };

    private final CallbackRouter.Listener powerHandler = new PowerDataHandler(this);

    public final CallbackRouter.Listener deviceStatusHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            DeviceController dc = ServiceLocator.getInstance(DeviceController.class);
            // Acts only while handleStepSync(false) has put the controller in login state 2.
            if (dc.getLoginState() != 2) {
                return;
            }
            int code = (int) data.get("code");
            int err = (int) data.get("err");
            // Any status reply ends the 30-second wait; code 0 finishes the login, code 1 resets
            // the session with 7 and any other code with 8.
            mainHandler.removeCallbacks(timeoutTask);
            if (code == 0) {
                dc.finishLogin();
            } else {
                if (code == 1) {
                    dc.resetSession(7, 0, 0);
                } else {
                    dc.resetSession(8, 0, 0);
                }
            }
        }
    };

    private final CallbackRouter.Listener syncStartHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data ) {
            sportSyncing = true;
            // A sync start also cancels a pending timeout armed by handleStepSync.
            mainHandler.removeCallbacks(timeoutTask);
            Map<String, StepDataListener> callbacks = new HashMap<>(listeners);
            for (StepDataListener listener : callbacks.values()) {
                listener.onSyncStart();
            }
        }
    };

    private final CallbackRouter.Listener syncEndHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            sportSyncing = false;
            userSyncing = false;
            // The end marker carries both flags already false and goes through the same queue, so
            // SyncThread reaches it only after every earlier sport and gait event.
            data.put("queueDataType", "SyncDataEnd");
            data.put("isSyncSportData", sportSyncing);
            data.put("isUserSyncSportData", userSyncing);
            synchronized (dataQueue) {
                dataQueue.add(data);
                dataQueue.notifyAll();
            }
        }
    };

    private final CallbackRouter.Listener sportDataHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            data.put("queueDataType", "SportDataRet");
            // Flags are captured when the event arrives, so SyncThread works with the state at
            // receipt rather than at processing.
            data.put("isSyncSportData", sportSyncing);
            data.put("isUserSyncSportData", userSyncing);
            synchronized (dataQueue) {
                dataQueue.add(data);
                dataQueue.notifyAll();
            }
        }
    };

    private final CallbackRouter.Listener stepDataHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            Map<String, Object> info = (Map<String, Object>) data.get("Data");
            ExerciseData.ExerciseSegment s = new ExerciseData.ExerciseSegment();
            // Live record: one segment covering the 30 seconds up to now in epoch seconds, passed
            // to listeners only and never stored.
            long time = DateUtils.getCurrentTime() / 1000;
            s.begin = (int) (time - 30);
            s.end = (int) time;
            s.type = (int) info.get("Type");
            s.stepNum = (int) info.get("Step");
            // Same scaling as parseSportRecords: Calory 100 gives 100*16/1000 = 1 by integer
            // division, and StepAngle 20 gives (20-15)*2 = 10.
            s.burning = ( (int) info.get("Calory")) * 16 / 1000;
            s.timeLen = ( (int) info.get("ActiveTime")) * 5;
            s.cadence = (int) info.get("Cadence");
            s.stride = ( (int) info.get("Stride")) * 2;
            s.force = ( (int) info.get("Force")) * 2;
            s.stepTime = ( (int) info.get("StepTime")) * 10;
            s.stepAngle = ( ( (int) info.get("StepAngle")) - 15) * 2;
            s.handringAngle = ( (int) info.get("HandringAngle")) * 3;

            Map<String, StepDataListener> callbacks = new HashMap<>(listeners);
            for (StepDataListener listener : callbacks.values()) {
                listener.onStepRecord(s);
            }
        }
    };

    private final CallbackRouter.Listener gaitDataHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            // Gait events are turned into exercise records later on SyncThread by
            // parseSportRecords.
            data.put("queueDataType", "SportGaitRet");
            data.put("isSyncSportData", sportSyncing);
            data.put("isUserSyncSportData", userSyncing);
            synchronized (dataQueue) {
                dataQueue.add(data);
                dataQueue.notifyAll();
            }
        }
    };

    private final CallbackRouter.Listener openHandler = new CallbackRouter.Listener() {
        @Override
        public void onEvent(Map<String, Object> data) {
            // Open value 1 means open; any other value is reported as closed.
            boolean isOpen = (int) data.get("Open") == 1;
            Map<String, StepDataListener> callbacks = new HashMap<>(listeners);
            for (StepDataListener listener : callbacks.values()) {
                listener.onOpenChanged(isOpen);
            }
        }
    };

    private final ResponseCallback stepAttitudeResponse = new ResponseCallback() {
        @Override
        public void onResponse(@NonNull ApiResponse message, Map<String, Object> data) {
            int ret = -1;
            long dataId = -1;
            String error = "";
            // ret becomes 0 only when the request succeeded and the body parsed to a record whose
            // dataId is not -1; on a failed request error stays empty.
            if (message.code == 0) {
                ret = 0;
                error = message.message;
                try {
                    JSONObject obj = new JSONObject(message.body);
                    ExerciseData exerciseData = new ExerciseData(obj);
                    dataId = exerciseData.dataId;
                    if (dataId == -1) {
                        ret = -1;
                    } else {
                        stepAttitudeData.put(exerciseData.dataId, exerciseData);
                    }
                } catch (JSONException e) {
                    ret = -1;
                    Logger.debug(TAG, String.format("Parse OnGetStepAttitudeData error:%s\n%s", message.body, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            // The cache is rewritten even when nothing was added, and listeners get dataId -1 on
            // failure.
            saveAttitudeMap();
            Map<String, StepDataListener> callbacks = new HashMap<>(listeners);
            for (StepDataListener listener : callbacks.values()) {
                listener.onGaitData(ret, error, dataId);
            }
        }
    };

    private final ResponseCallback stepAttitudeBriefResponse = new ResponseCallback() {
        @Override
        public void onResponse(@NonNull ApiResponse response, Map<String, Object> extraData) {
            int ret = -1;
            String error = "";
            HashMap<Long, Boolean> successDataList = new HashMap<>();
            // The ids come from the extra data given by getBriefData or requestBriefData, not from
            // the reply.
            List<Long> ids = (List<Long>) extraData.get("ids");
            if (ids == null) {
                ids = new ArrayList<>();
            }
            // Every requested id is released before the outcome is checked, so a failed request
            // can be made again by a later call.
            for (int i = 0, size = ids.size(); i < size; i++) {
                long id = ids.get(i);
                if (requestedIds.containsKey(id)) {
                    requestedIds.remove(id);
                }
            }
            if (response.code == 0) {
                ret = 0;
                error = response.message;
                try {
                    JSONArray body = new JSONArray(response.body);
                    for (int i = 0, size = body.length(); i < size; i++) {
                        // Non-object entries and summaries with id -1 are skipped; if none
                        // remains, ret is -1 even though the request succeeded.
                        JSONObject obj = body.optJSONObject(i);
                        if (obj != null) {
                            DailySummary summary = new DailySummary(obj);
                            long brief = summary.id;
                            if (brief == -1) {
                                continue;
                            }
                            successDataList.put(brief, true);
                            stepAttitudeDataBrief.put(summary.id, summary);
                        }
                    }
                    if (successDataList.isEmpty()) {
                        ret = -1;
                    }
                } catch (JSONException e) {
                    ret = -1;
                    Logger.debug(TAG, String.format("Parse OnGeStepAttitudeDataBrief error:%s\n%s", response.body, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            saveBriefMap();
            Map<String, StepDataListener> callbacks = new HashMap<>(listeners);
            for (StepDataListener listener : callbacks.values()) {
                // successDataList holds only the ids actually returned, which can differ from
                // those requested.
                listener.onBriefData(ret, error, successDataList);
            }
        }
    };

    private final ResponseCallback updateStepAttitudeResponse = new ResponseCallback() {
        @Override
        public void onResponse(@NonNull ApiResponse response, Map<String, Object> data) {
            int ret = -1;
            long dataId = -1;
            String error = "";
            if (response.code == 0) {
                ret = 0;
                error = response.message;
                try {
                    JSONObject body = new JSONObject(response.body);
                    JSONObject attitude = body.optJSONObject("stepAttitude");
                    JSONObject brief = body.optJSONObject("stepAttitudeBrief");
                    // Without both objects the handler returns here: nothing is saved, no listener
                    // is notified and the local record stays queued.
                    if (attitude == null || brief == null) {
                        return;
                    }
                    // The id passed by flushPending is the local map key, and the record leaves
                    // the local map once the reply carries both parts.
                    Object tempId = data.get("id");
                    if (tempId != null) {
                        stepAttitudeDataLocal.remove((Long) tempId);
                        saveLocalAttitudeMap();
                    }
                    DailySummary summary = new DailySummary(brief);
                    ExerciseData obj = new ExerciseData(attitude);
                    dataId = obj.dataId;
                    // Both the record and the summary must carry valid ids; the id reported to
                    // listeners is the summary id.
                    if (dataId == -1) {
                        ret = -1;
                    } else {
                        dataId = summary.id;
                        if (dataId == -1) {
                            ret = -1;
                        } else {
                            stepAttitudeDataBrief.put(summary.id, summary);
                            stepAttitudeData.put(obj.dataId, obj);
                        }
                    }

                    JSONObject todayData = body.optJSONObject("todayAllData");
                    if (todayData != null) {
                        HealthData today = new HealthData(todayData);
                        ServiceLocator.getInstance(DeviceDataManager.class).addDailyData(today);
                    }
                } catch (JSONException e) {
                    ret = -1;
                    Logger.debug(TAG, String.format("Parse OnUpdateStepAttitudeData error:%s\n%s", response.body, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            // Success chains to the next local record, so the local map drains one upload at a
            // time.
            if (ret == 0) {
                flushPending();
            }
            saveAttitudeMap();
            saveBriefMap();
            Map<String, StepDataListener> callbacks = new HashMap<>(listeners);
            for (StepDataListener listener : callbacks.values()) {
                listener.onAttitudeData(ret, error, dataId);
            }
        }
    };

    // 供同步线程及回调任务访问
    public static Queue<Map<String, Object>> getDataQueue(StepDataManager manager) {
        return manager.dataQueue;
    }

    public static Map<Long, ExerciseData> getLocalAttitudeMap(StepDataManager manager) {
        return manager.stepAttitudeDataLocal;
    }

    public static Handler getHandler(StepDataManager manager) {
        return manager.handler;
    }

    /**
     * The live map; callers copy it before iterating.
     */
    public static Map<String, StepDataListener> getListeners(StepDataManager manager) {
        return manager.listeners;
    }

    public static int getSyncStep(StepDataManager manager) {
        return manager.syncStep;
    }

    /**
     * Post-increment: returns the count before this attempt, so successive calls give 0, 1, 2, 3.
     */
    public static int nextRetry(StepDataManager manager) {
        return manager.retryCount++;
    }

    /**
     * Also returns the old step; the retry tasks ignore the value.
     */
    public static int incrementSyncStep(StepDataManager manager) {
        return manager.syncStep++;
    }

    public static int setRetryCount(StepDataManager manager, int count) {
        manager.retryCount = count;
        return count;
    }

    public static Handler getMainHandler(StepDataManager manager) {
        return manager.mainHandler;
    }

    public static boolean isSyncFlag(StepDataManager manager) {
        return manager.syncFlag;
    }

    public static boolean setSyncFlagOn(StepDataManager manager, boolean flag) {
        manager.syncFlag = flag;
        return flag;
    }

    /**
     * A repeated id or listener is only logged: the id's entry is replaced, and a listener added
     * under a second id is called once per id.
     */
    public void addListener(StepDataListener listener, String id) {
        if (listeners.containsKey(id) || listeners.containsValue(listener)) {
            Logger.warn(TAG, "Login Listener repeat:" + id);
        }
        listeners.put(id, listener);
    }

    /**
     * Compares by identity and removes every entry holding this listener.
     */
    public void removeListener(StepDataListener listener) {
        for (Iterator<Map.Entry<String, StepDataListener>> iter = listeners.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, StepDataListener> entry = iter.next();
            if (entry.getValue() == listener) {
                iter.remove();
            }
        }
    }

    public boolean isSportSyncing() {
        return sportSyncing;
    }

    public void setUserSyncingFlag(boolean syncFlag) {
        userSyncing = syncFlag;
    }

    public boolean isDevLogin() {
        return devLogin;
    }

    public void setDevLogin(boolean enabled) {
        Logger.debug(TAG, "setDevLogin:" + enabled);
        devLogin = enabled;
        // On true the login time is recorded only the first time, as nothing in this class resets
        // devLoginTime; on false the notification with id 10000 is cancelled and both syncing
        // flags are cleared.
        if (enabled) {
            if (devLoginTime == 0) {
                devLoginTime = DateUtils.getCurrentTime();
            }
        } else {
            ((NotificationManager) (AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE))).cancel(10000);
            sportSyncing = false;
            userSyncing = false;
        }
    }

    /**
     * True when the controller has a shoe device not marked unbound; no connection state is
     * checked.
     */
    public boolean isLoggedIn() {
        DeviceInfo device = ServiceLocator.getInstance(DeviceController.class).getShoeDevice();
        if (device != null && !device.unBind) {
            return true;
        }
        return false;
    }

    public void setSyncFlag(boolean syncFlag) {
        this.syncFlag = syncFlag;
    }

    /**
     * An id of -1 only logs a stack trace; other negative ids are looked up among local records;
     * zero and positive ids use the server cache, where a miss sends a request and returns null,
     * with the record arriving later through onGaitData. Misses are not de-duplicated, so each
     * call sends its own request.
     */
    public final ExerciseData getAttitudeData(long id) {
        ExerciseData data = null;
        if (id == -1) {
            Logger.debug(TAG, Log.getStackTraceString(new Throwable()));
        } else if (id < 0) {
            data = stepAttitudeDataLocal.get(id);
        } else {
            data = stepAttitudeData.get(id);
            if (data == null) {
                requestAttitudeData(id);
            }
        }
        return data;
    }

    /**
     * Writes up to CACHE_LIMIT entries in descending key order as a JSON object keyed by the id
     * string; the file name is the md5 of the class name plus a field suffix, rebuilt the same way
     * by loadCachedData and clearAllData.
     */
    public void saveAttitudeMap() {
        Map<String, Object> map = new HashMap<>();
        int n = 0;
        for (Map.Entry<Long, ExerciseData> entry : stepAttitudeData.entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            n++;
            if  (n >= CACHE_LIMIT) {
                break;
            }
        }
        JSONObject obj = new JSONObject(map);
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(StepDataManager.class.getName() + "$mStepAttitudeData"), obj.toString());
    }

    /**
     * Unlike the other two caches there is no limit, so the file holds every record waiting for
     * upload.
     */
    public void saveLocalAttitudeMap() {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<Long, ExerciseData> entry : stepAttitudeDataLocal.entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        JSONObject obj = new JSONObject(map);
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(StepDataManager.class.getName() + "$mStepAttitudeDataLocal"), obj.toString());
    }

    /**
     * Returns null for negative ids; on a miss a single-id request is sent unless one is already
     * in flight, and the summary arrives later through onBriefData.
     */
    public final DailySummary getBriefData(long id) {
        DailySummary data = null;
        if (id == -1) {
            return data;
        } else if (id < 0) {
            return data;
        }
        data = stepAttitudeDataBrief.get(id);
        if (data == null && !requestedIds.containsKey(id)) {
            requestedIds.put(id, true);
            List<Long> ids = List.of(id);
            Map<String, Object> extra = TypedCollections.singletonMap("ids", ids);
            requestBriefIds(ids, extra);
        }
        return data;
    }

    /**
     * Walks backwards so that removing index i does not shift entries not yet visited; the
     * caller's list is trimmed in place to ids neither cached nor in flight, which are marked
     * before the request. Example: [5, 7, 9] with 7 cached and 9 in flight sends [5].
     */
    public void requestBriefData(ArrayList<Long> ids) {
        for (int i = ids.size() - 1; i >= 0; i--) {
            long id = ids.get(i);
            if (id == -1) {
                Logger.debug(TAG, Log.getStackTraceString(new Throwable()));
            } else if (!stepAttitudeDataBrief.containsKey(id) && !requestedIds.containsKey(id)) {
                requestedIds.put(id, true);
            } else {
                ids.remove(i);
            }
        }
        if (ids.size() > 0) {
            Map<String, Object> extra = TypedCollections.singletonMap("ids", ids);
            requestBriefIds(ids, extra);
        }
    }

    /**
     * Same limit and ordering rules as saveAttitudeMap, applied to daily summaries.
     */
    public void saveBriefMap() {
        Map<String, Object> map = new HashMap<>();
        int n = 0;
        for (Map.Entry<Long, DailySummary> entry : stepAttitudeDataBrief.entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            n++;
            if  (n >= CACHE_LIMIT) {
                break;
            }
        }
        JSONObject obj = new JSONObject(map);
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(StepDataManager.class.getName() + "$mStepAttitudeDataBrief"), obj.toString());
    }

    /**
     * Builds the timeout task, registers each reply handler under its command and event code, then
     * replaces the sync thread; none of the handlers above receive events before this call.
     */
    public void initSync() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                DeviceController dc = ServiceLocator.getInstance(DeviceController.class);
                int state = dc.getLoginState();
                // The nested check lets only login states 1 and 2 through; a timeout in any other
                // state does nothing.
                if (state != 1) {
                    if (state == 2) {
                    } else {
                        return;
                    }
                }
                dc.resetSession(8, 0, 0);
            }
        };
        RunSpriteService.getInstance().addListener(loginCallback, StepDataManager.class.getName());
        BindCommand.getInstance().addCallback(2, loginResultHandler);
        TimeCommand.getInstance().addCallback(6, logoutHandler);
        InfoCommand.getInstance().addCallback(4, stepSetHandler);
        InfoCommand.getInstance().addCallback(2, powerHandler);
        PingCommand.getInstance().addCallback(2, deviceStatusHandler);
        ModeCommand.getInstance().addCallback(7, syncStartHandler);
        ModeCommand.getInstance().addCallback(8, syncEndHandler);
        ModeCommand.getInstance().addCallback(2, sportDataHandler);
        ModeCommand.getInstance().addCallback(18, stepDataHandler);
        ModeCommand.getInstance().addCallback(19, gaitDataHandler);
        ModeCommand.getInstance().addCallback(21, openHandler);

        // syncThread is static, so a second call or a second manager interrupts the previous
        // consumer, which leaves its wait or sleep on the interrupt, before a new one starts on
        // this instance's queue.
        if (syncThread != null) {
            try {
                syncThread.interrupt();
                syncThread = null;
            } catch (Exception e) {
            	e.printStackTrace();
                syncThread = null;
            } finally {
                syncThread = null;
            }
        }
        syncThread = new SyncThread(this);
        syncThread.start();
    }

    /**
     * Empties the three record caches and deletes their files; requestedIds and listeners are left
     * as they are.
     */
    public void clearAllData() {
        stepAttitudeData.clear();
        stepAttitudeDataLocal.clear();
        stepAttitudeDataBrief.clear();

        FileUtil.deleteFile(AppContext.getContext(), "td_device", DataUtil.md5(StepDataManager.class.getName() + "$mStepAttitudeData"));
        FileUtil.deleteFile(AppContext.getContext(), "td_device", DataUtil.md5(StepDataManager.class.getName() + "$mStepAttitudeDataLocal"));
        FileUtil.deleteFile(AppContext.getContext(), "td_device", DataUtil.md5(StepDataManager.class.getName() + "$mStepAttitudeDataBrief"));
    }

    public void onSyncStopped() {
    }

    public void loadOnCreate() {
        loadCachedData();
    }

    /**
     * Each file is handled on its own: a missing or unparsable file leaves its map as it was,
     * because the map is cleared only after the JSON parsed, and entries that are not objects are
     * skipped.
     */
    public void loadCachedData() {
        String json = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(StepDataManager.class.getName() + "$mStepAttitudeData"));
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                Iterator<String> keys = obj.keys();
                stepAttitudeData.clear();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject map = obj.optJSONObject(key);
                    if (map == null) {
                        continue;
                    }
                    ExerciseData data = new ExerciseData(map);
                    stepAttitudeData.put(Long.valueOf(key), data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        json = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(StepDataManager.class.getName() + "$mStepAttitudeDataLocal"));
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                Iterator<String> keys = obj.keys();
                stepAttitudeDataLocal.clear();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject map = obj.optJSONObject(key);
                    if (map == null) {
                        continue;
                    }
                    ExerciseData data = new ExerciseData(map);
                    stepAttitudeDataLocal.put(Long.valueOf(key), data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        json = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(StepDataManager.class.getName() + "$mStepAttitudeDataBrief"));
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                Iterator<String> keys = obj.keys();
                stepAttitudeDataBrief.clear();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject map = obj.optJSONObject(key);
                    if (map == null) {
                        continue;
                    }
                    DailySummary data = new DailySummary(map);
                    stepAttitudeDataBrief.put(Long.valueOf(key), data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重新获取设备信息
     */
    public void retryGetData() {
        if (!isLoggedIn()) {
            return;
        }
        // Queries go out only for steps 1 to 7; step 0 (chain done) or 8 (after the retry timer
        // skips step 7) sends nothing.
        if (syncStep >= 1 && syncStep <= 7) {
            // The step is captured in the callback so the retry tasks can tell whether a reply
            // advanced syncStep in the meantime.
            int sequence = syncStep;
            InfoCommand.getInstance().queryById(syncStep, new RetrySyncCallback(this, sequence));
        }
    }

    /**
     * Uploads only the first local record, the one with the largest key; the next is sent when
     * updateStepAttitudeResponse reports success.
     */
    public final void flushPending() {
        if (stepAttitudeDataLocal.isEmpty()) {
            return;
        }
        Map.Entry<Long, ExerciseData> entry = stepAttitudeDataLocal.entrySet().iterator().next();
        Long id = entry.getKey();
        ExerciseData data = entry.getValue();
        // hourEnd is the record time in seconds since its local midnight: a record at 09:30 gives
        // 9*3600 + 30*60 = 34200.
        String date = DateUtils.formatDate("yyyy-MM-dd", data.date * 1000);
        long millis = DateUtils.parseDate("yyyy-MM-dd", date);
        int hourEnd = (int) (data.date - millis / 1000);
        DailySummary info = new DailySummary();
        info.time = hourEnd;
        // The map key travels as extra data so the reply handler can remove this record.
        uploadAttitude(data, info, date, TypedCollections.singletonMap("id", id));
    }

    /**
     * Re-syncs the clock and, with a profile, sends sex as a flag (true when userSex is 1),
     * birthday, height and weight.
     */
    public void handleLoginResult(UserProfile user) {
        TimeCommand.getInstance().syncTime(DateUtils.getCurrentTime(), null);
        if (user != null) {
            ProfileRequests.getInstance().sendProfile(user.userSex == 1, user.birthday, user.height, user.weight, null);
        }
    }

    /**
     * No bound shoe device means disconnect, and an active login means nothing to do. Otherwise
     * the bind request carries the md5 of the user id, and only a non-zero send result is reported
     * here, as -1; the device's ret-coded reply goes to loginResultHandler, registered on the same
     * command.
     */
    public void startLoginFlow() {
        if (!isLoggedIn()) {
            RunSpriteService.getInstance().disconnect();
            return;
        }
        if (devLogin) {
            return;
        }
        DeviceController dc = ServiceLocator.getInstance(DeviceController.class);
        String id = dc.getUserId();
        BindCommand.getInstance().sendBind(DataUtil.md5(id), result -> {
            if (result != 0) {
                Map<String, StepDataListener> callbacks = new HashMap<>(listeners);
                for (StepDataListener listener : callbacks.values()) {
                    listener.onSyncCodeChanged(-1);
                }
            }
        });
    }

    /**
     * 同步处理
     */
    public void handleStepSync(boolean flag) {
        // Only an active device of type 2 is handled, and the controller is marked working before
        // either branch.
        DeviceController dc = ServiceLocator.getInstance(DeviceController.class);
        DeviceInfo device = dc.getActiveDevice();
        if (device == null || device.devType != 2) {
            return;
        }
        dc.setWorking(true);
        // Starting moves login state 0 to 1 and asks the device for its data unless a sport sync
        // is already running; a send failure resets the session with 8 and success marks the sync
        // as user-started. The 30-second timeout is armed only when the request is sent.
        if (flag) {
            if (dc.getLoginState() != 0) {
                return;
            }
            dc.setLoginState(1);
            if (!sportSyncing) {
                ModeCommand.getInstance().send(result -> {
                    if (result != 0) {
                        dc.resetSession(8, 0, 0);
                    } else {
                        userSyncing = true;
                    }
                });
                // 连接超时
                mainHandler.postDelayed(timeoutTask, TIMEOUT_INTERVAL);
            }
            dc.broadcastStatus(1);
        } else {
            // Finishing replaces any pending timeout, moves to login state 2 and pings; a zero
            // result leaves the timeout running until deviceStatusHandler cancels it, any other
            // result resets the session with 8 and cancels it.
            mainHandler.removeCallbacks(timeoutTask);
            dc.setLoginState(2);
            // 添加超时检测
            mainHandler.postDelayed(timeoutTask, TIMEOUT_INTERVAL);
            PingCommand.getInstance().ping(result -> {
                if (result == 0) {
                } else {
                    dc.resetSession(8, 0, 0);
                    mainHandler.removeCallbacks(timeoutTask);
                }
            });
        }
    }

    /**
     * 设备收到运动数据后，在同步线程中解析
     */
    public void parseSportRecords(Map<String, Object> data, boolean isSyncSportData, boolean isUserSyncSportData, Map<Long, ExerciseData> stepAttitudeDataTemp) {
        // Time is in minutes from midnight: 480 gives an offset of 28800 seconds.
        int timeOffset = 60 * (int) data.get("Time");
        Map<String, Object> infoTimestamp = (Map<String, Object>) data.get("Date");
        int hasRecord =  (boolean) infoTimestamp.get("Reserve") ? 1 : 0;
        int year = (int) infoTimestamp.get("Year");
        int month = (int) infoTimestamp.get("Month");
        int day = (int) infoTimestamp.get("Day");
        Calendar calendar = Calendar.getInstance();
        // Year counts from 2000 and Month is 1-based; the calendar still holds the current time of
        // day, which the format and parse round trip below strips.
        calendar.set(Calendar.YEAR, year + 2000);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // 0点
        long millis = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", calendar.getTimeInMillis()));
        // The key is the record start in epoch seconds, so gait events with the same day and Time
        // merge into one record.
        long key = millis / 1000 + timeOffset;
        ExerciseData attitudeData = stepAttitudeDataTemp.get(key);
        if (attitudeData == null) {
            attitudeData = new ExerciseData();
            attitudeData.date = key;
            stepAttitudeDataTemp.put(key, attitudeData);
        }
        // The record is created and its isEnd set even when the event carries no segments.
        attitudeData.isEnd = hasRecord;
        ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>) data.get("Datas");
        if (datas == null || datas.isEmpty()) {
            return;
        }
        for (Map<String, Object> segment : datas) {
            ExerciseData.ExerciseSegment s = new ExerciseData.ExerciseSegment();
            // 每段 120 秒
            s.begin = timeOffset + 2 * 60 * (int) segment.get("Offset");
            s.end = s.begin + 2 * 60;
            s.type = (int) segment.get("Type");
            s.stepNum = (int) segment.get("Step");
            s.burning = ( (int) segment.get("Calory")) * 16 / 1000;
            s.timeLen = ( (int) segment.get("ActiveTime")) * 5;
            s.cadence = (int) segment.get("Cadence");
            s.stride = ( (int) segment.get("Stride")) * 2;
            s.force = ( (int) segment.get("Force")) * 2;
            s.stepTime = ( (int) segment.get("StepTime")) * 10;
            s.stepAngle = ( ( (int) segment.get("StepAngle")) - 15) * 2;
            s.handringAngle = ( (int) segment.get("HandringAngle")) * 3;
            attitudeData.addSegment(s);
        }
    }

    /**
     * The reply is handled by stepAttitudeResponse, which caches the record and notifies
     * listeners.
     */
    public void requestAttitudeData(long dataId) {
        Map<String, Object> data = new HashMap<>();
        data.put("dataId", dataId);
        StateApi.getStepAttitudeData(data, stepAttitudeResponse, null);
    }

    /**
     * Without a selected device no request is sent; the extra data comes back with the reply so
     * its ids can be released from requestedIds.
     */
    public void requestBriefIds(List<Long> ids, Map<String, Object> extraData) {
        DeviceController dc = ServiceLocator.getInstance(DeviceController.class);
        DeviceInfo shoeDevice = dc.getSelectedDevice();
        if (shoeDevice == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("id", ids);
        data.put("devId", shoeDevice.devId);
        StateApi.getStepAttitudeBrief(data, stepAttitudeBriefResponse, extraData);
    }

    /**
     * 上传步态数据
     */
    public void uploadAttitude(ExerciseData attitudeData, DailySummary brief, String date, Map<String, Object> extraData) {
        // Needs a selected device; a null or empty date removes the local entry keyed by
        // brief.dataId and sends nothing.
        DeviceController dc = ServiceLocator.getInstance(DeviceController.class);
        DeviceInfo shoeDevice = dc.getSelectedDevice();
        if (shoeDevice == null) {
            return;
        }
        if  (date == null || "".equals(date)) {
            stepAttitudeDataLocal.remove(brief.dataId);
            return;
        }
        Map<String, Object> data = brief.toMap();
        // A negative summary id is left out of the payload, and the record, its isEnd, the date
        // and the device ids are added to the summary map.
        if (brief.id < 0 && data.containsKey("id")) {
            data.remove("id");
        }
        data.put("stepAttitudeDatas", attitudeData.toMap());
        data.put("isEnd", attitudeData.isEnd);
        data.put("date", date);
        data.put("devId", shoeDevice.devId);
        data.put("devBT", shoeDevice.devBT);
        StateApi.updateStepAttitude(data, updateStepAttitudeResponse, extraData);
    }

    /**
     * Every method has an empty default, so implementers override only the events they need.
     */
    public interface StepDataListener {
        default void onSyncCodeChanged(int code) {}
        default void onSyncStatus(int power) {}
        default void onSyncStart() {}
        default void onSyncEnd() {}
        default void onGaitData(int code, String message, long lastData) {}
        default void onBriefData(int code, String message, Map<Long, Boolean> successDataList) {}
        default void onAttitudeData(int code, String message, long lastData) {}
        default void onStepRecord(ExerciseData.ExerciseSegment segment) {}
        default void onOpenChanged(boolean isOpen) {}
    }
}
