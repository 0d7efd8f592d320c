package app.device.sync;

import app.bluetooth.BluetoothBase;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;
import app.command.CommandSender;
import app.base.RequestManager;
import app.util.AppContext;
import app.util.DataUtil;
import app.util.DateUtils;
import app.util.FileUtil;
import app.util.Logger;
import app.util.TypedCollections;
import app.device.api.SportDataApi;
import app.device.model.ActionDay;
import app.device.model.ActionLog;
import app.device.model.ActivityData;
import app.device.model.DailyStats;
import app.device.model.DeviceInfo;
import app.device.model.HealthData;
import app.device.model.HeartRateLog;
import app.device.model.HeartRateSummary;
import app.device.model.SegmentList;
import app.device.model.SleepRecord;
import app.device.model.SportRecordList;
import app.device.model.SportSummary;
import app.device.model.StatisticsRecord;
import app.device.model.TemperatureSeries;
import app.device.model.TipInfo;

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
 * Fields and handlers are public and the caches are plain maps; only messageQueue is guarded by a
 * lock. The merges built by handleStepData, handleHeartRateData and handleTemperatureData are
 * posted to mainHandler, so those cache changes run on the main thread.
 */
public class DeviceDataManager extends BaseDeviceController {
    /**
     * Tag passed to Logger for every message this class writes, including the stack traces logged
     * when a caller asks for id -1.
     */
    public static final String logTag = "f";
    /**
     * Orders Long keys largest first. The daily pages use it, so a page keyed by dataDate iterates
     * newest day first and its lastKey() is its oldest day; keys 300, 100 and 200 iterate as 300,
     * 200, 100.
     */
    public static final Comparator<Long> descendingOrder = (l1, l2) -> l2.compareTo(l1);
    /**
     * Same ordering, used by every TreeMap the constructor builds except handringActionData. In
     * the local maps, whose keys count down from -2, iteration starts at -2, so the first entry is
     * the earliest created. The last key is the most negative one, which the key allocation code
     * takes and decrements.
     */
    public static final Comparator<Long> descendingKeyOrder = (l1, l2) -> l2.compareTo(l1);
    /**
     * Static, so all instances share it; start() interrupts whatever thread is held here before
     * replacing it with a new SyncQueueThread.
     */
    public static Thread syncThread = null;
    /**
     * Listeners keyed by the tag given to addListener; a second listener under the same tag
     * replaces the first. Every notification loop iterates over a copy of this map.
     */
    public final Map<String, SportDataListener> listeners = new HashMap<>();
    /**
     * True while an upload started by uploadNextLocalData waits for its response.
     * uploadNextLocalData returns at once while it is set. The update callbacks clear it, and so
     * do the no-date branches of the update methods.
     */
    public boolean syncing = false;
    /**
     * Heart rate detail fetched from the server, keyed by dataId. heartRateCallback and
     * heartRateUpdateCallback fill it, and getHeartRate and the heart rate merge read it.
     * saveHeartRateData persists only the first 50 entries in key order.
     */
    public final Map<Long, HeartRateLog> heartRateData;
    /**
     * Heart rate detail recorded from the device and not yet uploaded, keyed by negative numbers
     * counting down from -2. A local summary points here through its dataId, and the entry is
     * removed when heartRateUpdateCallback confirms the upload of that summary.
     */
    public final Map<Long, HeartRateLog> heartRateDataLocal;
    /**
     * Heart rate summaries from the server, keyed by brief id; each summary's dataId names its
     * detail in heartRateData.
     */
    public final Map<Long, HeartRateSummary> heartRateDataBrief;
    /**
     * Local heart rate summaries under negative keys. uploadNextLocalData walks them in key order
     * and passes the key as briefId, which is how the update callback finds the entry to delete.
     */
    public final Map<Long, HeartRateSummary> heartRateDataBriefLocal;
    /**
     * Brief ids whose fetch is in flight. getHeartRateBrief and requestMissingHeartRateBriefs add
     * to it so an id is asked for only once at a time, and heartRateBriefCallback removes the ids
     * it was sent whatever the outcome.
     */
    public final Map<Long, Boolean> heartRateRequested;
    /**
     * Temperature counterpart of heartRateData, filled by temperatureCallback and
     * temperatureUpdateCallback. The four maps after it follow the same pattern as the heart rate
     * maps.
     */
    public final Map<Long, TemperatureSeries> temperatureData;
    public final Map<Long, TemperatureSeries> temperatureDataLocal;
    public final Map<Long, StatisticsRecord> temperatureDataBrief;
    public final Map<Long, StatisticsRecord> temperatureDataBriefLocal;
    public final Map<Long, Boolean> temperatureRequested;
    /**
     * Step detail (ActivityData) from the server. The step maps after it follow the heart rate
     * pattern, and local step detail grows as handleStepData appends segments to it.
     */
    public final Map<Long, ActivityData> stepData;
    public final Map<Long, ActivityData> stepDataLocal;
    public final Map<Long, DailyStats> stepDataBrief;
    public final Map<Long, DailyStats> stepDataBriefLocal;
    public final Map<Long, Boolean> stepRequested;
    /**
     * Sleep detail (SegmentList) from the server. The local sleep maps are filled by
     * handringActionUpdateCallback from server answers, because handleSleepData does nothing.
     */
    public final Map<Long, SegmentList> sleepData;
    public final Map<Long, SegmentList> sleepDataLocal;
    public final Map<Long, SleepRecord> sleepDataBrief;
    public final Map<Long, SleepRecord> sleepDataBriefLocal;
    public final Map<Long, Boolean> sleepRequested;
    /**
     * Action days fetched from the server by dataId. Action has no summary map, so actionRequested
     * marks detail fetches instead, also keyed by dataId.
     */
    public final Map<Long, ActionDay> actionData;
    /**
     * Action days waiting for upload. uploadNextLocalData sends the first non-null value, and
     * actionUpdateCallback removes the key that comes back as dataId.
     */
    public final Map<Long, ActionDay> actionDataLocal;
    public final Map<Long, Boolean> actionRequested;
    /**
     * Free-sport record lists from the server. The local map holds lists waiting for upload and
     * the brief map holds SportSummary entries. There is no local summary map, so
     * getHandringSportFreeBrief returns null for negative ids.
     */
    public final Map<Long, SportRecordList> handringSportFreeData;
    public final Map<Long, SportRecordList> handringSportFreeDataLocal;
    public final Map<Long, SportSummary> handringSportFreeDataBrief;
    public final Map<Long, Boolean> handringSportFreeRequested;
    /**
     * Raw action logs keyed by actionDate, the day start in seconds. Built without a comparator,
     * so unlike the other maps it iterates oldest day first. uploadNextLocalData uploads from the
     * front, and handringActionUpdateCallback removes the day the server echoes back.
     */
    public final Map<Long, ActionLog> handringActionData;
    /**
     * Copied into every queued event as isUserSyncSportData. setUserSyncSportData sets it, and
     * syncEndHandler and clearAll reset it.
     */
    public boolean userSyncSportData;
    /**
     * Set by syncStartHandler and cleared by syncEndHandler; syncTrigger synthesises an end event
     * only while it is true.
     */
    public boolean syncSportData;
    /**
     * Handler on the main looper. The step, heart rate and temperature handlers post their cache
     * merges here, so those merges run one after another on the main thread.
     */
    public final Handler mainHandler;
    /**
     * Event maps from the device listeners, in arrival order. Every producer adds under the
     * queue's own monitor and calls notifyAll there, and clearAll empties it under the same lock.
     */
    public final Queue<Map<String, Object>> messageQueue;
    /**
     * Daily HealthData pages, index 0 holding the newest days. Each page is keyed by dataDate in
     * descending order, and pages fetched with idx -1 are cut at 50 entries. findDailyData,
     * getNextDailyData and addDailyData rely on later pages holding older days than earlier ones.
     */
    public final ArrayList<Map<Long, HealthData>> dailyDataPages;
    /**
     * Notifies listeners directly instead of queueing the event; registered with CommandSender in
     * start() like every listener of this kind here.
     */
    public final CallbackRouter.Listener syncStartHandler;
    /**
     * Also run by syncTrigger with an empty HashMap, so a login timeout ends a running sync the
     * same way as the device's end event.
     */
    public final CallbackRouter.Listener syncEndHandler;
    /**
     * Every sport event received so far, kept in memory and written out in full after each one;
     * nothing in this class removes entries.
     */
    public final List<Map<String, Object>> sportDataList;
    public final CallbackRouter.Listener sportDataHandler;
    public final CallbackRouter.Listener handringSportFreeHandler;
    public final CallbackRouter.Listener todaySportHandler;
    public final CallbackRouter.Listener sleepDataHandler;
    public final CallbackRouter.Listener sleepSettingHandler;
    public final CallbackRouter.Listener heartRateHandler;
    public final CallbackRouter.Listener temperatureHandler;
    public final CallbackRouter.Listener actionHandler;
    /**
     * Forwards live heart rate readings straight to the listeners; registered in start().
     */
    public final CallbackRouter.Listener syncingOnHeartRateLive;
    /**
     * Response callbacks handed to SportDataApi. The brief, update and action callbacks read extra
     * keys (ids, briefId, dataId, id, idx) from the map that the matching request method passed
     * along with the request.
     */
    public final RequestManager.ResponseCallback allDataCallback;
    public final RequestManager.ResponseCallback heartRateCallback;
    public final RequestManager.ResponseCallback heartRateBriefCallback;
    public final RequestManager.ResponseCallback temperatureCallback;
    public final RequestManager.ResponseCallback temperatureBriefCallback;
    public final RequestManager.ResponseCallback heartRateUpdateCallback;
    public final RequestManager.ResponseCallback temperatureUpdateCallback;
    public final RequestManager.ResponseCallback sleepCallback;
    public final RequestManager.ResponseCallback sleepBriefCallback;
    public final RequestManager.ResponseCallback sleepUpdateCallback;
    public final RequestManager.ResponseCallback stepCallback;
    public final RequestManager.ResponseCallback stepBriefCallback;
    public final RequestManager.ResponseCallback stepUpdateCallback;
    public final RequestManager.ResponseCallback actionCallback;
    public final RequestManager.ResponseCallback actionUpdateCallback;
    /**
     * Handles action log uploads; it notifies no listener and identifies the uploaded log from the
     * response body.
     */
    public final RequestManager.ResponseCallback handringActionUpdateCallback;
    /**
     * Despite its name, this answers requestTip.
     */
    public final RequestManager.ResponseCallback deviceInfoCallback;
    public final RequestManager.ResponseCallback handringSportFreeCallback;
    public final RequestManager.ResponseCallback handringSportFreeBriefCallback;
    public final RequestManager.ResponseCallback handringSportFreeUpdateCallback;
    /**
     * Registered with HandRingService in start(); only its timeout hook is overridden.
     */
    public final BluetoothBase.LoginListener syncTrigger;

    /**
     * Callbacks fired by this class, each with an empty default so an implementation overrides
     * only what it needs. In the load and update methods code is 0 on success and -1 otherwise.
     * tag is the server message when the server answered with code 0 and empty otherwise, and
     * dataId stays -1 unless a record was stored.
     */
    public interface SportDataListener {
        default void onActionLoaded(int code, String tag, long dataId) {
        }

        default void onActionUpdated(int code, String tag, long dataId) {
        }

        default void onDeviceInfoLoaded(String tag) {
        }

        /**
         * Receives the page that changed and its index. allDataCallback passes code == 0 as the
         * first argument with its idx, which is -1 for a full refetch. addDailyData always passes
         * true.
         */
        default void onDailyDataUpdated(boolean isFirst, int index, Map<Long, HealthData> map) {
        }

        /**
         * The map holds the ids stored from that response, each mapped to TRUE; it is empty when
         * the request failed.
         */
        default void onHandringSportFreeBriefsLoaded(int code, String tag, Map<Long, Boolean> map) {
        }

        default void onHandringSportFreeLoaded(int code, String tag, long dataId) {
        }

        default void onHandringSportFreeUpdated(int code, String tag, long dataId) {
        }

        default void onHeartRateBriefsLoaded(int code, String tag, Map<Long, Boolean> map) {
        }

        /**
         * Receives the device event's State and HeartRate values unchanged, without them passing
         * through messageQueue.
         */
        default void onHeartRateLive(int state, int rate) {
        }

        default void onHeartRateLoaded(int code, String tag, long dataId) {
        }

        /**
         * In the update callbacks dataId is the id of the stored summary, not of the detail
         * record.
         */
        default void onHeartRateUpdated(int code, String tag, long dataId) {
        }

        default void onSleepBriefsLoaded(int code, String tag, Map<Long, Boolean> map) {
        }

        default void onSleepLoaded(int code, String tag, long dataId) {
        }

        default void onSleepUpdated(int code, String tag, long dataId) {
        }

        default void onStepBriefsLoaded(int code, String tag, Map<Long, Boolean> map) {
        }

        default void onStepLoaded(int code, String tag, long dataId) {
        }

        default void onStepUpdated(int code, String tag, long dataId) {
        }

        default void onSyncFinished() {
        }

        /**
         * Fired by syncStartHandler after syncSportData has been set to true.
         */
        default void onSyncStart() {
        }

        default void onTemperatureBriefsLoaded(int code, String tag, Map<Long, Boolean> map) {
        }

        default void onTemperatureLoaded(int code, String tag, long dataId) {
        }

        default void onTemperatureUpdated(int code, String tag, long dataId) {
        }
    }

    /**
     * Builds every cache empty and creates the handlers and callbacks. Nothing is read from
     * storage here, so the caches stay empty until reload or loadFromStorage reads the saved
     * files.
     */
    public DeviceDataManager() {
        Comparator<Long> comparator = descendingKeyOrder;
        this.heartRateData = new TreeMap<>(comparator);
        this.heartRateDataLocal = new TreeMap<>(comparator);
        this.heartRateDataBrief = new TreeMap<>(comparator);
        this.heartRateDataBriefLocal = new TreeMap<>(comparator);
        this.heartRateRequested = new HashMap<>();
        this.temperatureData = new TreeMap<>(comparator);
        this.temperatureDataLocal = new TreeMap<>(comparator);
        this.temperatureDataBrief = new TreeMap<>(comparator);
        this.temperatureDataBriefLocal = new TreeMap<>(comparator);
        this.temperatureRequested = new HashMap<>();
        this.stepData = new TreeMap<>(comparator);
        this.stepDataLocal = new TreeMap<>(comparator);
        this.stepDataBrief = new TreeMap<>(comparator);
        this.stepDataBriefLocal = new TreeMap<>(comparator);
        this.stepRequested = new HashMap<>();
        this.sleepData = new TreeMap<>(comparator);
        this.sleepDataLocal = new TreeMap<>(comparator);
        this.sleepDataBrief = new TreeMap<>(comparator);
        this.sleepDataBriefLocal = new TreeMap<>(comparator);
        this.sleepRequested = new HashMap<>();
        this.actionData = new TreeMap<>(comparator);
        this.actionDataLocal = new TreeMap<>(comparator);
        this.actionRequested = new HashMap<>();
        this.handringSportFreeData = new TreeMap<>(comparator);
        this.handringSportFreeDataLocal = new TreeMap<>(comparator);
        this.handringSportFreeDataBrief = new TreeMap<>(comparator);
        this.handringSportFreeRequested = new HashMap<>();
        // Natural ascending order, unlike the other TreeMaps, so the oldest actionDate comes
        // first.
        this.handringActionData = new TreeMap<>();
        this.userSyncSportData = false;
        this.syncSportData = false;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.messageQueue = new LinkedList<>();
        this.dailyDataPages = new ArrayList<>();
        // Sets syncSportData before notifying, so a listener calling isSyncSportData() inside
        // onSyncStart already sees true; this event map is not queued.
        this.syncStartHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                syncSportData = true;
                // Iterating over a copy lets a listener add or remove listeners from inside its
                // callback without a ConcurrentModificationException on the map. Every
                // notification loop in this class uses the same copy pattern.
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onSyncStart();
                }
            }
        };
        this.syncEndHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                // Both flags are cleared before they are copied into the map, so the SyncDataEnd
                // event always carries false for both.
                syncSportData = false;
                userSyncSportData = false;
                map.put("queueDataType", "SyncDataEnd");
                map.put("isSyncSportData", syncSportData);
                map.put("isUserSyncSportData", userSyncSportData);
                // Adding and notifying under the queue's monitor means a thread waiting on
                // messageQueue wakes only after the event is in place.
                synchronized (messageQueue) {
                    messageQueue.add(map);
                    messageQueue.notifyAll();
                }
            }
        };
        this.sportDataList = new ArrayList<>();
        // Besides queueing the event, keeps it in sportDataList and writes the whole list to a
        // file again each time.
        this.sportDataHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                // The same map object is stored and then tagged below, so the file written now
                // lacks the three queue keys, while the next write includes them for this entry.
                sportDataList.add(map);
                // The file name is the plain class name of SportDataListStore plus a suffix, not
                // an md5 hash like the names the other save methods use.
                FileUtil.writeStringToDir(AppContext.getContext(), "td_device", SportDataListStore.class.getName() + "$sportDataList",
                        new JSONArray(sportDataList).toString());
                map.put("queueDataType", "SportDataRet");
                map.put("isSyncSportData", syncSportData);
                map.put("isUserSyncSportData", userSyncSportData);
                synchronized (messageQueue) {
                    messageQueue.add(map);
                    messageQueue.notifyAll();
                }
            }
        };
        // Queued with only its three extra keys added; the two flags are a snapshot taken when the
        // event arrives, not when it leaves the queue.
        this.handringSportFreeHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                map.put("queueDataType", "SportFreeRet");
                map.put("isSyncSportData", syncSportData);
                map.put("isUserSyncSportData", userSyncSportData);
                synchronized (messageQueue) {
                    messageQueue.add(map);
                    messageQueue.notifyAll();
                }
            }
        };
        // Same tagging and queueing as the other queueing listeners; only the queueDataType value
        // differs.
        this.todaySportHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                map.put("queueDataType", "TodaySportData");
                map.put("isSyncSportData", syncSportData);
                map.put("isUserSyncSportData", userSyncSportData);
                synchronized (messageQueue) {
                    messageQueue.add(map);
                    messageQueue.notifyAll();
                }
            }
        };
        // Same as the other queueing listeners; handleSleepData, the matching handler name here,
        // has an empty body.
        this.sleepDataHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                map.put("queueDataType", "SleepDataRet");
                map.put("isSyncSportData", syncSportData);
                map.put("isUserSyncSportData", userSyncSportData);
                synchronized (messageQueue) {
                    messageQueue.add(map);
                    messageQueue.notifyAll();
                }
            }
        };
        // Same as the other queueing listeners; handleSleepSettingData, the matching handler name
        // here, has an empty body.
        this.sleepSettingHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                map.put("queueDataType", "SleepSettingRet");
                map.put("isSyncSportData", syncSportData);
                map.put("isUserSyncSportData", userSyncSportData);
                synchronized (messageQueue) {
                    messageQueue.add(map);
                    messageQueue.notifyAll();
                }
            }
        };
        // Same as the other queueing listeners.
        this.heartRateHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                map.put("queueDataType", "HeartRateDataRet");
                map.put("isSyncSportData", syncSportData);
                map.put("isUserSyncSportData", userSyncSportData);
                synchronized (messageQueue) {
                    messageQueue.add(map);
                    messageQueue.notifyAll();
                }
            }
        };
        // Same as the other queueing listeners.
        this.temperatureHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                map.put("queueDataType", "TemperatureDataRet");
                map.put("isSyncSportData", syncSportData);
                map.put("isUserSyncSportData", userSyncSportData);
                synchronized (messageQueue) {
                    messageQueue.add(map);
                    messageQueue.notifyAll();
                }
            }
        };
        // Same as the other queueing listeners.
        this.actionHandler = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                map.put("queueDataType", "ActionDataRet");
                map.put("isSyncSportData", syncSportData);
                map.put("isUserSyncSportData", userSyncSportData);
                synchronized (messageQueue) {
                    messageQueue.add(map);
                    messageQueue.notifyAll();
                }
            }
        };
        this.syncingOnHeartRateLive = new CallbackRouter.Listener() {
            @Override
            public void onEvent(Map<String, Object> map) {
                // Unboxing throws a NullPointerException when State or HeartRate is absent, before
                // any listener is called.
                int state = (Integer) map.get("State");
                int heartRate = (Integer) map.get("HeartRate");
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onHeartRateLive(state, heartRate);
                }
            }
        };
        // Fills dailyDataPages from a getAllData response. The response is applied only if the
        // selected device still has the devId and devBT that requestAllData put into the callback
        // map; a reply meant for another device is dropped without notifying anyone.
        this.allDataCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                int code = apiResponse.code;
                int idx = (Integer) map.get("idx");
                int devId = (Integer) map.get("devId");
                String devBT = (String) map.get("devBT");
                DeviceInfo selectedDevice = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice();
                if (selectedDevice != null && selectedDevice.devId == devId && selectedDevice.devBT.equals(devBT)) {
                    Map<Long, HealthData> page = null;
                    try {
                        JSONArray jSONArray = new JSONArray(apiResponse.body);
                        int length = jSONArray.length();
                        // Starts as a fresh empty page. When nothing ends up stored, listeners
                        // still receive this empty map.
                        page = new TreeMap<>(descendingOrder);
                        if (idx == -1) {
                            // Split the full list into pages of at most 50 entries
                            int pageIndex = 0;
                            int offset = 0;
                            // Worked example: 120 entries put entries 0 to 49 in page 0, 50 to 99
                            // in page 1 and 100 to 119 in page 2. Across the passes length falls
                            // 120, 70, 20, 0 and offset rises 0, 50, 100.
                            while (length > 0) {
                                Map<Long, HealthData> pageMap;
                                // An existing page is reused, so a refetch overwrites entries that
                                // have the same dataDate instead of duplicating them; entries
                                // missing from the new response stay.
                                if (pageIndex < dailyDataPages.size()) {
                                    pageMap = dailyDataPages.get(pageIndex);
                                } else {
                                    pageMap = new TreeMap<>(descendingOrder);
                                    // pageIndex equals the page count at this point, so this
                                    // appends.
                                    dailyDataPages.add(pageIndex, pageMap);
                                }
                                // After the loop page is the last page filled, and listeners
                                // receive that page together with idx -1.
                                page = pageMap;
                                int count = 0;
                                while (count < length && count < 50) {
                                    JSONObject optJSONObject = jSONArray.optJSONObject(count + offset);
                                    if (optJSONObject != null) {
                                        HealthData healthData = new HealthData(optJSONObject);
                                        pageMap.put(healthData.dataDate, healthData);
                                    }
                                    count++;
                                }
                                pageIndex++;
                                length -= count;
                                offset += count;
                            }
                        } else if (length > 0) {
                            // idx comes from getDailyDataPage or getLatestDailyData.
                            // getDailyDataPage never tags a value above the page count at the time
                            // of the request, so the add below appends while that count is
                            // unchanged.
                            if (idx < dailyDataPages.size()) {
                                page = dailyDataPages.get(idx);
                            } else {
                                dailyDataPages.add(idx, page);
                            }
                            for (int i = 0; i < length; i++) {
                                JSONObject optJSONObject2 = jSONArray.optJSONObject(i);
                                if (optJSONObject2 != null) {
                                    HealthData healthData2 = new HealthData(optJSONObject2);
                                    page.put(healthData2.dataDate, healthData2);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Logger.debug(logTag, "OnGetAllData fail :" + apiResponse.body);
                    }
                    // Rewrites all pages even when nothing changed.
                    saveDailyData();
                    for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                        // The first argument is true only when the server answered with code 0.
                        sportDataListener.onDailyDataUpdated(code == 0, idx, page);
                    }
                }
            }
        };
        // Stores one heart rate detail fetched by requestHeartRate. A non-zero server code, a
        // parse error or a record whose dataId is -1 all report -1; only a stored record reports 0
        // together with its dataId.
        this.heartRateCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        HeartRateLog heartRateLog = new HeartRateLog(new JSONObject(apiResponse.body));
                        // The model reports -1 as its dataId when the body did not yield a usable
                        // record, and such a record is not cached.
                        if (heartRateLog.dataId == -1L) {
                            code = -1;
                        } else {
                            dataId = heartRateLog.dataId;
                            heartRateData.put(heartRateLog.dataId, heartRateLog);
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetHeartRate error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                // Runs on every outcome, rewriting the first 50 cached entries even when nothing
                // was added.
                saveHeartRateData();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onHeartRateLoaded(code, str, dataId);
                }
            }
        };
        // Stores heart rate summaries fetched by requestHeartRateBriefs and reports which ids
        // arrived.
        this.heartRateBriefCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                Map<Long, Boolean> hashMap = new HashMap<>();
                String str = "";
                ArrayList typedValue = TypedCollections.getTypedValue(map, "ids", ArrayList.class);
                if (typedValue == null) {
                    typedValue = new ArrayList<>();
                }
                // The ids sent with the request are released before the result is checked, so an
                // id that failed can be asked for again by the next getHeartRateBrief.
                for (Long id : (ArrayList<Long>) typedValue) {
                    long longValue = id;
                    heartRateRequested.remove(longValue);
                }
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONArray jSONArray = new JSONArray(apiResponse.body);
                        int length = jSONArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject optJSONObject = jSONArray.optJSONObject(i);
                            if (optJSONObject != null) {
                                HeartRateSummary heartRateSummary = new HeartRateSummary(optJSONObject);
                                // Entries with id -1 are skipped and don't appear in the map
                                // handed to listeners.
                                if (heartRateSummary.id != -1L) {
                                    hashMap.put(heartRateSummary.id, Boolean.TRUE);
                                    heartRateDataBrief.put(heartRateSummary.id, heartRateSummary);
                                }
                            }
                        }
                        // A code-0 response that yields no usable entry is reported as -1; for
                        // example a body of [] gives an empty map and code -1.
                        if (hashMap.isEmpty()) {
                            code = -1;
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetHeartRate error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveHeartRateDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onHeartRateBriefsLoaded(code, str, hashMap);
                }
            }
        };
        // Same flow as heartRateCallback for a TemperatureSeries fetched by requestTemperature.
        this.temperatureCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        TemperatureSeries temperatureSeries = new TemperatureSeries(new JSONObject(apiResponse.body));
                        if (temperatureSeries.dataId != -1L) {
                            temperatureData.put(temperatureSeries.dataId, temperatureSeries);
                            dataId = temperatureSeries.dataId;
                        } else {
                            code = -1;
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetTemperature error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveTemperatureData();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onTemperatureLoaded(code, str, dataId);
                }
            }
        };
        // Same flow as heartRateBriefCallback, releasing the ids from temperatureRequested.
        this.temperatureBriefCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                Map<Long, Boolean> hashMap = new HashMap<>();
                String str = "";
                ArrayList typedValue = TypedCollections.getTypedValue(map, "ids", ArrayList.class);
                if (typedValue == null) {
                    typedValue = new ArrayList<>();
                }
                for (Long id : (ArrayList<Long>) typedValue) {
                    long longValue = id;
                    temperatureRequested.remove(longValue);
                }
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONArray jSONArray = new JSONArray(apiResponse.body);
                        int length = jSONArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject optJSONObject = jSONArray.optJSONObject(i);
                            if (optJSONObject != null) {
                                StatisticsRecord statisticsRecord = new StatisticsRecord(optJSONObject);
                                if (statisticsRecord.id != -1L) {
                                    hashMap.put(statisticsRecord.id, Boolean.TRUE);
                                    temperatureDataBrief.put(statisticsRecord.id, statisticsRecord);
                                }
                            }
                        }
                        if (hashMap.isEmpty()) {
                            code = -1;
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetTemperatureBrief error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveTemperatureDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onTemperatureBriefsLoaded(code, str, hashMap);
                }
            }
        };
        // Handles the server's answer to updateHeartRate. On success it deletes the uploaded local
        // entry and stores the returned detail and summary. It then merges todayAllData into the
        // daily pages and continues the upload chain.
        this.heartRateUpdateCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONObject jSONObject = new JSONObject(apiResponse.body);
                        JSONObject optJSONObject = jSONObject.optJSONObject("heartRate");
                        JSONObject optJSONObject2 = jSONObject.optJSONObject("heartRateBrief");
                        if (optJSONObject != null && optJSONObject2 != null) {
                            // briefId is the local key that uploadNextLocalData attached. The
                            // local summary is removed together with the detail its dataId points
                            // at, and both local files are rewritten at once so the entry is not
                            // sent again after a restart.
                            Long l = TypedCollections.getTypedValue(map, "briefId", Long.class);
                            if (l != null) {
                                HeartRateSummary remove = heartRateDataBriefLocal.remove(l);
                                if (remove != null) {
                                    heartRateDataLocal.remove(remove.dataId);
                                }
                                saveHeartRateDataLocal();
                                saveHeartRateDataBriefLocal();
                            }
                            HeartRateLog heartRateLog = new HeartRateLog(optJSONObject);
                            HeartRateSummary heartRateSummary = new HeartRateSummary(optJSONObject2);
                            // Both ids must be real server ids; listeners then get the summary id
                            // as dataId.
                            if (heartRateLog.dataId != -1L && heartRateSummary.id != -1L) {
                                dataId = heartRateSummary.id;
                                heartRateData.put(heartRateLog.dataId, heartRateLog);
                                heartRateDataBrief.put(heartRateSummary.id, heartRateSummary);
                            } else {
                                code = -1;
                            }
                            // addDailyData places the day's summary in the right page and fires
                            // onDailyDataUpdated itself.
                            JSONObject optJSONObject3 = jSONObject.optJSONObject("todayAllData");
                            if (optJSONObject3 != null) {
                                addDailyData(new HealthData(optJSONObject3));
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnUpdateHeartRate error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                // syncing is cleared before uploadNextLocalData so its guard lets the next upload
                // through. After a failure the chain stops here and the local entry stays for a
                // later call.
                syncing = false;
                if (code == 0) {
                    uploadNextLocalData();
                }
                saveHeartRateData();
                saveHeartRateDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onHeartRateUpdated(code, str, dataId);
                }
            }
        };
        // Same flow as heartRateUpdateCallback for temperature, reading the temperatures and
        // temperatureBrief objects.
        this.temperatureUpdateCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONObject jSONObject = new JSONObject(apiResponse.body);
                        JSONObject optJSONObject = jSONObject.optJSONObject("temperatures");
                        JSONObject optJSONObject2 = jSONObject.optJSONObject("temperatureBrief");
                        if (optJSONObject != null && optJSONObject2 != null) {
                            Long l = TypedCollections.getTypedValue(map, "briefId", Long.class);
                            if (l != null) {
                                StatisticsRecord remove = temperatureDataBriefLocal.remove(l);
                                if (remove != null) {
                                    temperatureDataLocal.remove(remove.dataId);
                                }
                                saveTemperatureDataLocal();
                                saveTemperatureDataBriefLocal();
                            }
                            TemperatureSeries temperatureSeries = new TemperatureSeries(optJSONObject);
                            StatisticsRecord statisticsRecord = new StatisticsRecord(optJSONObject2);
                            if (temperatureSeries.dataId != -1L && statisticsRecord.id != -1L) {
                                dataId = statisticsRecord.id;
                                temperatureData.put(temperatureSeries.dataId, temperatureSeries);
                                temperatureDataBrief.put(statisticsRecord.id, statisticsRecord);
                            } else {
                                code = -1;
                            }
                            JSONObject optJSONObject3 = jSONObject.optJSONObject("todayAllData");
                            if (optJSONObject3 != null) {
                                addDailyData(new HealthData(optJSONObject3));
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnUpdateTemperature error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                syncing = false;
                if (code == 0) {
                    uploadNextLocalData();
                }
                saveTemperatureData();
                saveTemperatureDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onTemperatureUpdated(code, str, dataId);
                }
            }
        };
        // Same flow as heartRateCallback for a sleep SegmentList fetched by requestSleep.
        this.sleepCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        SegmentList segmentList = new SegmentList(new JSONObject(apiResponse.body));
                        if (segmentList.dataId == -1L) {
                            code = -1;
                        } else {
                            dataId = segmentList.dataId;
                            sleepData.put(segmentList.dataId, segmentList);
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetSleep error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveSleepData();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onSleepLoaded(code, str, dataId);
                }
            }
        };
        // Same flow as heartRateBriefCallback, releasing the ids from sleepRequested.
        this.sleepBriefCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                Map<Long, Boolean> hashMap = new HashMap<>();
                String str = "";
                ArrayList typedValue = TypedCollections.getTypedValue(map, "ids", ArrayList.class);
                if (typedValue == null) {
                    typedValue = new ArrayList<>();
                }
                for (Long id : (ArrayList<Long>) typedValue) {
                    long longValue = id;
                    sleepRequested.remove(longValue);
                }
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONArray jSONArray = new JSONArray(apiResponse.body);
                        int length = jSONArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject optJSONObject = jSONArray.optJSONObject(i);
                            if (optJSONObject != null) {
                                SleepRecord sleepRecord = new SleepRecord(optJSONObject);
                                if (sleepRecord.id != -1L) {
                                    hashMap.put(sleepRecord.id, Boolean.TRUE);
                                    sleepDataBrief.put(sleepRecord.id, sleepRecord);
                                }
                            }
                        }
                        if (hashMap.isEmpty()) {
                            code = -1;
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetSleepBrief error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveSleepDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onSleepBriefsLoaded(code, str, hashMap);
                }
            }
        };
        // Same outline as heartRateUpdateCallback, except that the local entry is removed as soon
        // as the server reports code 0, before the body is parsed. It is therefore dropped even
        // when the response has no sleep objects or fails to parse.
        this.sleepUpdateCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    Long l = TypedCollections.getTypedValue(map, "briefId", Long.class);
                    if (l != null) {
                        SleepRecord remove = sleepDataBriefLocal.remove(l);
                        if (remove != null) {
                            sleepDataLocal.remove(remove.dataId);
                        }
                        saveSleepDataLocal();
                        saveSleepDataBriefLocal();
                    }
                    try {
                        JSONObject jSONObject = new JSONObject(apiResponse.body);
                        JSONObject optJSONObject = jSONObject.optJSONObject("sleep");
                        JSONObject optJSONObject2 = jSONObject.optJSONObject("sleepBrief");
                        if (optJSONObject != null && optJSONObject2 != null) {
                            SleepRecord sleepRecord = new SleepRecord(optJSONObject2);
                            SegmentList segmentList = new SegmentList(optJSONObject);
                            if (segmentList.dataId != -1L && sleepRecord.id != -1L) {
                                dataId = sleepRecord.id;
                                sleepDataBrief.put(sleepRecord.id, sleepRecord);
                                sleepData.put(segmentList.dataId, segmentList);
                            } else {
                                code = -1;
                            }
                            JSONObject optJSONObject3 = jSONObject.optJSONObject("todayAllData");
                            if (optJSONObject3 != null) {
                                addDailyData(new HealthData(optJSONObject3));
                            }
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnUpdateSleep error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                syncing = false;
                if (code == 0) {
                    uploadNextLocalData();
                }
                saveSleepData();
                saveSleepDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onSleepUpdated(code, str, dataId);
                }
            }
        };
        // Same flow as heartRateCallback for step ActivityData fetched by requestStep.
        this.stepCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        ActivityData activityData = new ActivityData(new JSONObject(apiResponse.body));
                        if (activityData.dataId == -1L) {
                            code = -1;
                        } else {
                            dataId = activityData.dataId;
                            stepData.put(activityData.dataId, activityData);
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetStep error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveStepData();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onStepLoaded(code, str, dataId);
                }
            }
        };
        // Same flow as heartRateBriefCallback, releasing the ids from stepRequested.
        this.stepBriefCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                Map<Long, Boolean> hashMap = new HashMap<>();
                String str = "";
                ArrayList typedValue = TypedCollections.getTypedValue(map, "ids", ArrayList.class);
                if (typedValue == null) {
                    typedValue = new ArrayList<>();
                }
                for (Long id : (ArrayList<Long>) typedValue) {
                    long longValue = id;
                    stepRequested.remove(longValue);
                }
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONArray jSONArray = new JSONArray(apiResponse.body);
                        int length = jSONArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject optJSONObject = jSONArray.optJSONObject(i);
                            if (optJSONObject != null) {
                                DailyStats dailyStats = new DailyStats(optJSONObject);
                                if (dailyStats.id != -1L) {
                                    hashMap.put(dailyStats.id, Boolean.TRUE);
                                    stepDataBrief.put(dailyStats.id, dailyStats);
                                }
                            }
                        }
                        if (hashMap.isEmpty()) {
                            code = -1;
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetStepBrief error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveStepDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onStepBriefsLoaded(code, str, hashMap);
                }
            }
        };
        // Same flow as heartRateUpdateCallback for steps. The summary is built before the detail,
        // but both are stored only when both ids are real.
        this.stepUpdateCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONObject jSONObject = new JSONObject(apiResponse.body);
                        JSONObject optJSONObject = jSONObject.optJSONObject("step");
                        JSONObject optJSONObject2 = jSONObject.optJSONObject("stepBrief");
                        if (optJSONObject != null && optJSONObject2 != null) {
                            Long l = TypedCollections.getTypedValue(map, "briefId", Long.class);
                            if (l != null) {
                                DailyStats remove = stepDataBriefLocal.remove(l);
                                if (remove != null) {
                                    stepDataLocal.remove(remove.dataId);
                                }
                                saveStepDataLocal();
                                saveStepDataBriefLocal();
                            }
                            DailyStats dailyStats = new DailyStats(optJSONObject2);
                            ActivityData activityData = new ActivityData(optJSONObject);
                            if (activityData.dataId != -1L && dailyStats.id != -1L) {
                                dataId = dailyStats.id;
                                stepDataBrief.put(dailyStats.id, dailyStats);
                                stepData.put(activityData.dataId, activityData);
                            } else {
                                code = -1;
                            }
                            JSONObject optJSONObject3 = jSONObject.optJSONObject("todayAllData");
                            if (optJSONObject3 != null) {
                                addDailyData(new HealthData(optJSONObject3));
                            }
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnUpdateStep error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                syncing = false;
                if (code == 0) {
                    uploadNextLocalData();
                }
                saveStepData();
                saveStepDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onStepUpdated(code, str, dataId);
                }
            }
        };
        // Stores one ActionDay fetched by getAction. The id key that getAction placed in the map
        // releases the actionRequested mark first, whatever the outcome.
        this.actionCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                Long l = TypedCollections.getTypedValue(map, "id", Long.class);
                if (l != null) {
                    actionRequested.remove(l);
                }
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        ActionDay actionDay = new ActionDay(new JSONObject(apiResponse.body));
                        if (actionDay.dataId == -1L) {
                            code = -1;
                        } else {
                            dataId = actionDay.dataId;
                            actionData.put(actionDay.dataId, actionDay);
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetAction error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveActionData();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onActionLoaded(code, str, dataId);
                }
            }
        };
        // Handles the answer to updateAction. The local entry named by dataId is removed only when
        // the returned action has a real dataId, and todayAllData is merged whenever the action
        // object is present.
        this.actionUpdateCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONObject jSONObject = new JSONObject(apiResponse.body);
                        JSONObject optJSONObject = jSONObject.optJSONObject("action");
                        if (optJSONObject != null) {
                            ActionDay actionDay = new ActionDay(optJSONObject);
                            if (actionDay.dataId != -1L) {
                                Long l = TypedCollections.getTypedValue(map, "dataId", Long.class);
                                if (l != null) {
                                    actionDataLocal.remove(l);
                                    saveActionDataLocal();
                                }
                                dataId = actionDay.dataId;
                                actionData.put(actionDay.dataId, actionDay);
                            } else {
                                code = -1;
                            }
                            JSONObject optJSONObject2 = jSONObject.optJSONObject("todayAllData");
                            if (optJSONObject2 != null) {
                                addDailyData(new HealthData(optJSONObject2));
                            }
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnUpdateAction error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                syncing = false;
                if (code == 0) {
                    uploadNextLocalData();
                }
                saveActionData();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onActionUpdated(code, str, dataId);
                }
            }
        };
        // Handles the answer to updateHandringAction. It removes the uploaded log, may add a sleep
        // summary and detail built from the response as new local sleep data, and on success
        // continues the upload chain.
        this.handringActionUpdateCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                int code = apiResponse.code;
                int result;
                if (code == 0) {
                    try {
                        JSONObject jSONObject = new JSONObject(apiResponse.body);
                        JSONObject optJSONObject = jSONObject.optJSONObject("handRingAction");
                        if (optJSONObject != null) {
                            ActionLog actionLog = new ActionLog(optJSONObject);
                            // The request carried no callback map, so the uploaded log is found
                            // again through the actionDate the server returns.
                            if (handringActionData.containsKey(actionLog.actionDate)) {
                                handringActionData.remove(actionLog.actionDate);
                                saveHandringActionData();
                            }
                        }
                        JSONObject optJSONObject2 = jSONObject.optJSONObject("datas");
                        JSONObject optJSONObject3 = jSONObject.optJSONObject("sleepBrief");
                        if (optJSONObject2 != null && optJSONObject3 != null) {
                            SleepRecord sleepRecord = new SleepRecord(optJSONObject3);
                            // The SegmentList is built from the whole response object, while the
                            // presence test above looked at datas.
                            SegmentList segmentList = new SegmentList(jSONObject);
                            // Local entries use negative keys counting down from -2
                            long briefKey;
                            if (sleepDataBriefLocal.isEmpty()) {
                                briefKey = -2L;
                            } else {
                                int size = sleepDataBriefLocal.size();
                                // Worked example: with local keys -2 and -3, the last key in
                                // descending order is -3, so the new key is -4.
                                briefKey = sleepDataBriefLocal.keySet().toArray(new Long[size])[size - 1] - 1L;
                            }
                            sleepDataBriefLocal.put(briefKey, sleepRecord);
                            long dataKey;
                            if (sleepDataLocal.isEmpty()) {
                                dataKey = -2L;
                            } else {
                                int size = sleepDataLocal.size();
                                dataKey = sleepDataLocal.keySet().toArray(new Long[size])[size - 1] - 1L;
                            }
                            // Links the summary to its detail so uploadNextLocalData can find the
                            // SegmentList when it reaches this summary.
                            sleepRecord.dataId = dataKey;
                            sleepDataLocal.put(dataKey, segmentList);
                            // Written at once. The uploadNextLocalData call below looks at the
                            // sleep maps before the action logs, so this pair is sent before any
                            // further action log.
                            saveSleepDataLocal();
                            saveSleepDataBriefLocal();
                        }
                        // On this path the result stays at the server's code, 0.
                        result = code;
                    } catch (JSONException e) {
                        result = -1;
                        Logger.debug(logTag, String.format("Parse OnUpdateAction error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    result = code;
                }
                // Cleared before continuing, as in the other update callbacks; after a parse error
                // result is -1 and the chain stops.
                syncing = false;
                if (result == 0) {
                    uploadNextLocalData();
                }
            }
        };
        // The tip text from TipInfo is handed to listeners, or an empty string when the request or
        // the parse fails.
        this.deviceInfoCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                String str = "";
                if (apiResponse.code == 0) {
                    try {
                        str = new TipInfo(new JSONObject(apiResponse.body)).tip;
                    } catch (JSONException e) {
                        Logger.debug(logTag, String.format("Parse OnGetAction error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                    }
                }
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onDeviceInfoLoaded(str);
                }
            }
        };
        // Same flow as heartRateCallback for a SportRecordList fetched by
        // requestHandringSportFree.
        this.handringSportFreeCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        SportRecordList sportRecordList = new SportRecordList(new JSONObject(apiResponse.body));
                        if (sportRecordList.dataId == -1L) {
                            code = -1;
                        } else {
                            dataId = sportRecordList.dataId;
                            handringSportFreeData.put(sportRecordList.dataId, sportRecordList);
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetHandringSportFree error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveHandringSportFreeData();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onHandringSportFreeLoaded(code, str, dataId);
                }
            }
        };
        // Same flow as heartRateBriefCallback for SportSummary entries, releasing the ids from
        // handringSportFreeRequested.
        this.handringSportFreeBriefCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                Map<Long, Boolean> hashMap = new HashMap<>();
                String str = "";
                ArrayList typedValue = TypedCollections.getTypedValue(map, "ids", ArrayList.class);
                if (typedValue == null) {
                    typedValue = new ArrayList<>();
                }
                for (Long id : (ArrayList<Long>) typedValue) {
                    long longValue = id;
                    handringSportFreeRequested.remove(longValue);
                }
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONArray jSONArray = new JSONArray(apiResponse.body);
                        int length = jSONArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject optJSONObject = jSONArray.optJSONObject(i);
                            if (optJSONObject != null) {
                                SportSummary sportSummary = new SportSummary(optJSONObject);
                                if (sportSummary.id != -1L) {
                                    hashMap.put(sportSummary.id, Boolean.TRUE);
                                    handringSportFreeDataBrief.put(sportSummary.id, sportSummary);
                                }
                            }
                        }
                        if (hashMap.isEmpty()) {
                            code = -1;
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnGetHandringSportFreeBrief error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                saveHandringSportFreeDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onHandringSportFreeBriefsLoaded(code, str, hashMap);
                }
            }
        };
        // Same outline as heartRateUpdateCallback but keyed by dataId. When both data and
        // dataBrief are present, the local list is removed before the returned ids are checked.
        this.handringSportFreeUpdateCallback = new RequestManager.ResponseCallback() {
            @Override
            public void onResponse(@NonNull RequestManager.ApiResponse apiResponse, Map<String, Object> map) {
                long dataId = -1L;
                String str = "";
                int code;
                if ((code = apiResponse.code) == 0) {
                    str = apiResponse.message;
                    try {
                        JSONObject jSONObject = new JSONObject(apiResponse.body);
                        JSONObject optJSONObject = jSONObject.optJSONObject("data");
                        JSONObject optJSONObject2 = jSONObject.optJSONObject("dataBrief");
                        if (optJSONObject != null && optJSONObject2 != null) {
                            Long l = TypedCollections.getTypedValue(map, "dataId", Long.class);
                            if (l != null) {
                                handringSportFreeDataLocal.remove(l);
                                saveHandringSportFreeDataLocal();
                            }
                            SportSummary sportSummary = new SportSummary(optJSONObject2);
                            SportRecordList sportRecordList = new SportRecordList(optJSONObject);
                            if (sportRecordList.dataId != -1L && sportSummary.id != -1L) {
                                dataId = sportSummary.id;
                                handringSportFreeDataBrief.put(sportSummary.id, sportSummary);
                                handringSportFreeData.put(sportRecordList.dataId, sportRecordList);
                            } else {
                                code = -1;
                            }
                            JSONObject optJSONObject3 = jSONObject.optJSONObject("todayAllData");
                            if (optJSONObject3 != null) {
                                addDailyData(new HealthData(optJSONObject3));
                            }
                        }
                    } catch (JSONException e) {
                        code = -1;
                        Logger.debug(logTag, String.format("Parse OnUpdateHandringSportFree error:%s\n%s", apiResponse.body, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    code = -1;
                }
                syncing = false;
                if (code == 0) {
                    uploadNextLocalData();
                }
                saveHandringSportFreeData();
                saveHandringSportFreeDataBrief();
                for (SportDataListener sportDataListener : new HashMap<>(listeners).values()) {
                    sportDataListener.onHandringSportFreeUpdated(code, str, dataId);
                }
            }
        };
        // A login timeout while a sync is still marked as running is closed through syncEndHandler
        // with an empty map, which resets both flags and queues SyncDataEnd.
        this.syncTrigger = new BluetoothBase.LoginListener() {
            @Override
            public void onTimeout() {
                if (syncSportData) {
                    syncEndHandler.onEvent(new HashMap<>());
                }
            }
        };
    }

    /**
     * Writes every page, in page order, as a JSON array of objects keyed by the date as a string,
     * replacing the previous file. loadFromStorage does not read this file back.
     */
    public final void saveDailyData() {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (Map<Long, HealthData> page : this.dailyDataPages) {
            Map<String, Object> pageMap = new HashMap<>();
            for (Map.Entry<Long, HealthData> entry : page.entrySet()) {
                pageMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            }
            list.add(pageMap);
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mAllData"), new JSONArray(list).toString());
    }

    /**
     * Uploads the next locally recorded entry. Only one upload runs at a time;
     * the update callbacks call this again once the previous upload succeeded.
     */
    public final void uploadNextLocalData() {
        // A previous upload is still waiting for its response; its callback calls this method
        // again.
        if (this.syncing) {
            return;
        }
        // With no selected device nothing is sent and syncing is left as it was, so a later call
        // starts over.
        if (ServiceLocator.getInstance(DeviceController.class).getSelectedDevice() == null) {
            return;
        }
        // Steps go first, then sleep, heart rate, temperature, action days, action logs and
        // free-sport lists. A section is reached only when every earlier one has nothing left to
        // send.
        while (!this.stepDataBriefLocal.isEmpty()) {
            // The first key in descending order is the one nearest zero, which is the earliest
            // created when keys are handed out by counting down.
            long key = this.stepDataBriefLocal.keySet().iterator().next();
            DailyStats dailyStats = this.stepDataBriefLocal.get(key);
            ActivityData activityData;
            // A summary whose detail is gone cannot be uploaded, so both are dropped and the loop
            // moves on.
            if ((activityData = this.stepDataLocal.get(dailyStats.dataId)) == null) {
                this.stepDataBriefLocal.remove(key);
                this.stepDataLocal.remove(dailyStats.dataId);
                continue;
            }
            // Only days with at least one segment are sent; days without any are dropped below.
            if (!activityData.segments.isEmpty()) {
                updateStep(activityData, dailyStats, dailyStats.date, TypedCollections.singletonMap("briefId", Long.valueOf(key)));
                // Set after the call returns. briefId carries the local key so stepUpdateCallback
                // can delete exactly this entry.
                this.syncing = true;
                return;
            }
            this.stepDataBriefLocal.remove(key);
            this.stepDataLocal.remove(dailyStats.dataId);
        }
        // Detail entries left once no summary remains have nothing pointing at them and are
        // discarded; this change is not written to file here.
        this.stepDataLocal.clear();
        // Sleep is sent whatever its contents, unlike steps.
        while (!this.sleepDataBriefLocal.isEmpty()) {
            long key2 = this.sleepDataBriefLocal.keySet().iterator().next();
            SleepRecord sleepRecord = this.sleepDataBriefLocal.get(key2);
            SegmentList segmentList;
            if ((segmentList = this.sleepDataLocal.get(sleepRecord.dataId)) != null) {
                updateSleep(segmentList, sleepRecord, sleepRecord.date, TypedCollections.singletonMap("briefId", Long.valueOf(key2)));
                this.syncing = true;
                return;
            }
            this.sleepDataBriefLocal.remove(key2);
            this.sleepDataLocal.remove(sleepRecord.dataId);
        }
        this.sleepDataLocal.clear();
        // Same walk as sleep, for heart rate.
        while (!this.heartRateDataBriefLocal.isEmpty()) {
            long key3 = this.heartRateDataBriefLocal.keySet().iterator().next();
            HeartRateSummary heartRateSummary = this.heartRateDataBriefLocal.get(key3);
            HeartRateLog heartRateLog;
            if ((heartRateLog = this.heartRateDataLocal.get(heartRateSummary.dataId)) != null) {
                updateHeartRate(heartRateLog, heartRateSummary, heartRateSummary.date, TypedCollections.singletonMap("briefId", Long.valueOf(key3)));
                this.syncing = true;
                return;
            }
            this.heartRateDataBriefLocal.remove(key3);
            this.heartRateDataLocal.remove(heartRateSummary.dataId);
        }
        this.heartRateDataLocal.clear();
        // Same walk for temperature; updateTemperature takes no date argument.
        while (!this.temperatureDataBriefLocal.isEmpty()) {
            long key4 = this.temperatureDataBriefLocal.keySet().iterator().next();
            StatisticsRecord statisticsRecord = this.temperatureDataBriefLocal.get(key4);
            TemperatureSeries temperatureSeries;
            if ((temperatureSeries = this.temperatureDataLocal.get(statisticsRecord.dataId)) != null) {
                updateTemperature(temperatureSeries, statisticsRecord, TypedCollections.singletonMap("briefId", Long.valueOf(key4)));
                this.syncing = true;
                return;
            }
            this.temperatureDataBriefLocal.remove(key4);
            this.temperatureDataLocal.remove(statisticsRecord.dataId);
        }
        this.temperatureDataLocal.clear();
        // The first non-null day in key order is sent, and its own dataId travels as dataId.
        // actionUpdateCallback then removes the entry stored under that value.
        for (ActionDay actionDay : this.actionDataLocal.values()) {
            if (actionDay != null) {
                updateAction(actionDay, actionDay.date, TypedCollections.singletonMap("dataId", Long.valueOf(actionDay.dataId)));
                this.syncing = true;
                return;
            }
        }
        for (ActionLog actionLog : this.handringActionData.values()) {
            if (actionLog != null) {
                HealthData healthData;
                // actionDate is in seconds and findDailyData takes milliseconds. If the day's
                // server summary already has an actionId, the log is discarded without upload and
                // the method runs again for the next one. If that day's page is not loaded,
                // findDailyData returns null and the log is uploaded.
                if ((healthData = findDailyData(actionLog.actionDate * 1000L)) != null && healthData.actionId != -1L) {
                    this.handringActionData.remove(actionLog.actionDate);
                    uploadNextLocalData();
                } else {
                    updateHandringAction(actionLog);
                    this.syncing = true;
                }
                // Returns right after the first non-null log, so iteration never resumes after the
                // removal above.
                return;
            }
        }
        if (!this.handringSportFreeDataLocal.isEmpty()) {
            Map.Entry<Long, SportRecordList> next = this.handringSportFreeDataLocal.entrySet().iterator().next();
            Long l = next.getKey();
            SportRecordList sportRecordList = next.getValue();
            // Worked example: for a list whose date is a local midnight plus 3600 seconds,
            // formatDate gives that day, parseDate gives its midnight in milliseconds, and time
            // comes out as 3600.
            String formatDate = DateUtils.formatDate("yyyy-MM-dd", sportRecordList.date * 1000L);
            long parseDate = DateUtils.parseDate("yyyy-MM-dd", formatDate);
            int time = (int) (sportRecordList.date - parseDate / 1000L);
            // A fresh summary on which only time is set; dataId below carries the map key for
            // handringSportFreeUpdateCallback to remove.
            SportSummary sportSummary = new SportSummary();
            sportSummary.time = time;
            updateHandringSportFree(sportRecordList, sportSummary, formatDate, TypedCollections.singletonMap("dataId", l));
            this.syncing = true;
            return;
        }
        // Reached only when every section had nothing to send.
        this.syncing = false;
    }

    /**
     * A repeated tag or listener is only logged. The put still happens, so the new listener
     * replaces any entry with the same tag, and one listener may end up registered under two tags.
     */
    public void addListener(SportDataListener sportDataListener, String tag) {
        if (this.listeners.containsKey(tag) || this.listeners.containsValue(sportDataListener)) {
            Logger.warn(logTag, "Login Listener repeat:" + tag);
        }
        this.listeners.put(tag, sportDataListener);
    }

    /**
     * Removes every entry holding this exact instance, compared by identity, whatever its tag.
     */
    public void removeListener(SportDataListener sportDataListener) {
        Iterator<Map.Entry<String, SportDataListener>> iterator = this.listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == sportDataListener) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the held page at pageIdx or null. For an index past the end it fetches the first
     * missing page rather than pageIdx itself, 50 entries starting after all entries held, and
     * returns null; the page arrives later through allDataCallback. No record of in-flight fetches
     * is kept, so each call for a missing page sends another request.
     */
    public final Map<Long, HealthData> getDailyDataPage(int pageIdx) {
        if (pageIdx < 0) {
            return null;
        }
        Map<Long, HealthData> map = null;
        try {
            // ArrayList.get throws for an index past the end, and that exception is how a missing
            // page is detected.
            map = this.dailyDataPages.get(pageIdx);
        } catch (IndexOutOfBoundsException e) {
            // Worked example: with pages of 50 and 30 held and pageIdx = 5, min is 2. The fetch starts
            // at 80 and is tagged idx 2.
            int min = Math.min(pageIdx, this.dailyDataPages.size());
            int start = 0;
            for (int page = min; page > 0; page--) {
                start += this.dailyDataPages.get(page - 1).size();
            }
            requestAllData(start, 50, TypedCollections.singletonMap("idx", Integer.valueOf(min)));
        }
        return map;
    }

    /**
     * date must equal a stored dataDate exactly. The method picks the last page whose newest date is
     * not older than date, then looks date up there.
     */
    public final HealthData findDailyData(long date) {
        int size = this.dailyDataPages.size();
        int i = 0;
        // Worked example: for pages whose newest dates are 300, 200 and 100, a search for 250 sets
        // i to 0 at page 0 (300 is not older), then stops at page 1 (200 is older). Indices below
        // size never start a fetch here.
        for (int i2 = 0; i2 < size; i2++) {
            Map<Long, HealthData> dailyDataPage = getDailyDataPage(i2);
            if (dailyDataPage != null && !dailyDataPage.isEmpty()) {
                if (dailyDataPage.values().iterator().next().dataDate < date) {
                    break;
                }
                i = i2;
            }
        }
        // With no pages at all i stays 0, and this call starts the fetch of page 0 and returns
        // null.
        Map<Long, HealthData> dailyDataPage2 = getDailyDataPage(i);
        if (dailyDataPage2 == null) {
            return null;
        }
        HealthData next = dailyDataPage2.values().iterator().next();
        if (!dailyDataPage2.containsKey(date)) {
            // date is older than everything in that page, so the next page is fetched ahead of time.
            // The caller gets null for now.
            if (next.dataDate > date) {
                getDailyDataPage(i + 1);
            }
            return null;
        }
        return dailyDataPage2.get(date);
    }

    /**
     * Returns the newest day in page 0, or null while page 0 is missing or empty. getDailyDataPage
     * fetches a missing page 0; the request below fetches an empty one again.
     */
    public final HealthData getLatestDailyData() {
        Map<Long, HealthData> dailyDataPage = getDailyDataPage(0);
        if (dailyDataPage == null) {
            return null;
        }
        if (dailyDataPage.isEmpty()) {
            requestAllData(0, 50, TypedCollections.singletonMap("idx", Integer.valueOf(0)));
        }
        Iterator<HealthData> it = dailyDataPage.values().iterator();
        if (it.hasNext()) {
            return it.next();
        }
        return null;
    }

    /**
     * Returns the day stored right after healthData, which is the next older day; a null argument
     * yields the newest day.
     */
    public final HealthData getNextDailyData(HealthData healthData) {
        if (healthData == null) {
            return getLatestDailyData();
        }
        int size = this.dailyDataPages.size();
        int i = 0;
        // Picks the page the same way as findDailyData.
        for (int i2 = 0; i2 < size; i2++) {
            Map<Long, HealthData> dailyDataPage = getDailyDataPage(i2);
            if (dailyDataPage != null && !dailyDataPage.isEmpty()) {
                if (dailyDataPage.values().iterator().next().dataDate < healthData.dataDate) {
                    break;
                }
                i = i2;
            }
        }
        Map<Long, HealthData> dailyDataPage2 = getDailyDataPage(i);
        if (dailyDataPage2 == null) {
            return null;
        }
        Iterator<HealthData> it = dailyDataPage2.values().iterator();
        // Only an exact dataDate match counts; if healthData's day is not in that page the method
        // returns null.
        while (it.hasNext()) {
            if (it.next().dataDate == healthData.dataDate) {
                if (it.hasNext()) {
                    return it.next();
                }
                // healthData was the oldest entry of its page, so the answer is the newest entry
                // of the following page. When that page is not held it is fetched and null
                // returned.
                Map<Long, HealthData> dailyDataPage3 = getDailyDataPage(i + 1);
                if (dailyDataPage3 == null) {
                    return null;
                }
                Iterator<HealthData> it2 = dailyDataPage3.values().iterator();
                if (!it2.hasNext()) {
                    // size was taken when the method started, so this asks for the index just past
                    // the known pages, which starts a fetch of the first missing page.
                    getDailyDataPage(size);
                    return null;
                }
                return it2.next();
            }
        }
        return null;
    }

    /**
     * Places one day's summary into the page whose range covers its date, then saves all pages and
     * notifies listeners with that page. An entry with the same dataDate is replaced.
     */
    public void addDailyData(HealthData healthData) {
        if (healthData == null) {
            return;
        }
        // getLatestDailyData may itself start a fetch of page 0 when that page is missing or
        // empty.
        HealthData latest = getLatestDailyData();
        int i = 0;
        Map<Long, HealthData> map;
        // Page 0 is missing or empty: the first case creates page 0, the second puts the entry
        // into the empty page 0.
        if (latest == null) {
            if (this.dailyDataPages.isEmpty()) {
                map = new TreeMap<>(descendingOrder);
                map.put(healthData.dataDate, healthData);
                this.dailyDataPages.add(map);
            } else {
                map = this.dailyDataPages.get(0);
                map.put(healthData.dataDate, healthData);
            }
        } else if (latest.dataDate >= healthData.dataDate) {
            int size = this.dailyDataPages.size();
            for (int i2 = 0; i2 < size; i2++) {
                Map<Long, HealthData> dailyDataPage = getDailyDataPage(i2);
                if (dailyDataPage != null && !dailyDataPage.isEmpty()) {
                    if (dailyDataPage.values().iterator().next().dataDate < healthData.dataDate) {
                        break;
                    }
                    i = i2;
                }
            }
            // A date within the last page's range is put there; an older date goes into a new
            // page appended at the end.
            if (i == size - 1) {
                // Worked example: if the last page holds days 500 down to 300, a day of 350 goes
                // into it (lastKey 300 ≤ 350), while a day of 250 starts a new page.
                if ((map = getDailyDataPage(i)) != null && !map.isEmpty() && ((TreeMap<Long, HealthData>) map).lastKey() <= healthData.dataDate) {
                    map.put(healthData.dataDate, healthData);
                } else {
                    map = new TreeMap<>(descendingOrder);
                    map.put(healthData.dataDate, healthData);
                    this.dailyDataPages.add(map);
                }
            } else if ((map = getDailyDataPage(i)) != null) {
                map.put(healthData.dataDate, healthData);
            }
        } else if ((map = getDailyDataPage(i)) != null) {
            map.put(healthData.dataDate, healthData);
        }
        saveDailyData();
        for (SportDataListener sportDataListener : new HashMap<>(this.listeners).values()) {
            // The first argument is always true here, and i is the page index chosen above.
            sportDataListener.onDailyDataUpdated(true, i, map);
        }
    }

    /**
     * Writes at most 50 entries, taken in descending key order so the largest ids are kept. With
     * ids 1 to 60 cached, ids 60 down to 11 are saved. The file is replaced on every call.
     */
    public void saveTemperatureData() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, TemperatureSeries> entry : this.temperatureData.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mTemperatureData"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Local entries are written in full, so nothing waiting for upload is lost on restart.
     */
    public void saveTemperatureDataLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, TemperatureSeries> entry : this.temperatureDataLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mTemperatureDataLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Same 50-entry cap as saveTemperatureData.
     */
    public void saveTemperatureDataBrief() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, StatisticsRecord> entry : this.temperatureDataBrief.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mTemperatureDataBrief"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Written in full, like every local map.
     */
    public void saveTemperatureDataBriefLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, StatisticsRecord> entry : this.temperatureDataBriefLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mTemperatureDataBriefLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Returns the cached series or null. Id -1 logs the caller's stack trace, and a negative id is
     * read from the local map without any request. A miss on a server id starts requestTemperature
     * every time, with no in-flight mark, and temperatureCallback later fills the cache and fires
     * onTemperatureLoaded.
     */
    public TemperatureSeries getTemperature(long dataId) {
        if (dataId == -1L) {
            Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (dataId < 0L) {
            return this.temperatureDataLocal.get(dataId);
        }
        TemperatureSeries temperatureSeries;
        if ((temperatureSeries = this.temperatureData.get(dataId)) == null) {
            requestTemperature(dataId);
        }
        return temperatureSeries;
    }

    /**
     * Reads the server cache only: never starts a request and never looks in the local map.
     */
    public TemperatureSeries peekTemperatureData(long dataId) {
        return this.temperatureData.get(dataId);
    }

    /**
     * Same lookup as getTemperature for summaries, except that a miss is requested only when the
     * id has no request in flight; temperatureBriefCallback releases the mark.
     */
    public StatisticsRecord getTemperatureBrief(long dataId) {
        if (dataId == -1L) {
            Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (dataId < 0L) {
            return this.temperatureDataBriefLocal.get(dataId);
        }
        StatisticsRecord statisticsRecord;
        if ((statisticsRecord = this.temperatureDataBrief.get(dataId)) == null && !this.temperatureRequested.containsKey(dataId)) {
            this.temperatureRequested.put(dataId, Boolean.TRUE);
            ArrayList<Long> arrayList = new ArrayList<>();
            arrayList.add(Long.valueOf(dataId));
            // The same list doubles as the ids entry of the callback map, which tells the callback
            // which marks to release.
            requestTemperatureBriefs(arrayList, TypedCollections.singletonMap("ids", arrayList));
        }
        return statisticsRecord;
    }

    /**
     * Same lookup as getTemperature, for heart rate detail.
     */
    public final HeartRateLog getHeartRate(long dataId) {
        if (dataId == -1L) {
            Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (dataId < 0L) {
            return this.heartRateDataLocal.get(dataId);
        }
        HeartRateLog heartRateLog;
        if ((heartRateLog = this.heartRateData.get(dataId)) == null) {
            requestHeartRate(dataId);
        }
        return heartRateLog;
    }

    /**
     * Same 50-entry cap as the other server caches.
     */
    public void saveHeartRateData() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, HeartRateLog> entry : this.heartRateData.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHeartRateData"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Written in full, like every local map.
     */
    public void saveHeartRateDataLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, HeartRateLog> entry : this.heartRateDataLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHeartRateDataLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Same lookup as getTemperatureBrief, for heart rate summaries.
     */
    public final HeartRateSummary getHeartRateBrief(long dataId) {
        if (dataId == -1L) {
            Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (dataId < 0L) {
            return this.heartRateDataBriefLocal.get(dataId);
        }
        HeartRateSummary heartRateSummary;
        if ((heartRateSummary = this.heartRateDataBrief.get(dataId)) == null && !this.heartRateRequested.containsKey(dataId)) {
            this.heartRateRequested.put(dataId, Boolean.TRUE);
            ArrayList<Long> arrayList = new ArrayList<>();
            arrayList.add(Long.valueOf(dataId));
            requestHeartRateBriefs(arrayList, TypedCollections.singletonMap("ids", arrayList));
        }
        return heartRateSummary;
    }

    /**
     * Fetches, in one request, the summaries among the given ids that are neither cached nor
     * already requested, marking them as requested. The caller's list is edited in place; it is
     * walked from the end so that removing by index does not shift entries still to be visited.
     * Example: for ids 5, 7, 9 with 7 cached, the list becomes 5, 9 and both are marked.
     */
    public void requestMissingHeartRateBriefs(ArrayList<Long> arrayList) {
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            long longValue;
            if ((longValue = arrayList.get(size)) == -1L) {
                Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            } else if (!this.heartRateDataBrief.containsKey(longValue) && !this.heartRateRequested.containsKey(longValue)) {
                this.heartRateRequested.put(longValue, Boolean.TRUE);
            } else {
                arrayList.remove(size);
            }
        }
        if (arrayList.size() > 0) {
            requestHeartRateBriefs(arrayList, TypedCollections.singletonMap("ids", arrayList));
        }
    }

    /**
     * Same 50-entry cap as the other server caches.
     */
    public void saveHeartRateDataBrief() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, HeartRateSummary> entry : this.heartRateDataBrief.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHeartRateDataBrief"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Written in full, like every local map.
     */
    public void saveHeartRateDataBriefLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, HeartRateSummary> entry : this.heartRateDataBriefLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHeartRateDataBriefLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Same lookup as getHeartRate, for step detail.
     */
    public final ActivityData getStep(long dataId) {
        if (dataId == -1L) {
            Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (dataId < 0L) {
            return this.stepDataLocal.get(dataId);
        }
        ActivityData activityData;
        if ((activityData = this.stepData.get(dataId)) == null) {
            requestStep(dataId);
        }
        return activityData;
    }

    /**
     * Same 50-entry cap as the other server caches.
     */
    public void saveStepData() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, ActivityData> entry : this.stepData.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mStepData"), new JSONObject(hashMap).toString());
    }

    public void saveStepDataLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, ActivityData> entry : this.stepDataLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mStepDataLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Same as getHeartRateBrief, except that id -1 returns null without logging a stack trace.
     */
    public final DailyStats getStepBrief(long dataId) {
        if (dataId == -1L) {
            return null;
        }
        if (dataId < 0L) {
            return this.stepDataBriefLocal.get(dataId);
        }
        DailyStats dailyStats;
        if ((dailyStats = this.stepDataBrief.get(dataId)) == null && !this.stepRequested.containsKey(dataId)) {
            this.stepRequested.put(dataId, Boolean.TRUE);
            ArrayList<Long> arrayList = new ArrayList<>();
            arrayList.add(Long.valueOf(dataId));
            requestStepBriefs(arrayList, TypedCollections.singletonMap("ids", arrayList));
        }
        return dailyStats;
    }

    /**
     * Same as requestMissingHeartRateBriefs, for step summaries.
     */
    public void requestMissingStepBriefs(ArrayList<Long> arrayList) {
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            long longValue;
            if ((longValue = arrayList.get(size)) == -1L) {
                Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            } else if (!this.stepDataBrief.containsKey(longValue) && !this.stepRequested.containsKey(longValue)) {
                this.stepRequested.put(longValue, Boolean.TRUE);
            } else {
                arrayList.remove(size);
            }
        }
        if (arrayList.size() > 0) {
            requestStepBriefs(arrayList, TypedCollections.singletonMap("ids", arrayList));
        }
    }

    public void saveStepDataBrief() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, DailyStats> entry : this.stepDataBrief.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mStepDataBrief"),
                new JSONObject(hashMap).toString());
    }

    public void saveStepDataBriefLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, DailyStats> entry : this.stepDataBriefLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mStepDataBriefLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Same lookup as getHeartRate, for free-sport lists.
     */
    public final SportRecordList getHandringSportFree(long dataId) {
        if (dataId == -1L) {
            Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (dataId < 0L) {
            return this.handringSportFreeDataLocal.get(dataId);
        }
        SportRecordList sportRecordList;
        if ((sportRecordList = this.handringSportFreeData.get(dataId)) == null) {
            requestHandringSportFree(dataId);
        }
        return sportRecordList;
    }

    /**
     * Same 50-entry cap as the other server caches.
     */
    public void saveHandringSportFreeData() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, SportRecordList> entry : this.handringSportFreeData.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHandringSportFreeData"),
                new JSONObject(hashMap).toString());
    }

    public void saveHandringSportFreeDataLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, SportRecordList> entry : this.handringSportFreeDataLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHandringSportFreeDataLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Negative ids return null because free-sport lists have no local summary map; other misses
     * are requested once at a time.
     */
    public final SportSummary getHandringSportFreeBrief(long dataId) {
        if (dataId == -1L) {
            return null;
        }
        if (dataId < 0L) {
            return null;
        }
        SportSummary sportSummary;
        if ((sportSummary = this.handringSportFreeDataBrief.get(dataId)) == null && !this.handringSportFreeRequested.containsKey(dataId)) {
            this.handringSportFreeRequested.put(dataId, Boolean.TRUE);
            ArrayList<Long> arrayList = new ArrayList<>();
            arrayList.add(Long.valueOf(dataId));
            requestHandringSportFreeBriefs(arrayList, TypedCollections.singletonMap("ids", arrayList));
        }
        return sportSummary;
    }

    public void saveHandringSportFreeDataBrief() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, SportSummary> entry : this.handringSportFreeDataBrief.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHandringSportFreeDataBrief"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Same lookup as getHeartRate for sleep, except that id -1 returns null without logging.
     */
    public final SegmentList getSleep(long dataId) {
        if (dataId == -1L) {
            return null;
        }
        if (dataId < 0L) {
            return this.sleepDataLocal.get(dataId);
        }
        SegmentList segmentList;
        if ((segmentList = this.sleepData.get(dataId)) == null) {
            requestSleep(dataId);
        }
        return segmentList;
    }

    /**
     * Same 50-entry cap as the other server caches.
     */
    public void saveSleepData() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, SegmentList> entry : this.sleepData.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mSleepData"), new JSONObject(hashMap).toString());
    }

    public void saveSleepDataLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, SegmentList> entry : this.sleepDataLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mSleepDataLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Same as getHeartRateBrief for sleep, except that id -1 returns null without logging.
     */
    public final SleepRecord getSleepBrief(long dataId) {
        if (dataId == -1L) {
            return null;
        }
        if (dataId < 0L) {
            return this.sleepDataBriefLocal.get(dataId);
        }
        SleepRecord sleepRecord;
        if ((sleepRecord = this.sleepDataBrief.get(dataId)) == null && !this.sleepRequested.containsKey(dataId)) {
            this.sleepRequested.put(dataId, Boolean.TRUE);
            ArrayList<Long> arrayList = new ArrayList<>();
            arrayList.add(Long.valueOf(dataId));
            requestSleepBriefs(arrayList, TypedCollections.singletonMap("ids", arrayList));
        }
        return sleepRecord;
    }

    /**
     * Same as requestMissingHeartRateBriefs, for sleep summaries.
     */
    public void requestMissingSleepBriefs(ArrayList<Long> arrayList) {
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            long longValue;
            if ((longValue = arrayList.get(size)) == -1L) {
                Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            } else if (!this.sleepDataBrief.containsKey(longValue) && !this.sleepRequested.containsKey(longValue)) {
                this.sleepRequested.put(longValue, Boolean.TRUE);
            } else {
                arrayList.remove(size);
            }
        }
        if (arrayList.size() > 0) {
            requestSleepBriefs(arrayList, TypedCollections.singletonMap("ids", arrayList));
        }
    }

    public void saveSleepDataBrief() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, SleepRecord> entry : this.sleepDataBrief.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mSleepDataBrief"),
                new JSONObject(hashMap).toString());
    }

    public void saveSleepDataBriefLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, SleepRecord> entry : this.sleepDataBriefLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mSleepDataBriefLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Unlike the other detail getters, a miss is requested only when no request for that id is in
     * flight; the id travels in the callback map so actionCallback can release it.
     */
    public final ActionDay getAction(long dataId) {
        if (dataId == -1L) {
            Logger.debug(logTag, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (dataId < 0L) {
            return this.actionDataLocal.get(dataId);
        }
        ActionDay actionDay;
        if ((actionDay = this.actionData.get(dataId)) == null && !this.actionRequested.containsKey(dataId)) {
            this.actionRequested.put(dataId, Boolean.TRUE);
            requestAction(dataId, TypedCollections.singletonMap("id", Long.valueOf(dataId)));
        }
        return actionDay;
    }

    /**
     * Same 50-entry cap as the other server caches.
     */
    public void saveActionData() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, ActionDay> entry : this.actionData.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
            if (hashMap.size() >= 50) {
                break;
            }
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mActionData"), new JSONObject(hashMap).toString());
    }

    public void saveActionDataLocal() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, ActionDay> entry : this.actionDataLocal.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mActionDataLocal"),
                new JSONObject(hashMap).toString());
    }

    /**
     * Written in full, like the local maps, so no action log waiting for upload is lost.
     */
    public void saveHandringActionData() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<Long, ActionLog> entry : this.handringActionData.entrySet()) {
            hashMap.put(String.valueOf(entry.getKey()), entry.getValue().toMap());
        }
        FileUtil.writeStringToDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHandringActionData"),
                new JSONObject(hashMap).toString());
    }

    public void setSyncSportData(boolean syncSportData) {
        this.syncSportData = syncSportData;
    }

    public boolean isSyncSportData() {
        return this.syncSportData;
    }

    /**
     * Events queued after this call carry the new value as isUserSyncSportData.
     */
    public void setUserSyncSportData(boolean userSyncSportData) {
        this.userSyncSportData = userSyncSportData;
    }

    /**
     * Registers the handlers with HandRingService and CommandSender and starts a fresh queue
     * thread.
     */
    public void start() {
        HandRingService.getInstance().addListener(this.syncTrigger, DeviceDataManager.class.getName());
        // Each numeric command code selects which device event reaches which listener.
        CommandSender.getInstance().addCallback(7, this.syncStartHandler);
        CommandSender.getInstance().addCallback(8, this.syncEndHandler);
        CommandSender.getInstance().addCallback(2, this.sportDataHandler);
        CommandSender.getInstance().addCallback(10, this.todaySportHandler);
        CommandSender.getInstance().addCallback(3, this.sleepDataHandler);
        CommandSender.getInstance().addCallback(5, this.sleepSettingHandler);
        CommandSender.getInstance().addCallback(6, this.heartRateHandler);
        CommandSender.getInstance().addCallback(14, this.syncingOnHeartRateLive);
        CommandSender.getInstance().addCallback(20, this.temperatureHandler);
        CommandSender.getInstance().addCallback(15, this.actionHandler);
        CommandSender.getInstance().addCallback(16, this.handringSportFreeHandler);
        Thread thread;
        // A thread left by an earlier start() is interrupted and forgotten before the new one
        // starts; the field ends null on every path through this block.
        if ((thread = syncThread) != null) {
            try {
                thread.interrupt();
                syncThread = null;
            } catch (Exception e) {
                e.printStackTrace();
                syncThread = null;
            } finally {
                syncThread = null;
            }
        }
        (syncThread = new SyncQueueThread(this)).start();
    }

    /**
     * Empties every cache, the request marks, the event queue and the daily pages and resets both
     * sync flags, then rewrites each file so storage matches the empty state. sportDataList, its
     * file, the listeners and syncing are left as they are.
     */
    public void clearAll() {
        this.userSyncSportData = false;
        this.syncSportData = false;
        this.heartRateData.clear();
        this.heartRateDataLocal.clear();
        this.heartRateDataBrief.clear();
        this.heartRateDataBriefLocal.clear();
        this.heartRateRequested.clear();
        this.temperatureData.clear();
        this.temperatureDataLocal.clear();
        this.temperatureDataBrief.clear();
        this.temperatureDataBriefLocal.clear();
        this.temperatureRequested.clear();
        this.stepData.clear();
        this.stepDataLocal.clear();
        this.stepDataBrief.clear();
        this.stepDataBriefLocal.clear();
        this.stepRequested.clear();
        this.sleepData.clear();
        this.sleepDataLocal.clear();
        this.sleepDataBrief.clear();
        this.sleepDataBriefLocal.clear();
        this.sleepRequested.clear();
        this.actionData.clear();
        this.actionDataLocal.clear();
        this.actionRequested.clear();
        this.handringSportFreeData.clear();
        this.handringSportFreeDataLocal.clear();
        this.handringSportFreeDataBrief.clear();
        this.handringSportFreeRequested.clear();
        // Cleared under the queue's monitor, the lock every producer holds while adding.
        synchronized (this.messageQueue) {
            this.messageQueue.clear();
        }
        this.handringActionData.clear();
        this.dailyDataPages.clear();
        // Each save now writes an empty object or array, replacing the old file.
        saveHeartRateData();
        saveHeartRateDataLocal();
        saveHeartRateDataBrief();
        saveHeartRateDataBriefLocal();
        saveTemperatureData();
        saveTemperatureDataLocal();
        saveTemperatureDataBrief();
        saveTemperatureDataBriefLocal();
        saveStepData();
        saveStepDataLocal();
        saveStepDataBrief();
        saveStepDataBriefLocal();
        saveSleepData();
        saveSleepDataLocal();
        saveSleepDataBrief();
        saveSleepDataBriefLocal();
        saveActionData();
        saveActionDataLocal();
        saveHandringSportFreeData();
        saveHandringSportFreeDataLocal();
        saveHandringSportFreeDataBrief();
        saveHandringActionData();
        saveDailyData();
    }

    public void release() {
    }

    /**
     * Rereads every saved cache through loadFromStorage.
     */
    public void reload() {
        loadFromStorage();
    }

    /**
     * Replaces the in-memory caches with the contents of their files. Each block clears its map
     * first, so a missing file leaves the map empty. The request marks, the daily pages and
     * sportDataList are not read here.
     */
    public void loadFromStorage() {
        String readStringFromDir = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHeartRateData"));
        // Cleared before reading, so entries from before the call never mix with the file's
        // contents.
        this.heartRateData.clear();
        if (readStringFromDir != null) {
            try {
                JSONObject jSONObject = new JSONObject(readStringFromDir);
                Iterator<String> keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String str = keys.next();
                    JSONObject optJSONObject = jSONObject.optJSONObject(str);
                    if (optJSONObject == null) {
                        continue;
                    }
                    // Keys were written as strings and are turned back into Long; the map's
                    // comparator restores the order.
                    this.heartRateData.put(Long.valueOf(str), new HeartRateLog(optJSONObject));
                }
            } catch (JSONException e) {
                // A malformed file stops only this block, and entries read before the error stay
                // in the map.
                e.printStackTrace();
            }
        }
        String readStringFromDir2 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHeartRateDataLocal"));
        this.heartRateDataLocal.clear();
        if (readStringFromDir2 != null) {
            try {
                JSONObject jSONObject2 = new JSONObject(readStringFromDir2);
                Iterator<String> keys2 = jSONObject2.keys();
                while (keys2.hasNext()) {
                    String str2 = keys2.next();
                    JSONObject optJSONObject2 = jSONObject2.optJSONObject(str2);
                    if (optJSONObject2 == null) {
                        continue;
                    }
                    this.heartRateDataLocal.put(Long.valueOf(str2), new HeartRateLog(optJSONObject2));
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        String readStringFromDir3 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHeartRateDataBrief"));
        this.heartRateDataBrief.clear();
        if (readStringFromDir3 != null) {
            try {
                JSONObject jSONObject3 = new JSONObject(readStringFromDir3);
                Iterator<String> keys3 = jSONObject3.keys();
                while (keys3.hasNext()) {
                    String str3 = keys3.next();
                    JSONObject optJSONObject3 = jSONObject3.optJSONObject(str3);
                    if (optJSONObject3 == null) {
                        continue;
                    }
                    this.heartRateDataBrief.put(Long.valueOf(str3), new HeartRateSummary(optJSONObject3));
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        }
        String readStringFromDir4 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHeartRateDataBriefLocal"));
        this.heartRateDataBriefLocal.clear();
        if (readStringFromDir4 != null) {
            try {
                JSONObject jSONObject4 = new JSONObject(readStringFromDir4);
                Iterator<String> keys4 = jSONObject4.keys();
                while (keys4.hasNext()) {
                    String str4 = keys4.next();
                    JSONObject optJSONObject4 = jSONObject4.optJSONObject(str4);
                    if (optJSONObject4 == null) {
                        continue;
                    }
                    this.heartRateDataBriefLocal.put(Long.valueOf(str4), new HeartRateSummary(optJSONObject4));
                }
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
        }
        String readStringFromDir5 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mTemperatureData"));
        this.temperatureData.clear();
        if (readStringFromDir5 != null) {
            try {
                JSONObject jSONObject5 = new JSONObject(readStringFromDir5);
                Iterator<String> keys5 = jSONObject5.keys();
                while (keys5.hasNext()) {
                    String str5 = keys5.next();
                    JSONObject optJSONObject5 = jSONObject5.optJSONObject(str5);
                    if (optJSONObject5 == null) {
                        continue;
                    }
                    this.temperatureData.put(Long.valueOf(str5), new TemperatureSeries(optJSONObject5));
                }
            } catch (JSONException e5) {
                e5.printStackTrace();
            }
        }
        String readStringFromDir6 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mTemperatureDataLocal"));
        this.temperatureDataLocal.clear();
        if (readStringFromDir6 != null) {
            try {
                JSONObject jSONObject6 = new JSONObject(readStringFromDir6);
                Iterator<String> keys6 = jSONObject6.keys();
                while (keys6.hasNext()) {
                    String str6 = keys6.next();
                    JSONObject optJSONObject6 = jSONObject6.optJSONObject(str6);
                    if (optJSONObject6 == null) {
                        continue;
                    }
                    this.temperatureDataLocal.put(Long.valueOf(str6), new TemperatureSeries(optJSONObject6));
                }
            } catch (JSONException e6) {
                e6.printStackTrace();
            }
        }
        String readStringFromDir7 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mTemperatureDataBrief"));
        this.temperatureDataBrief.clear();
        if (readStringFromDir7 != null) {
            try {
                JSONObject jSONObject7 = new JSONObject(readStringFromDir7);
                Iterator<String> keys7 = jSONObject7.keys();
                while (keys7.hasNext()) {
                    String str7 = keys7.next();
                    JSONObject optJSONObject7 = jSONObject7.optJSONObject(str7);
                    if (optJSONObject7 == null) {
                        continue;
                    }
                    this.temperatureDataBrief.put(Long.valueOf(str7), new StatisticsRecord(optJSONObject7));
                }
            } catch (JSONException e7) {
                e7.printStackTrace();
            }
        }
        String readStringFromDir8 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device",
                DataUtil.md5(DeviceDataManager.class.getName() + "$mTemperatureDataBriefLocal"));
        this.temperatureDataBriefLocal.clear();
        if (readStringFromDir8 != null) {
            try {
                JSONObject jSONObject8 = new JSONObject(readStringFromDir8);
                Iterator<String> keys8 = jSONObject8.keys();
                while (keys8.hasNext()) {
                    String str8 = keys8.next();
                    JSONObject optJSONObject8 = jSONObject8.optJSONObject(str8);
                    if (optJSONObject8 == null) {
                        continue;
                    }
                    this.temperatureDataBriefLocal.put(Long.valueOf(str8), new StatisticsRecord(optJSONObject8));
                }
            } catch (JSONException e8) {
                e8.printStackTrace();
            }
        }
        String readStringFromDir9 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mStepData"));
        this.stepData.clear();
        if (readStringFromDir9 != null) {
            try {
                JSONObject jSONObject9 = new JSONObject(readStringFromDir9);
                Iterator<String> keys9 = jSONObject9.keys();
                while (keys9.hasNext()) {
                    String str9 = keys9.next();
                    JSONObject optJSONObject9 = jSONObject9.optJSONObject(str9);
                    if (optJSONObject9 == null) {
                        continue;
                    }
                    this.stepData.put(Long.valueOf(str9), new ActivityData(optJSONObject9));
                }
            } catch (JSONException e9) {
                e9.printStackTrace();
            }
        }
        String readStringFromDir10 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mStepDataLocal"));
        this.stepDataLocal.clear();
        if (readStringFromDir10 != null) {
            try {
                JSONObject jSONObject10 = new JSONObject(readStringFromDir10);
                Iterator<String> keys10 = jSONObject10.keys();
                while (keys10.hasNext()) {
                    String str10 = keys10.next();
                    JSONObject optJSONObject10 = jSONObject10.optJSONObject(str10);
                    if (optJSONObject10 == null) {
                        continue;
                    }
                    this.stepDataLocal.put(Long.valueOf(str10), new ActivityData(optJSONObject10));
                }
            } catch (JSONException e10) {
                e10.printStackTrace();
            }
        }
        String readStringFromDir11 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mStepDataBrief"));
        this.stepDataBrief.clear();
        if (readStringFromDir11 != null) {
            try {
                JSONObject jSONObject11 = new JSONObject(readStringFromDir11);
                Iterator<String> keys11 = jSONObject11.keys();
                while (keys11.hasNext()) {
                    String str11 = keys11.next();
                    JSONObject optJSONObject11 = jSONObject11.optJSONObject(str11);
                    if (optJSONObject11 == null) {
                        continue;
                    }
                    this.stepDataBrief.put(Long.valueOf(str11), new DailyStats(optJSONObject11));
                }
            } catch (JSONException e11) {
                e11.printStackTrace();
            }
        }
        String readStringFromDir12 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mStepDataBriefLocal"));
        this.stepDataBriefLocal.clear();
        if (readStringFromDir12 != null) {
            try {
                JSONObject jSONObject12 = new JSONObject(readStringFromDir12);
                Iterator<String> keys12 = jSONObject12.keys();
                while (keys12.hasNext()) {
                    String str12 = keys12.next();
                    JSONObject optJSONObject12 = jSONObject12.optJSONObject(str12);
                    if (optJSONObject12 == null) {
                        continue;
                    }
                    this.stepDataBriefLocal.put(Long.valueOf(str12), new DailyStats(optJSONObject12));
                }
            } catch (JSONException e12) {
                e12.printStackTrace();
            }
        }
        String readStringFromDir13 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mSleepData"));
        this.sleepData.clear();
        if (readStringFromDir13 != null) {
            try {
                JSONObject jSONObject13 = new JSONObject(readStringFromDir13);
                Iterator<String> keys13 = jSONObject13.keys();
                while (keys13.hasNext()) {
                    String str13 = keys13.next();
                    JSONObject optJSONObject13 = jSONObject13.optJSONObject(str13);
                    if (optJSONObject13 == null) {
                        continue;
                    }
                    this.sleepData.put(Long.valueOf(str13), new SegmentList(optJSONObject13));
                }
            } catch (JSONException e13) {
                e13.printStackTrace();
            }
        }
        String readStringFromDir14 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mSleepDataLocal"));
        this.sleepDataLocal.clear();
        if (readStringFromDir14 != null) {
            try {
                JSONObject jSONObject14 = new JSONObject(readStringFromDir14);
                Iterator<String> keys14 = jSONObject14.keys();
                while (keys14.hasNext()) {
                    String str14 = keys14.next();
                    JSONObject optJSONObject14 = jSONObject14.optJSONObject(str14);
                    if (optJSONObject14 == null) {
                        continue;
                    }
                    this.sleepDataLocal.put(Long.valueOf(str14), new SegmentList(optJSONObject14));
                }
            } catch (JSONException e14) {
                e14.printStackTrace();
            }
        }
        String readStringFromDir15 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mSleepDataBrief"));
        this.sleepDataBrief.clear();
        if (readStringFromDir15 != null) {
            try {
                JSONObject jSONObject15 = new JSONObject(readStringFromDir15);
                Iterator<String> keys15 = jSONObject15.keys();
                while (keys15.hasNext()) {
                    String str15 = keys15.next();
                    JSONObject optJSONObject15 = jSONObject15.optJSONObject(str15);
                    if (optJSONObject15 == null) {
                        continue;
                    }
                    this.sleepDataBrief.put(Long.valueOf(str15), new SleepRecord(optJSONObject15));
                }
            } catch (JSONException e15) {
                e15.printStackTrace();
            }
        }
        String readStringFromDir16 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mSleepDataBriefLocal"));
        this.sleepDataBriefLocal.clear();
        if (readStringFromDir16 != null) {
            try {
                JSONObject jSONObject16 = new JSONObject(readStringFromDir16);
                Iterator<String> keys16 = jSONObject16.keys();
                while (keys16.hasNext()) {
                    String str16 = keys16.next();
                    JSONObject optJSONObject16 = jSONObject16.optJSONObject(str16);
                    if (optJSONObject16 == null) {
                        continue;
                    }
                    this.sleepDataBriefLocal.put(Long.valueOf(str16), new SleepRecord(optJSONObject16));
                }
            } catch (JSONException e16) {
                e16.printStackTrace();
            }
        }
        String readStringFromDir17 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mActionData"));
        this.actionData.clear();
        if (readStringFromDir17 != null) {
            try {
                JSONObject jSONObject17 = new JSONObject(readStringFromDir17);
                Iterator<String> keys17 = jSONObject17.keys();
                while (keys17.hasNext()) {
                    String str17 = keys17.next();
                    JSONObject optJSONObject17 = jSONObject17.optJSONObject(str17);
                    if (optJSONObject17 == null) {
                        continue;
                    }
                    this.actionData.put(Long.valueOf(str17), new ActionDay(optJSONObject17));
                }
            } catch (JSONException e17) {
                e17.printStackTrace();
            }
        }
        String readStringFromDir18 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mActionDataLocal"));
        this.actionDataLocal.clear();
        if (readStringFromDir18 != null) {
            try {
                JSONObject jSONObject18 = new JSONObject(readStringFromDir18);
                Iterator<String> keys18 = jSONObject18.keys();
                while (keys18.hasNext()) {
                    String str18 = keys18.next();
                    JSONObject optJSONObject18 = jSONObject18.optJSONObject(str18);
                    if (optJSONObject18 == null) {
                        continue;
                    }
                    this.actionDataLocal.put(Long.valueOf(str18), new ActionDay(optJSONObject18));
                }
            } catch (JSONException e18) {
                e18.printStackTrace();
            }
        }
        // Restores the action logs waiting for upload, keyed by actionDate in seconds.
        String readStringFromDir19 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHandringActionData"));
        this.handringActionData.clear();
        if (readStringFromDir19 != null) {
            try {
                JSONObject jSONObject19 = new JSONObject(readStringFromDir19);
                Iterator<String> keys19 = jSONObject19.keys();
                while (keys19.hasNext()) {
                    String str19 = keys19.next();
                    JSONObject optJSONObject19 = jSONObject19.optJSONObject(str19);
                    if (optJSONObject19 == null) {
                        continue;
                    }
                    this.handringActionData.put(Long.valueOf(str19), new ActionLog(optJSONObject19));
                }
            } catch (JSONException e19) {
                e19.printStackTrace();
            }
        }
        String readStringFromDir20 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device", DataUtil.md5(DeviceDataManager.class.getName() + "$mHandringSportFreeData"));
        this.handringSportFreeData.clear();
        if (readStringFromDir20 != null) {
            try {
                JSONObject jSONObject20 = new JSONObject(readStringFromDir20);
                Iterator<String> keys20 = jSONObject20.keys();
                while (keys20.hasNext()) {
                    String str20 = keys20.next();
                    JSONObject optJSONObject20 = jSONObject20.optJSONObject(str20);
                    if (optJSONObject20 == null) {
                        continue;
                    }
                    this.handringSportFreeData.put(Long.valueOf(str20), new SportRecordList(optJSONObject20));
                }
            } catch (JSONException e20) {
                e20.printStackTrace();
            }
        }
        String readStringFromDir21 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device",
                DataUtil.md5(DeviceDataManager.class.getName() + "$mHandringSportFreeDataLocal"));
        this.handringSportFreeDataLocal.clear();
        if (readStringFromDir21 != null) {
            try {
                JSONObject jSONObject21 = new JSONObject(readStringFromDir21);
                Iterator<String> keys21 = jSONObject21.keys();
                while (keys21.hasNext()) {
                    String str21 = keys21.next();
                    JSONObject optJSONObject21 = jSONObject21.optJSONObject(str21);
                    if (optJSONObject21 == null) {
                        continue;
                    }
                    this.handringSportFreeDataLocal.put(Long.valueOf(str21), new SportRecordList(optJSONObject21));
                }
            } catch (JSONException e21) {
                e21.printStackTrace();
            }
        }
        String readStringFromDir22 = FileUtil.readStringFromDir(AppContext.getContext(), "td_device",
                DataUtil.md5(DeviceDataManager.class.getName() + "$mHandringSportFreeDataBrief"));
        this.handringSportFreeDataBrief.clear();
        if (readStringFromDir22 != null) {
            try {
                JSONObject jSONObject22 = new JSONObject(readStringFromDir22);
                Iterator<String> keys22 = jSONObject22.keys();
                while (keys22.hasNext()) {
                    String str22 = keys22.next();
                    JSONObject optJSONObject22 = jSONObject22.optJSONObject(str22);
                    if (optJSONObject22 == null) {
                        continue;
                    }
                    this.handringSportFreeDataBrief.put(Long.valueOf(str22), new SportSummary(optJSONObject22));
                }
            } catch (JSONException e22) {
                e22.printStackTrace();
            }
        }
    }

    /**
     * Turns one step packet into per-day DailyStats and ActivityData and merges them on the main
     * thread into the local step maps. type selects replaceSegment (2), mergeSegment (1) or
     * addSegment (0) for each slot; any other value adds no segment.
     */
    public void handleStepData(Map<String, Object> map, int type, boolean isSyncSportData, boolean isUserSyncSportData) {
        ArrayList list;
        if ((list = (ArrayList) map.get("Datas")) != null && !list.isEmpty()) {
            Map dateMap = (Map) map.get("Date");
            int year = (Integer) dateMap.get("Year");
            int month = (Integer) dateMap.get("Month");
            int day = (Integer) dateMap.get("Day");
            Calendar instance = Calendar.getInstance();
            // The packet's year counts from 2000 and its month from 1, while Calendar months count
            // from 0; the other fields keep the current time.
            instance.set(Calendar.YEAR, year + 2000);
            instance.set(Calendar.MONTH, month - 1);
            instance.set(Calendar.DAY_OF_MONTH, day);
            // Formatting to a day string and parsing it back drops the time of day, giving local
            // midnight in milliseconds.
            long dayStart = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", instance.getTimeInMillis()));
            long lastDay = 0L;
            ArrayList<DailyStats> briefs = new ArrayList<>();
            ArrayList<ActivityData> activities = new ArrayList<>();
            DailyStats brief = null;
            ActivityData activity = null;
            for (Map item : (ArrayList<Map>) list) {
                // Each entry covers a 15 minute slot
                int offset = ((Integer) item.get("Offset")) * 15 * 60;
                long itemDay;
                // Worked example: Offset 100 gives 90000 seconds, which falls on the next day, so
                // a new DailyStats and ActivityData are started for that day.
                if ((itemDay = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", dayStart + offset * 1000))) == lastDay
                        && lastDay != 0L) {
                    // Same day as the previous item: keep adding to the current pair.
                    itemDay = lastDay;
                } else {
                    // A day change closes the current pair into the lists, so briefs and
                    // activities stay aligned by index.
                    if (brief != null) {
                        briefs.add(brief);
                    }
                    if (activity != null) {
                        activities.add(activity);
                    }
                    String date = DateUtils.formatDate("yyyy-MM-dd", itemDay);
                    brief = new DailyStats();
                    brief.date = date;
                    activity = new ActivityData();
                }
                // Seconds from the item's own midnight; continuing the example, 90000 minus 86400
                // gives a start of 3600 on the next day.
                int start = (int) (offset - (itemDay - dayStart) / 1000L);
                int mode = (Integer) item.get("Mode");
                // ActiveTime is turned from minutes into seconds, and Distance is halved, before
                // use.
                int activeTime = ((Integer) item.get("ActiveTime")) * 60;
                int calory = (Integer) item.get("Calory");
                int step = (Integer) item.get("Step");
                int distance = ((Integer) item.get("Distance")) / 2;
                boolean added = false;
                if (type == 2) {
                    // Each segment spans 900 seconds from start.
                    added = activity.replaceSegment(mode, start, start + 900, calory, step, distance, 0, activeTime);
                } else if (type == 1) {
                    added = activity.mergeSegment(mode, start, start + 900, calory, step, distance, 0, activeTime);
                } else if (type == 0) {
                    added = activity.addSegment(mode, start, start + 900, calory, step, distance, 0, activeTime);
                }
                // The summary is recomputed from the activity's segments only when a segment was
                // actually taken.
                if (added) {
                    brief.applySegments(type, activity.segments);
                }
                lastDay = itemDay;
            }
            if (brief != null) {
                briefs.add(brief);
            }
            if (activity != null) {
                activities.add(activity);
            }
            if (briefs.isEmpty() && activities.isEmpty()) {
                return;
            }
            // The merge runs later on the main thread; the Runnable captures briefs and
            // activities.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HealthData dailyData = null;
                    String currentDate = "";
                    ActivityData dailyActivity = null;
                    ActivityData localActivity = null;
                    int index = 0;
                    while (index < briefs.size()) {
                        DailyStats dayBrief = briefs.get(index);
                        ActivityData dayActivity = activities.get(index);
                        ActivityData nextLocalActivity;
                        ActivityData nextDailyActivity;
                        String date;
                        HealthData nextDailyData;
                        // A new day: the previous day's HealthData, if any, is added to the pages
                        // before switching.
                        if (!currentDate.equals(dayBrief.date)) {
                            if (dailyData != null) {
                                addDailyData(dailyData);
                            }
                            nextLocalActivity = null;
                            DailyStats dailyBrief = null;
                            nextDailyActivity = null;
                            date = dayBrief.date;
                            long time = DateUtils.parseDate("yyyy-MM-dd", date);
                            // findDailyData returns null while the day's page is not loaded. A
                            // fresh HealthData for that date is built instead and added to the
                            // pages when the day is done.
                            if ((nextDailyData = findDailyData(time)) == null) {
                                nextDailyData = new HealthData();
                                nextDailyData.dataDate = time;
                            }
                            // A server summary exists when stepBriefId is non-negative; its detail
                            // is looked up so new segments can be appended to it in memory.
                            if (nextDailyData.stepBriefId >= 0L && (dailyBrief = stepDataBrief.get(nextDailyData.stepBriefId)) != null
                                    && dailyBrief.dataId != -1L) {
                                nextDailyActivity = stepData.get(dailyBrief.dataId);
                            }
                            DailyStats localBrief = null;
                            // Looks for a pending local summary with the same date; the first
                            // match wins.
                            for (DailyStats candidate : stepDataBriefLocal.values()) {
                                if (candidate.date.equals(date)) {
                                    localBrief = candidate;
                                    if (candidate.dataId != -1L) {
                                        nextLocalActivity = stepDataLocal.get(candidate.dataId);
                                    }
                                    break;
                                }
                            }
                            if (localBrief == null) {
                                // Local entries use negative keys counting down from -2
                                int size = stepDataBriefLocal.size();
                                long key;
                                if (stepDataBriefLocal.isEmpty()) {
                                    key = -2L;
                                } else {
                                    key = stepDataBriefLocal.keySet().toArray(new Long[size])[size - 1] - 1L;
                                }
                                // The day points at the new local summary only when it had no
                                // summary at all; a day already linked to a server summary keeps
                                // that link.
                                if (nextDailyData.stepBriefId == -1L) {
                                    nextDailyData.stepBriefId = key;
                                }
                                // With a server summary, its steps are added to this packet's
                                // steps and the other totals are copied from it.
                                if (dailyBrief != null) {
                                    dayBrief.steps += dailyBrief.steps;
                                    dayBrief.calories = dailyBrief.calories;
                                    dayBrief.goal = dailyBrief.goal;
                                    dayBrief.activeTime = dailyBrief.activeTime;
                                    dayBrief.distance = dailyBrief.distance;
                                }
                                stepDataBriefLocal.put(key, dayBrief);
                                localBrief = dayBrief;
                            } else {
                                // An existing local summary keeps adding steps, while its other
                                // totals are replaced by this packet's values.
                                localBrief.steps += dayBrief.steps;
                                localBrief.calories = dayBrief.calories;
                                localBrief.goal = dayBrief.goal;
                                localBrief.activeTime = dayBrief.activeTime;
                                localBrief.distance = dayBrief.distance;
                            }
                            if (dayActivity != null) {
                                // No local detail yet: the packet's activity becomes the local
                                // detail under a new negative key, and the summary points at it.
                                if (nextLocalActivity == null) {
                                    int size = stepDataLocal.size();
                                    long key;
                                    if (stepDataLocal.isEmpty()) {
                                        key = -2L;
                                    } else {
                                        // Detail keys are counted apart from summary keys, so a
                                        // summary at -3 may point at detail -2.
                                        key = stepDataLocal.keySet().toArray(new Long[size])[size - 1] - 1L;
                                    }
                                    localBrief.dataId = key;
                                    stepDataLocal.put(key, dayActivity);
                                    nextLocalActivity = dayActivity;
                                } else {
                                    nextLocalActivity.segments.addAll(dayActivity.segments);
                                }
                                // The server detail is extended in memory only; nothing here saves
                                // stepData.
                                if (nextDailyActivity != null) {
                                    nextDailyActivity.segments.addAll(dayActivity.segments);
                                }
                            }
                        } else {
                            // Same date as the previous entry: only segments are appended, to the
                            // local and server details found for that date.
                            if (dayActivity != null) {
                                if (localActivity != null) {
                                    localActivity.segments.addAll(dayActivity.segments);
                                }
                                if (dailyActivity != null) {
                                    dailyActivity.segments.addAll(dayActivity.segments);
                                }
                            }
                            nextDailyActivity = dailyActivity;
                            nextLocalActivity = localActivity;
                            date = currentDate;
                            nextDailyData = dailyData;
                        }
                        index++;
                        dailyActivity = nextDailyActivity;
                        localActivity = nextLocalActivity;
                        currentDate = date;
                        dailyData = nextDailyData;
                    }
                    // The last day's HealthData is added after the loop, because inside it only a
                    // date change adds one.
                    if (dailyData != null) {
                        addDailyData(dailyData);
                    }
                    // Both local maps are written so the new data survives a restart before
                    // upload.
                    saveStepDataLocal();
                    saveStepDataBriefLocal();
                }
            });
        }
    }

    public void handleSleepData(Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData) {
    }

    public void handleSleepSettingData(Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData) {
    }

    /**
     * Turns one heart rate packet into per-day summaries and point lists and merges them on the
     * main thread into the local heart rate maps, following the same day-splitting and merge steps
     * as handleStepData.
     */
    public void handleHeartRateData(Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData) {
        ArrayList list;
        if ((list = (ArrayList) map.get("Datas")) != null && !list.isEmpty()) {
            Map dateMap = (Map) map.get("Date");
            int year = (Integer) dateMap.get("Year");
            int month = (Integer) dateMap.get("Month");
            int day = (Integer) dateMap.get("Day");
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.YEAR, year + 2000);
            instance.set(Calendar.MONTH, month - 1);
            instance.set(Calendar.DAY_OF_MONTH, day);
            long dayStart = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", instance.getTimeInMillis()));
            long lastDay = 0L;
            ArrayList<HeartRateSummary> briefs = new ArrayList<>();
            ArrayList<HeartRateLog> logs = new ArrayList<>();
            HeartRateSummary brief = null;
            HeartRateLog heartRateLog = null;
            for (Map item : (ArrayList<Map>) list) {
                // Each entry covers a 6 minute slot
                int offset = ((Integer) item.get("Offset")) * 6 * 60;
                long itemDay;
                if ((itemDay = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", dayStart + offset * 1000))) == lastDay
                        && lastDay != 0L) {
                    itemDay = lastDay;
                } else {
                    String date = DateUtils.formatDate("yyyy-MM-dd", itemDay);
                    if (brief != null) {
                        briefs.add(brief);
                    }
                    if (heartRateLog != null) {
                        logs.add(heartRateLog);
                    }
                    brief = new HeartRateSummary();
                    brief.date = date;
                    heartRateLog = new HeartRateLog();
                }
                int time = (int) (offset - (itemDay - dayStart) / 1000L);
                int heartRate = (Integer) item.get("HeartRate");
                heartRateLog.addPoint(0, time, heartRate);
                // The summary tracks only the highest reading, starting from the value a new
                // HeartRateSummary holds.
                brief.maxHeartRate = Math.max(brief.maxHeartRate, heartRate);
                lastDay = itemDay;
            }
            if (brief != null) {
                briefs.add(brief);
            }
            if (heartRateLog != null) {
                logs.add(heartRateLog);
            }
            if (briefs.isEmpty() && logs.isEmpty()) {
                return;
            }
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HealthData dailyData = null;
                    String currentDate = "";
                    HeartRateSummary currentBrief = null;
                    HeartRateLog localLog = null;
                    HeartRateLog dailyLog = null;
                    int index = 0;
                    while (index < briefs.size()) {
                        HeartRateSummary dayBrief = briefs.get(index);
                        HeartRateLog dayLog = logs.get(index);
                        HeartRateLog nextLocalLog;
                        HeartRateLog nextDailyLog;
                        String date;
                        HealthData nextDailyData;
                        HeartRateSummary localBrief;
                        if (!currentDate.equals(dayBrief.date)) {
                            if (dailyData != null) {
                                addDailyData(dailyData);
                            }
                            nextLocalLog = null;
                            nextDailyLog = null;
                            date = dayBrief.date;
                            long time = DateUtils.parseDate("yyyy-MM-dd", date);
                            if ((nextDailyData = findDailyData(time)) == null) {
                                nextDailyData = new HealthData();
                                nextDailyData.dataDate = time;
                            }
                            HeartRateSummary dailyBrief;
                            if (nextDailyData.heartRateBriefId >= 0L && (dailyBrief = heartRateDataBrief.get(nextDailyData.heartRateBriefId)) != null
                                    && dailyBrief.dataId != -1L) {
                                nextDailyLog = heartRateData.get(dailyBrief.dataId);
                            }
                            localBrief = null;
                            for (HeartRateSummary candidate : heartRateDataBriefLocal.values()) {
                                if (candidate.date.equals(date)) {
                                    localBrief = candidate;
                                    if (candidate.dataId != -1L) {
                                        nextLocalLog = heartRateDataLocal.get(candidate.dataId);
                                    }
                                    break;
                                }
                            }
                            // A new local summary is not combined with the server summary, unlike
                            // in the step merge.
                            if (localBrief == null) {
                                int size = heartRateDataBriefLocal.size();
                                long key;
                                if (heartRateDataBriefLocal.isEmpty()) {
                                    key = -2L;
                                } else {
                                    key = heartRateDataBriefLocal.keySet().toArray(new Long[size])[size - 1] - 1L;
                                }
                                if (nextDailyData.heartRateBriefId == -1L) {
                                    nextDailyData.heartRateBriefId = key;
                                }
                                dayBrief.date = date;
                                heartRateDataBriefLocal.put(key, dayBrief);
                                localBrief = dayBrief;
                            } else {
                                // A later packet for a day already pending can only raise its
                                // maximum.
                                localBrief.maxHeartRate = Math.max(localBrief.maxHeartRate, dayBrief.maxHeartRate);
                            }
                            if (dayLog != null) {
                                if (nextLocalLog == null) {
                                    int size = heartRateDataLocal.size();
                                    long key;
                                    if (heartRateDataLocal.isEmpty()) {
                                        key = -2L;
                                    } else {
                                        key = heartRateDataLocal.keySet().toArray(new Long[size])[size - 1] - 1L;
                                    }
                                    localBrief.dataId = key;
                                    heartRateDataLocal.put(key, dayLog);
                                    nextLocalLog = dayLog;
                                } else {
                                    // An existing local list collects the new points, and so does
                                    // the server list, in memory only.
                                    nextLocalLog.getPoints().addAll(dayLog.getPoints());
                                }
                                if (nextDailyLog != null) {
                                    nextDailyLog.getPoints().addAll(dayLog.getPoints());
                                }
                            }
                        } else {
                            if (currentBrief != null) {
                                currentBrief.maxHeartRate = Math.max(currentBrief.maxHeartRate, dayBrief.maxHeartRate);
                            }
                            if (localLog != null && dayLog != null) {
                                localLog.getPoints().addAll(dayLog.getPoints());
                            }
                            if (dailyLog != null && dayLog != null) {
                                dailyLog.getPoints().addAll(dayLog.getPoints());
                            }
                            nextDailyLog = dailyLog;
                            nextLocalLog = localLog;
                            localBrief = currentBrief;
                            date = currentDate;
                            nextDailyData = dailyData;
                        }
                        index++;
                        dailyLog = nextDailyLog;
                        localLog = nextLocalLog;
                        currentBrief = localBrief;
                        currentDate = date;
                        dailyData = nextDailyData;
                    }
                    if (dailyData != null) {
                        addDailyData(dailyData);
                    }
                    saveHeartRateDataLocal();
                    saveHeartRateDataBriefLocal();
                }
            });
        }
    }

    /**
     * Turns one temperature packet, a list of readings at a fixed spacing, into per-day
     * StatisticsRecord and TemperatureSeries values. It then merges them on the main thread into
     * the local temperature maps.
     */
    public void handleTemperatureData(Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData) {
        List list;
        // Datas here is a plain list of Integer readings rather than a list of item maps.
        if ((list = TypedCollections.castList(map.get("Datas"), Integer.class)) != null && !list.isEmpty()) {
            Map dateMap = TypedCollections.castMap(map.get("Date"), String.class, Object.class);
            int year = (Integer) dateMap.get("Year");
            int month = (Integer) dateMap.get("Month");
            int day = (Integer) dateMap.get("Day");
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.YEAR, year + 2000);
            instance.set(Calendar.MONTH, month - 1);
            instance.set(Calendar.DAY_OF_MONTH, day);
            long dayStart = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", instance.getTimeInMillis()));
            // Both are minutes: the first reading's offset from the packet day's midnight, and the
            // spacing between readings.
            int startOffset = (Integer) map.get("StartOffset");
            int timeDur = (Integer) map.get("TimeDur");
            ((Integer) map.get("Count")).intValue();
            float max = 0.0F;
            float min = 0.0F;
            float latest = 0.0F;
            List<StatisticsRecord> briefs = new ArrayList<>();
            List<TemperatureSeries> seriesList = new ArrayList<>();
            StatisticsRecord brief = null;
            TemperatureSeries series = null;
            long lastDay = 0L;
            int latestTime = 0;
            int i = 0;
            while (i < list.size()) {
                // Each stored value is the raw integer plus 300.
                float value = ((Integer) list.get(i)) + 300.0F;
                // Worked example: StartOffset 480 and TimeDur 10 put reading 3 at (480 + 30) * 60
                // = 30600 seconds after midnight.
                int seconds = (startOffset + timeDur * i) * 60;
                long itemDay = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", dayStart + seconds * 1000));
                // Seconds within the reading's own day; 90000 seconds becomes 3600 on the next
                // day.
                int secondOfDay = seconds % 86400;
                if (lastDay == itemDay && lastDay != 0L) {
                    itemDay = lastDay;
                } else {
                    // A new day resets the running latest, min and max to this reading.
                    latestTime = 0;
                    if (brief != null) {
                        briefs.add(brief);
                    }
                    if (series != null) {
                        seriesList.add(series);
                    }
                    brief = new StatisticsRecord();
                    series = new TemperatureSeries();
                    brief.date = DateUtils.formatDate("yyyy-MM-dd", itemDay);
                    latest = value;
                    min = value;
                    max = value;
                }
                // latest follows the reading with the largest second of day, not the last one in
                // list order.
                if (secondOfDay > latestTime) {
                    latestTime = secondOfDay;
                    latest = value;
                }
                max = Math.max(value, max);
                min = Math.min(value, min);
                brief.max = max;
                brief.min = min;
                brief.latest = latest;
                brief.latestTime = latestTime;
                series.addPoint(secondOfDay, value);
                i++;
                lastDay = itemDay;
            }
            if (brief != null) {
                briefs.add(brief);
            }
            if (series != null) {
                seriesList.add(series);
            }
            // The list is non-empty, so at least one summary was built and no emptiness check is
            // needed before posting.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HealthData dailyData = null;
                    String currentDate = "";
                    StatisticsRecord currentBrief = null;
                    TemperatureSeries localSeries = null;
                    TemperatureSeries dailySeries = null;
                    int index = 0;
                    while (index < briefs.size()) {
                        StatisticsRecord dayBrief = briefs.get(index);
                        TemperatureSeries daySeries = seriesList.get(index);
                        TemperatureSeries nextLocalSeries;
                        TemperatureSeries nextDailySeries;
                        String date;
                        HealthData nextDailyData;
                        StatisticsRecord localBrief;
                        if (!currentDate.equals(dayBrief.date)) {
                            if (dailyData != null) {
                                addDailyData(dailyData);
                            }
                            nextLocalSeries = null;
                            nextDailySeries = null;
                            date = dayBrief.date;
                            long time = DateUtils.parseDate("yyyy-MM-dd", date);
                            if ((nextDailyData = findDailyData(time)) == null) {
                                nextDailyData = new HealthData();
                                nextDailyData.dataDate = time;
                            }
                            StatisticsRecord dailyBrief;
                            if (nextDailyData.temperatureBriefId >= 0L && (dailyBrief = temperatureDataBrief.get(nextDailyData.temperatureBriefId)) != null
                                    && dailyBrief.dataId != -1L) {
                                nextDailySeries = temperatureData.get(dailyBrief.dataId);
                            }
                            localBrief = null;
                            for (StatisticsRecord candidate : temperatureDataBriefLocal.values()) {
                                if (candidate.date.equals(date)) {
                                    localBrief = candidate;
                                    if (candidate.dataId != -1L) {
                                        nextLocalSeries = temperatureDataLocal.get(candidate.dataId);
                                    }
                                    break;
                                }
                            }
                            if (localBrief == null) {
                                int size = temperatureDataBriefLocal.size();
                                long key;
                                if (temperatureDataBriefLocal.isEmpty()) {
                                    key = -2L;
                                } else {
                                    key = temperatureDataBriefLocal.keySet().toArray(new Long[size])[size - 1] - 1L;
                                }
                                if (nextDailyData.temperatureBriefId == -1L) {
                                    nextDailyData.temperatureBriefId = key;
                                }
                                dayBrief.date = date;
                                temperatureDataBriefLocal.put(key, dayBrief);
                                localBrief = dayBrief;
                            } else {
                                // Merging into a pending local summary widens max and min and
                                // takes this packet's latest reading and its time.
                                localBrief.max = Math.max(localBrief.max, dayBrief.max);
                                localBrief.min = Math.min(localBrief.min, dayBrief.min);
                                localBrief.latest = dayBrief.latest;
                                localBrief.latestTime = dayBrief.latestTime;
                            }
                            if (daySeries != null) {
                                if (nextLocalSeries == null) {
                                    int size = temperatureDataLocal.size();
                                    long key;
                                    if (temperatureDataLocal.isEmpty()) {
                                        key = -2L;
                                    } else {
                                        key = temperatureDataLocal.keySet().toArray(new Long[size])[size - 1] - 1L;
                                    }
                                    localBrief.dataId = key;
                                    temperatureDataLocal.put(key, daySeries);
                                    nextLocalSeries = daySeries;
                                } else if (nextLocalSeries.dataId == daySeries.dataId) {
                                    nextLocalSeries.getPoints().addAll(daySeries.getPoints());
                                }
                                if (nextDailySeries != null) {
                                    nextDailySeries.getPoints().addAll(daySeries.getPoints());
                                }
                            }
                        } else {
                            if (currentBrief != null) {
                                currentBrief.max = Math.max(currentBrief.max, dayBrief.max);
                                currentBrief.min = Math.min(currentBrief.min, dayBrief.min);
                                currentBrief.latest = dayBrief.latest;
                                currentBrief.latestTime = dayBrief.latestTime;
                            }
                            if (localSeries != null && daySeries != null) {
                                localSeries.getPoints().addAll(daySeries.getPoints());
                            }
                            if (dailySeries != null && daySeries != null) {
                                dailySeries.getPoints().addAll(daySeries.getPoints());
                            }
                            nextDailySeries = dailySeries;
                            nextLocalSeries = localSeries;
                            localBrief = currentBrief;
                            date = currentDate;
                            nextDailyData = dailyData;
                        }
                        index++;
                        dailySeries = nextDailySeries;
                        localSeries = nextLocalSeries;
                        currentBrief = localBrief;
                        currentDate = date;
                        dailyData = nextDailyData;
                    }
                    if (dailyData != null) {
                        addDailyData(dailyData);
                    }
                    saveTemperatureDataLocal();
                    saveTemperatureDataBriefLocal();
                }
            });
        }
    }

    /**
     * Decodes one action packet into counts per 15 minute slot and adds them to the day's
     * ActionDay in actionDays. It also appends the raw bytes to the day's ActionLog in actionLogs for upload.
     * Both lists belong to the caller and are extended in place, so several packets of one day end
     * up in the same entries.
     */
    public void handleActionData(Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData, ArrayList<ActionDay> actionDays, ArrayList<ActionLog> actionLogs) {
        ArrayList datas;
        if ((datas = (ArrayList) map.get("Datas")) != null && !datas.isEmpty()) {
            int countA = (Integer) map.get("CountA");
            int countB = (Integer) map.get("CountB");
            Map dateMap = (Map) map.get("Date");
            int year = (Integer) dateMap.get("Year");
            int month = (Integer) dateMap.get("Month");
            int day = (Integer) dateMap.get("Day");
            int hour = (Integer) dateMap.get("Hour");
            int minute = (Integer) dateMap.get("Min");
            int second = (Integer) dateMap.get("Sec");
            ArrayList<ActionDay.ActionEntry> entries = new ArrayList<>();
            int steps = 0;
            // Seconds since midnight at which the packet's first value starts.
            int startSecond = hour * 3600 + minute * 60 + second;
            // Index of the 15-minute slot holding startSecond.
            int slot = startSecond / 900;
            int sum = 0;
            int processed = 0;
            int half = 0;
            // Bytes that hold countA + countB four-bit values, rounded up and capped by the bytes
            // present; countA 5 and countB 4 give 5 bytes.
            int limit = Math.min((countA + countB + 1) / 2, datas.size());
            int index = 0;
            int currentSecond = startSecond;
            int currentSlot;
            // Each byte holds two 4-bit counts, one per 15 second step, summed per 15 minute slot
            while (true) {
                if (index >= limit) {
                    currentSlot = slot;
                    break;
                }
                int value = (Integer) datas.get(index);
                int high = (value & 0xff) >> 4;
                int low = value & 0xf;
                // Within a byte the low four bits are read first, then the high four bits, after
                // which index moves to the next byte.
                if (half == 0) {
                    half = 1;
                } else {
                    index++;
                    half = 0;
                    low = high;
                }
                processed++;
                sum += low;
                int nextSecond;
                // Worked example: starting at 28800 seconds (slot 32), the 60th value reaches
                // 29700 (slot 33). The sum of those 60 values, including the one just read, is
                // recorded for time 28800, and counting restarts from 29700.
                if ((currentSlot = (nextSecond = currentSecond + ++steps * 15) / 900) != slot) {
                    ActionDay.ActionEntry entry = new ActionDay.ActionEntry();
                    entry.count = sum;
                    entry.time = slot * 900;
                    entries.add(entry);
                    steps = 0;
                    sum = 0;
                } else {
                    nextSecond = currentSecond;
                    currentSlot = slot;
                }
                // Stops once countA values have been summed; values skipped below are not counted.
                if (processed >= countA) {
                    break;
                }
                // A non-zero value makes the following four-bit value be skipped without being
                // summed.
                if (low != 0) {
                    if (half == 0) {
                        half = 1;
                    } else {
                        half = 0;
                        index++;
                    }
                }
                slot = currentSlot;
                currentSecond = nextSecond;
            }
            // Values read since the last slot boundary form a final entry for the slot reached.
            if (steps > 0) {
                ActionDay.ActionEntry entry = new ActionDay.ActionEntry();
                entry.count = sum;
                entry.time = currentSlot * 900;
                entries.add(entry);
            }
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.YEAR, year + 2000);
            instance.set(Calendar.MONTH, month - 1);
            instance.set(Calendar.DAY_OF_MONTH, day);
            // The date string names the packet's day and dayStart is its midnight in milliseconds;
            // ActionLog keys on seconds.
            String date = DateUtils.formatDate("yyyy-MM-dd", instance.getTimeInMillis());
            long dayStart = DateUtils.parseDate("yyyy-MM-dd", date);
            ActionDay actionDay = null;
            // Reuses the caller's ActionDay for the same date, so several packets of one day add
            // up in one entry.
            for (ActionDay candidate : actionDays) {
                if (candidate.date.equals(date)) {
                    actionDay = candidate;
                    break;
                }
            }
            if (actionDay == null) {
                actionDay = new ActionDay();
                actionDay.date = date;
                actionDays.add(actionDay);
            }
            ActionLog actionLog = null;
            for (ActionLog candidate : actionLogs) {
                if (candidate.actionDate == dayStart / 1000L) {
                    actionLog = candidate;
                    break;
                }
            }
            if (actionLog == null) {
                actionLog = new ActionLog();
                actionLog.actionDate = dayStart / 1000L;
                actionLogs.add(actionLog);
            }
            for (int i = 0; i < entries.size(); i++) {
                ActionDay.ActionEntry entry = entries.get(i);
                // Each entry adds its slot's start second and summed count to the day.
                actionDay.addActionCount(entry.time, entry.count);
            }
            ActionLog.ActionItem actionItem = new ActionLog.ActionItem();
            actionItem.startSecond = startSecond;
            actionItem.countA = countA;
            actionItem.countB = countB;
            ArrayList itemData = new ArrayList<>();
            actionItem.data = itemData;
            // The raw values are copied into a new list, so the caller's Datas list is not shared
            // with the log.
            itemData.addAll(datas);
            actionLog.addItem(actionItem);
            // This is 1 when isUserSyncSportData is false and 0 otherwise.
            actionLog.isAutoSync = !isUserSyncSportData ? 1 : 0;
        }
    }

    /**
     * Records go into sportRecords under the session start, which is the day start in seconds plus
     * StartOffset, so later packets of the same session append to the same list. Reserve becomes
     * isEnd. The list is created and stored even when Datas is empty.
     */
    public void handleSportFreeData(Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData, Map<Long, SportRecordList> sportRecords) {
        // StartOffset arrives in minutes and is kept in seconds.
        int startOffset = ((Integer) map.get("StartOffset")) * 60;
        Map dateMap = (Map) map.get("Date");
        // Reserve is read as a Boolean from the Date map and stored as 1 or 0.
        int reserve = ((Boolean) dateMap.get("Reserve")) ? 1 : 0;
        int year = (Integer) dateMap.get("Year");
        int month = (Integer) dateMap.get("Month");
        int day = (Integer) dateMap.get("Day");
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, year + 2000);
        instance.set(Calendar.MONTH, month - 1);
        instance.set(Calendar.DAY_OF_MONTH, day);
        long start;
        SportRecordList sportRecordList;
        // The key is the day's midnight in seconds plus the start offset, so each session start
        // gets its own list.
        if ((sportRecordList = sportRecords.get(start = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", instance.getTimeInMillis())) / 1000L
                + startOffset)) == null) {
            sportRecordList = new SportRecordList();
            sportRecordList.date = start;
            sportRecords.put(start, sportRecordList);
        }
        sportRecordList.isEnd = reserve;
        Logger.debug(logTag, sportRecordList.toLogString());
        ArrayList list;
        if ((list = (ArrayList) map.get("Datas")) != null && !list.isEmpty()) {
            // Each entry covers a 2 minute slot
            for (Map item : (ArrayList<Map>) list) {
                SportRecordList.Record record = new SportRecordList.Record();
                // Worked example: StartOffset 30 gives 1800 seconds, so Offset 2 gives a record
                // from 2040 to 2160 seconds after midnight.
                record.end = (record.start = startOffset + ((Integer) item.get("Offset")) * 120) + 120;
                record.mode = 0;
                record.steps = (Integer) item.get("StepCount");
                // Integer division, so a Calory value of 999 becomes 0.
                record.calories = ((Integer) item.get("Calory")) / 1000;
                record.distance = (Integer) item.get("Distance");
                record.heartRate = (Integer) item.get("HeartRate");
                // ActionTime is multiplied by 5.
                record.actionTime = ((Integer) item.get("ActionTime")) * 5;
                sportRecordList.addRecord(record);
            }
        }
    }

    /**
     * Asks the server for limit daily summaries beginning at start, for the selected device. devId
     * and devBT are also written into the caller's map, so allDataCallback can drop a reply meant
     * for another device. With no device selected nothing is sent and the map is untouched.
     */
    public void requestAllData(int start, int limit, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("limit", limit);
        params.put("devId", deviceInfo.devId);
        params.put("devBT", deviceInfo.devBT);
        map.put("devId", deviceInfo.devId);
        map.put("devBT", deviceInfo.devBT);
        SportDataApi.getAllData(params, this.allDataCallback, map);
    }

    /**
     * Fetches one temperature detail; unlike the summary requests it sends no device fields and
     * passes no callback map.
     */
    public void requestTemperature(long dataId) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", dataId);
        SportDataApi.getTemperature(params, this.temperatureCallback, null);
    }

    /**
     * Sends the id list for the selected device, and map, which carries the same list under ids,
     * comes back to temperatureBriefCallback. With no device selected nothing is sent.
     */
    public void requestTemperatureBriefs(ArrayList<Long> list, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", list);
        params.put("devId", deviceInfo.devId);
        SportDataApi.getTemperatureBrief(params, this.temperatureBriefCallback, map);
    }

    /**
     * Uploads one local temperature day. A null series instead removes the local summary by
     * statisticsRecord.id and the detail by its dataId, and clears syncing without a request.
     */
    public void updateTemperature(TemperatureSeries temperatureSeries, StatisticsRecord statisticsRecord, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        if (temperatureSeries == null) {
            this.temperatureDataBriefLocal.remove(statisticsRecord.id);
            this.temperatureDataLocal.remove(statisticsRecord.dataId);
            this.syncing = false;
            return;
        }
        Map<String, Object> params = statisticsRecord.toMap();
        if (statisticsRecord.id < 0L) {
            params.remove("id");
        }
        params.put("temperatures", temperatureSeries.toMap());
        params.put("devId", deviceInfo.devId);
        params.put("devBT", deviceInfo.devBT);
        SportDataApi.updateTemperature(params, this.temperatureUpdateCallback, map);
    }

    public void requestHeartRate(long dataId) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", dataId);
        SportDataApi.getHeartRate(params, this.heartRateCallback, null);
    }

    public void requestHeartRateBriefs(ArrayList<Long> list, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", list);
        params.put("devId", deviceInfo.devId);
        SportDataApi.getHeartRateBrief(params, this.heartRateBriefCallback, map);
    }

    /**
     * Uploads one local heart rate day. A null or empty date instead removes the local summary by
     * its id and the detail by its dataId, and clears syncing without a request.
     */
    public void updateHeartRate(HeartRateLog heartRateLog, HeartRateSummary heartRateSummary, String date, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        if (date != null && !"".equals(date)) {
            Map<String, Object> params = heartRateSummary.toMap();
            if (heartRateSummary.id < 0L) {
                params.remove("id");
            }
            params.put("heartRateData", heartRateLog.toMap());
            params.put("date", date);
            params.put("devId", deviceInfo.devId);
            params.put("devBT", deviceInfo.devBT);
            SportDataApi.updateHeartRate(params, this.heartRateUpdateCallback, map);
            return;
        }
        this.heartRateDataBriefLocal.remove(heartRateSummary.id);
        this.heartRateDataLocal.remove(heartRateSummary.dataId);
        this.syncing = false;
    }

    public void requestSleep(long dataId) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", dataId);
        SportDataApi.getSleep(params, this.sleepCallback, null);
    }

    public void requestSleepBriefs(ArrayList<Long> list, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", list);
        params.put("devId", deviceInfo.devId);
        SportDataApi.getSleepBrief(params, this.sleepBriefCallback, map);
    }

    /**
     * Unlike the other uploads, the summary is nested under brief, and only the datas entry of the
     * SegmentList map is sent as data. A null or empty date removes the local pair and clears
     * syncing.
     */
    public void updateSleep(SegmentList segmentList, SleepRecord sleepRecord, String date, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        if (date != null && !"".equals(date)) {
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> briefMap = sleepRecord.toMap();
            if (sleepRecord.id < 0L) {
                briefMap.remove("id");
            }
            params.put("brief", briefMap);
            params.put("data", segmentList.toMap().get("datas"));
            params.put("date", date);
            params.put("devId", deviceInfo.devId);
            params.put("devBT", deviceInfo.devBT);
            SportDataApi.updateSleep(params, this.sleepUpdateCallback, map);
            return;
        }
        this.sleepDataBriefLocal.remove(sleepRecord.id);
        this.sleepDataLocal.remove(sleepRecord.dataId);
        this.syncing = false;
    }

    public void requestStep(long dataId) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", dataId);
        SportDataApi.getStep(params, this.stepCallback, null);
    }

    public void requestStepBriefs(ArrayList<Long> list, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", list);
        params.put("devId", deviceInfo.devId);
        SportDataApi.getStepBrief(params, this.stepBriefCallback, map);
    }

    /**
     * Same as updateHeartRate, for one local step day.
     */
    public void updateStep(ActivityData activityData, DailyStats dailyStats, String date, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        if (date != null && !"".equals(date)) {
            Map<String, Object> params = dailyStats.toMap();
            if (dailyStats.id < 0L) {
                params.remove("id");
            }
            params.put("stepData", activityData.toMap());
            params.put("date", date);
            params.put("devId", deviceInfo.devId);
            params.put("devBT", deviceInfo.devBT);
            SportDataApi.updateStep(params, this.stepUpdateCallback, map);
            return;
        }
        this.stepDataBriefLocal.remove(dailyStats.id);
        this.stepDataLocal.remove(dailyStats.dataId);
        this.syncing = false;
    }

    /**
     * Fetches one ActionDay; map carries the id whose requested mark actionCallback releases.
     */
    public void requestAction(long dataId, Map<String, Object> map) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", dataId);
        SportDataApi.getAction(params, this.actionCallback, map);
    }

    /**
     * Uploads one local action day under actionData. A null or empty date instead removes the
     * local entry by its dataId and clears syncing.
     */
    public void updateAction(ActionDay actionDay, String date, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        if (date != null && !"".equals(date)) {
            Map<String, Object> params = new HashMap<>();
            params.put("actionData", actionDay.toMap());
            params.put("date", date);
            params.put("devId", deviceInfo.devId);
            params.put("devBT", deviceInfo.devBT);
            SportDataApi.updateAction(params, this.actionUpdateCallback, map);
            return;
        }
        this.actionDataLocal.remove(actionDay.dataId);
        this.syncing = false;
    }

    /**
     * Sends the whole ActionLog with device fields and no callback map, so
     * handringActionUpdateCallback identifies the log by the actionDate in the response.
     */
    public void updateHandringAction(ActionLog actionLog) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        Map<String, Object> params = actionLog.toMap();
        params.put("devId", deviceInfo.devId);
        params.put("devBT", deviceInfo.devBT);
        SportDataApi.updateHandringAction(params, this.handringActionUpdateCallback, null);
    }

    /**
     * Fetches a tip of the given type; deviceInfoCallback hands its text to onDeviceInfoLoaded.
     */
    public void requestTip(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        SportDataApi.getTip(params, this.deviceInfoCallback, null);
    }

    /**
     * Fetches one free-sport list, with no device fields and no callback map.
     */
    public void requestHandringSportFree(long dataId) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", dataId);
        SportDataApi.getHandringSportFree(params, this.handringSportFreeCallback, null);
    }

    /**
     * Same as requestTemperatureBriefs, for free-sport summaries.
     */
    public void requestHandringSportFreeBriefs(ArrayList<Long> list, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", list);
        params.put("devId", deviceInfo.devId);
        SportDataApi.getHandringSportFreeBrief(params, this.handringSportFreeBriefCallback, map);
    }

    /**
     * Uploads one free-sport list with its isEnd flag. A null or empty date instead removes the
     * local list by sportSummary.dataId and clears syncing.
     */
    public void updateHandringSportFree(SportRecordList sportRecordList, SportSummary sportSummary, String date, Map<String, Object> map) {
        DeviceInfo deviceInfo;
        if ((deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice()) == null) {
            return;
        }
        if (date != null && !"".equals(date)) {
            Map<String, Object> params = sportSummary.toMap();
            if (sportSummary.id < 0L) {
                params.remove("id");
            }
            params.put("handringSportFreeDatas", sportRecordList.toMap());
            params.put("isEnd", sportRecordList.isEnd);
            params.put("date", date);
            params.put("devId", deviceInfo.devId);
            params.put("devBT", deviceInfo.devBT);
            SportDataApi.updateHandringSportFree(params, this.handringSportFreeUpdateCallback, map);
            return;
        }
        this.handringSportFreeDataLocal.remove(sportSummary.dataId);
        this.syncing = false;
    }
}
