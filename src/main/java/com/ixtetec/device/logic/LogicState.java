/*
 * Keeps the app's copy of step, sleep, heart-rate, temperature, action and free-sport data, and
 * moves it between the Bluetooth device, files on disk and the server. Device events arrive
 * through BTSport listeners, which tag each record and queue it. One static worker thread started
 * by Init drains the queue, parses records into per-day brief and detail objects, and posts each
 * merge to the main looper. Records not yet on the server sit in the *Local maps under negative
 * ids, and UploadStateData sends them one request at a time, each network callback starting the
 * next. The day timeline in mAllData is fetched from the server in pages of 50, and every change
 * is saved to disk and reported to Listener objects.
 */
package com.ixtetec.device.logic;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.handring.BTSport;
import com.ixtetec.bluetooth.proto.SportProto;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.HandringActionData;
import com.ixtetec.device.logic.data.HandringSportFreeData;
import com.ixtetec.device.logic.data.HandringSportFreeDataBrief;
import com.ixtetec.device.logic.data.HeartRateData;
import com.ixtetec.device.logic.data.HeartRateDataBrief;
import com.ixtetec.device.logic.data.SleepData;
import com.ixtetec.device.logic.data.SleepDataBrief;
import com.ixtetec.device.logic.data.SleepTipData;
import com.ixtetec.device.logic.data.StepData;
import com.ixtetec.device.logic.data.StepDataBrief;
import com.ixtetec.device.logic.data.TemperatureData;
import com.ixtetec.device.logic.data.TemperatureDataBrief;
import com.ixtetec.device.logic.data.UserActionData;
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

/**
 * Ids follow one convention throughout the class. -1 means "none". Values below -1 are local
 * entries not yet accepted by the server. Values from 0 up are server ids. The id-keyed maps are
 * TreeMaps with descending keys. In a server map the first entry is therefore the highest id. In a
 * local map (ids -2, -3, ...) the first entry is -2, the earliest local id handed out.
 */
public class LogicState extends LogicBase {
    private static final String TAG = LogicState.class.getSimpleName();
    public static final String SP_NAME = LogicState.class.getName();
    /**
     * Serves two roles: the number of days requested per timeline page in mAllData, and the cap on
     * how many entries each server-cache save method writes to disk.
     */
    public static final int ALL_DATA_PAGE_SIZE    = 50;

    /**
     * Callback surface for UI code. Every method has an empty body, so a subclass overrides only
     * the events it needs. In the *Ret methods, code is 0 only when the server answered 0 and the
     * response parsed into an entry with a valid id. In every other case the callbacks pass -1,
     * and msg stays empty unless the server answered 0.
     */
    public static abstract class Listener {
        /**
         * pageIdx is the page that changed, or -1 after a multi-page reload. infoMaps is null when
         * the server body could not be read as a JSON array at all.
         */
        public void GetAllDataRet(boolean success, int pageIdx, Map<Long, AllData> infoMaps) {}

        /**
         * dataId is the server id now in the matching cache, or -1 on failure.
         */
        public void GetHeartRateRet(int code, String msg, long dataId) {}
        /**
         * ids holds, as keys, every brief id that came back valid in the response, each mapped to
         * true. It is empty on failure.
         */
        public void GetHeartRateBriefRet(int code, String msg, Map<Long, Boolean> ids) {}
        /**
         * For the update callbacks, dataId is the new server brief id, not the detail record's id.
         */
        public void UpdateHeartRateRet(int code, String msg, long dataId) {}

        public void GetTemperatureRet(int code, String msg, long dataId) {}
        public void GetTemperatureBriefRet(int code, String msg, Map<Long, Boolean> ids) {}
        public void UpdateTemperatureRet(int code, String msg, long dataId) {}

        public void GetSleepRet(int code, String msg, long dataId) {}
        public void GetSleepBriefRet(int code, String msg, Map<Long, Boolean> ids) {}
        public void UpdateSleepRet(int code, String msg, long dataId) {}

        public void GetStepRet(int code, String msg, long dataId) {}
        public void GetStepBriefRet(int code, String msg, Map<Long, Boolean> ids) {}
        public void UpdateStepRet(int code, String msg, long dataId) {}

        public void GetActionRet(int code, String msg, long dataId) {}
        /**
         * Receives the tip text from OnGetSleepTip, or an empty string when the request or its
         * parsing failed.
         */
        public void GetSleepTipRet(String tip) {}
        public void UpdateActionRet(int code, String msg, long dataId) {}

        /**
         * Delivered directly from the BTSport event for an instant reading, without going through
         * the worker queue.
         */
        public void OnGetHeartRateOnce(int status, int heartRate) {}
        public void OnGetTemperature(int temperature) {}

        /**
         * BeginSyncData fires when the device reports that a sync starts. EndSyncData fires on the
         * main thread only after the worker has flushed the synced records and started the upload
         * chain.
         */
        public void BeginSyncData() {}
        public void EndSyncData() {}
        public void GetHandringSportFreeRet(int code, String msg, long dataId) {}
        public void GetHandringSportFreeBriefRet(int code, String msg, Map<Long, Boolean> ids) {}
        public void UpdateHandringSportFreeRet(int code, String msg, long dataId) {}
    }

    /**
     * Listeners are keyed by a caller-chosen string. One instance may be stored under several
     * keys.
     */
    private final Map<String, Listener> mListeners = new HashMap<>();
    /**
     * A repeated key or listener only logs a warning. The put still runs, so a repeated key
     * replaces the listener stored under it, and a repeated listener ends up under two keys.
     */
    public void AddListener(Listener listener, String key) {
        if (mListeners.containsKey(key) || mListeners.containsValue(listener)) {
            LogUtil.w(TAG, "Login Listener repeat:" + key);
        }
        mListeners.put(key, listener);
    }
    /**
     * Removes every entry holding this instance, compared by identity. It uses the iterator's own
     * remove, so the map is not changed behind the loop.
     */
    public void RemoveListener(Listener listener) {
        for (Iterator<Map.Entry<String, Listener>> it = mListeners.entrySet().iterator(); it.hasNext();) {
            if (it.next().getValue() == listener) {
                it.remove();
            }
        }
    }

    /**
     * Reverse natural order puts the newest day first in each timeline page. A page's first value
     * is therefore its latest day, and the page-search loops rely on that.
     */
    private static final Comparator<Long> ALL_DATA_COMPARATOR = new Comparator<Long>() {
        @Override
        public int compare(Long left, Long right) {
            return right.compareTo(left);
        }
    };
    /**
     * Same descending order, used for the id-keyed caches. For local ids this places -2 first and
     * the most negative id last. That is why new local ids are taken as the last key minus one.
     */
    private static final Comparator<Long> DATA_COMPARATOR = new Comparator<Long>() {
        @Override
        public int compare(Long left, Long right) {
            return right.compareTo(left);
        }
    };
    /**
     * Static, so a later Init can find and interrupt the worker started by an earlier one. That
     * leaves at most one thread draining the queue.
     */
    private static Thread DEVICE_PARSE_THREAD = null;

    /**
     * True while an upload sent by UploadStateData is waiting for its answer. UploadStateData
     * returns at once while it is set. Each update callback clears it before deciding whether to
     * continue the chain.
     */
    private boolean mIsUploadData = false;
    /**
     * Server copies of full heart-rate records, keyed by server dataId. Filled by OnGetHeartRate
     * and OnUpdateHeartRate, and loaded from disk.
     */
    private final Map<Long, HeartRateData> mHeartRateData = new TreeMap<>(DATA_COMPARATOR);
    /**
     * Heart-rate records parsed from the device and not yet accepted by the server. Keyed by
     * negative local ids starting at -2.
     */
    private final Map<Long, HeartRateData> mHeartRateDataLocal = new TreeMap<>(DATA_COMPARATOR);
    /**
     * Server per-day heart-rate summaries, keyed by brief id. A brief's dataId points into
     * mHeartRateData.
     */
    private final Map<Long, HeartRateDataBrief> mHeartRateDataBrief = new TreeMap<>(DATA_COMPARATOR);
    /**
     * Local per-day summaries. A brief's dataId points into mHeartRateDataLocal, and its date
     * string is how the merge code finds the brief for a day.
     */
    private final Map<Long, HeartRateDataBrief> mHeartRateDataBriefLocal = new TreeMap<>(DATA_COMPARATOR);
    /**
     * Brief ids whose fetch has not been answered yet. GetHeartRateDataBrief and
     * RequestHeartRateBrief check it so an id is not sent twice, and OnGetHeartRateBrief removes
     * the ids it asked for.
     */
    private final Map<Long, Boolean> mHeartRateRequest = new HashMap<>();

    /**
     * The temperature maps follow the same layout as the heart-rate group: server records, local
     * records, server briefs, local briefs and pending brief ids.
     */
    private final Map<Long, TemperatureData> mTemperatureData = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, TemperatureData> mTemperatureDataLocal = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, TemperatureDataBrief> mTemperatureDataBrief = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, TemperatureDataBrief> mTemperatureDataBriefLocal = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, Boolean> mTemperatureRequest = new HashMap<>();

    /**
     * Step maps, same five-part layout. In this group the pending set is named for briefs only,
     * because GetStepData does not track detail fetches.
     */
    private final Map<Long, StepData> mStepData = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, StepData> mStepDataLocal = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, StepDataBrief> mStepDataBrief = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, StepDataBrief> mStepDataBriefLocal = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, Boolean> mStepDataBriefRequest = new HashMap<>();
    
    /**
     * Sleep maps, same layout. Local sleep entries are created by OnUpdateHandRingAction, because
     * parseSleepDataRet has an empty body.
     */
    private final Map<Long, SleepData> mSleepData = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, SleepData> mSleepDataLocal = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, SleepDataBrief> mSleepDataBrief = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, SleepDataBrief> mSleepDataBriefLocal = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, Boolean> mSleepDataBriefRequest = new HashMap<>();

    /**
     * Action maps have no brief level. The pending set tracks detail fetches made by GetAction.
     */
    private final Map<Long, UserActionData> mActionData = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, UserActionData> mActionDataLocal = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, Boolean> mActionDataRequest = new HashMap<>();

    /**
     * Free-sport maps. The local map is keyed by session start time in seconds, not by negative
     * ids, and there is no local brief map.
     */
    private final Map<Long, HandringSportFreeData> mHandringSportFreeData = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, HandringSportFreeData> mHandringSportFreeDataLocal = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, HandringSportFreeDataBrief> mHandringSportFreeDataBrief = new TreeMap<>(DATA_COMPARATOR);
    private final Map<Long, Boolean> mHandringSportFreeDataBriefRequest = new HashMap<>();

    /**
     * Pending device action uploads, keyed by day start in seconds since the epoch. Unlike the
     * other maps it uses natural ascending order, so UploadStateData sends the oldest day first.
     */
    private final Map<Long, HandringActionData> mHandringActionData = new TreeMap<>();
    /**
     * Copied onto each queued record as isUserSyncSportData. parseActionDataRet turns it into the
     * isAutoSync flag of the raw action data.
     */
    private boolean mIsUserSyncSportData = false;
    public void SetIsUserSyncSportData(boolean isUserSyncSportData) {
        mIsUserSyncSportData = isUserSyncSportData;
    }
    public boolean IsUserSyncSportData() {
        return mIsUserSyncSportData;
    }

    /**
     * Set when the device signals that a sync begins, and cleared by syncDataEnd. The Bluetooth
     * disconnect handler reads it to finish a sync that was cut off.
     */
    private boolean mIsSyncSportData = false;
    public void SetIsSyncSportData(boolean isSyncSportData) {
        mIsSyncSportData = isSyncSportData;
    }
    public boolean IsSyncSportData() {
        return mIsSyncSportData;
    }

    /**
     * Handler on the main looper. The worker thread posts every change to the shared maps through
     * it, so the worker itself never touches them.
     */
    private final Handler mHandle = new Handler(Looper.getMainLooper());
    /**
     * Records from the device waiting for the worker thread. Producers add under the queue's own
     * monitor and call notifyAll. The worker polls and waits on the same monitor.
     */
    private final Queue<Map<String, Object>> mQueueHandRingData = new LinkedList<>();
    /**
     * Timeline pages. Page 0 holds the newest ALL_DATA_PAGE_SIZE days, page 1 the next ones, and
     * so on. Each page maps a day's start in milliseconds to its AllData.
     */
    private final ArrayList<Map<Long, AllData>> mAllData = new ArrayList<>();
    /**
     * Returns the live list, so changes made by the caller show up here.
     */
    public final ArrayList<Map<Long, AllData>> GetAllData() {
        return mAllData;
    }
    /**
     * Returns null for a negative index. It also returns null when the page is not loaded yet; in
     * that case a fetch is sent first and the page arrives later through GetAllDataRet.
     */
    public final Map<Long, AllData> GetAllDataByPageIdx(int idx) {
        if (idx < 0) {
            return null;
        }
        Map<Long, AllData> infoMaps = null;
        try {
            infoMaps = mAllData.get(idx);
        } catch (IndexOutOfBoundsException e) {
            // Clamps to the first missing page so a request never leaves a gap. It then offsets
            // the server query by the number of days already held in earlier pages. Example: two
            // pages of 50 held and idx 5 asked: idx becomes 2, count is 100, and the request asks
            // for start 100, limit 50, tagged idx 2.
            idx = Math.min(idx, mAllData.size());

            int count = 0;
            for(int i = idx - 1; i >= 0; --i) {
                count += mAllData.get(i).size();
            }
            SendGetAllData(count, ALL_DATA_PAGE_SIZE, CollectionUtil.map(
                    "idx", idx));
        }
        return infoMaps;
    }
    /**
     * Finds the page whose range covers date by comparing each page's newest entry with it. The
     * loop keeps the last page whose newest day is not older than date. Example: pages
     * [day10..day5] and [day4..day1] with date day3: both newest days are at or after day3, idx
     * ends at 1, and day3 is looked up there.
     */
    public final AllData GetAllDataByDate(long date) {
        AllData allData = null;
        Map<Long, AllData> infoMaps = null;
        int idx = 0;
        int count = mAllData.size();
        for(int i = 0; i < count; ++i) {
            infoMaps = GetAllDataByPageIdx(i);
            // Empty pages are skipped, so an empty page in the middle cannot stop the search
            // early.
            if (infoMaps == null || infoMaps.isEmpty()) {
                continue;
            }
            allData = infoMaps.values().iterator().next();
            if (allData.date < date) {
                break;
            }
            idx = i;
        }

        // With mAllData empty, idx stays 0. This call is then what sends the first fetch, and null
        // is returned.
        infoMaps = GetAllDataByPageIdx(idx);
        if (infoMaps == null) {
            return null;
        }
        allData = infoMaps.values().iterator().next();
        // A missing day returns null, which callers such as the merge runnables treat as "create a
        // new AllData".
        if (infoMaps.containsKey(date)) {
            return infoMaps.get(date);
        } else {
            // date is older than everything on the chosen page, so the next page is requested. The
            // caller still gets null this time and has to ask again after GetAllDataRet.
            if (allData.date > date) {
                ++idx;
                GetAllDataByPageIdx(idx);
            }
            return null;
        }
    }
    /**
     * Returns the newest day on page 0, or null when page 0 is missing or empty.
     */
    public final AllData GetLastDayAllData() {
        Map<Long, AllData> infoMaps = GetAllDataByPageIdx(0);
        if (infoMaps == null) {
            return null;
        }
        // An empty first page is fetched again from start 0. The method still returns null below,
        // because the iterator has nothing.
        if (infoMaps.isEmpty()) {
            SendGetAllData(0, ALL_DATA_PAGE_SIZE, CollectionUtil.map(
                    "idx", 0));
        }

        AllData value = null;
        Iterator<AllData> itr = infoMaps.values().iterator();
        if (itr.hasNext()) {
            value = itr.next();
        }
        return value;
    }
    /**
     * Returns the entry stored right after alldata in descending order, which is the previous day
     * held. A null alldata starts from the newest day instead.
     */
    public final AllData GetBeforeDayAllData(AllData alldata) {
        if (alldata == null) {
            return GetLastDayAllData();
        }
        int idx = 0;
        int count = mAllData.size();
        Map<Long, AllData> infoMaps = null;
        // Same page search as GetAllDataByDate, with alldata.date as the target.
        for(int i = 0; i < count; ++i) {
            infoMaps = GetAllDataByPageIdx(i);
            if (infoMaps == null || infoMaps.isEmpty()) {
                continue;
            }
            AllData allData = infoMaps.values().iterator().next();
            if (allData.date < alldata.date) {
                break;
            }
            idx = i;
        }

        infoMaps = GetAllDataByPageIdx(idx);
        if (infoMaps == null) {
            return null;
        }
        for(Iterator<AllData> itr = infoMaps.values().iterator(); itr.hasNext();) {
            AllData allData = itr.next();
            if (allData.date == alldata.date) {
                // The next entry on the same page is the previous day.
                if (itr.hasNext()) {
                    return itr.next();
                } else {
                    // alldata is the oldest entry of its page, so the answer is the first entry of
                    // the following page. That page may need a fetch, in which case null comes
                    // back.
                    ++idx;
                    infoMaps = GetAllDataByPageIdx(idx);
                    if (infoMaps == null) {
                        return null;
                    }
                    itr = infoMaps.values().iterator();
                    if (!itr.hasNext()) {
                        // The following page exists but holds nothing. count is one past the last
                        // loaded page index, so this asks the server for a new page and returns
                        // null for now.
                        GetAllDataByPageIdx(count);
                        return null;
                    }
                    return itr.next();
                }
            }
        }
        return null;
    }
    /**
     * Inserts or replaces one day in the timeline, then saves all pages and reports the touched
     * page to listeners. Which page receives the day depends on how data.date compares with the
     * newest day held.
     */
    public void UpdateAllData(AllData data) {
        if (data == null) {
            return;
        }
        Map<Long, AllData> infoMaps = null;
        int idx = 0;
        AllData lastAllData = GetLastDayAllData();
        // There is no newest day. Either no page exists, so one is created, or page 0 is empty and
        // receives the entry. In both cases GetLastDayAllData has already sent a fetch for page 0.
        if (lastAllData == null) {
            if (mAllData.isEmpty()) {
                infoMaps = new TreeMap<>(ALL_DATA_COMPARATOR);
                infoMaps.put(data.date, data);
                mAllData.add(infoMaps);
            } else {
                infoMaps = mAllData.get(idx);
                infoMaps.put(data.date, data);
            }
        } else if (lastAllData.date >= data.date) {
            int count = mAllData.size();
            for(int i = 0; i < count; ++i) {
                infoMaps = GetAllDataByPageIdx(i);
                if (infoMaps == null || infoMaps.isEmpty()) {
                    continue;
                }
                AllData allData = infoMaps.values().iterator().next();
                if (allData.date < data.date) {
                    break;
                }
                idx = i;
            }
            // On the last page, a day within the page's range is put there. An older date lands
            // in a new page appended at the end, holding only this entry.
            if (idx == count - 1) {
                infoMaps = GetAllDataByPageIdx(idx);
                if (infoMaps != null && !infoMaps.isEmpty() && ((TreeMap<Long, AllData>) infoMaps).lastKey() <= data.date) {
                    infoMaps.put(data.date, data);
                } else {
                    infoMaps = new TreeMap<>(ALL_DATA_COMPARATOR);
                    infoMaps.put(data.date, data);
                    mAllData.add(infoMaps);
                }
            } else {
                // On an earlier page the entry is put directly. The TreeMap keeps it in date
                // order, and an existing day is overwritten.
                infoMaps = GetAllDataByPageIdx(idx);
                if (infoMaps != null) {
                    infoMaps.put(data.date, data);
                }
            }
        } else {
            // data is newer than every held day, so it joins page 0. idx stays 0 for the listener
            // call.
            infoMaps = GetAllDataByPageIdx(idx);
            if (infoMaps != null) {
                infoMaps.put(data.date, data);
            }
        }
        // Saved after every single update, so the file always matches the in-memory pages.
        SaveAllData();
        // Iterates a copy of the listener map. A listener can then add or remove listeners inside
        // its callback without breaking this loop; the same pattern is used for every notification
        // in the class.
        for(Listener listener : new HashMap<>(mListeners).values()) {
            listener.GetAllDataRet(true, idx, infoMaps);
        }
    }
    /**
     * Writes every page as one element of a JSON array, each page an object keyed by the day's
     * millisecond value as a string. The file name is the MD5 of the class name plus "$mAllData",
     * the same naming scheme the other save methods use.
     */
    private void SaveAllData() {
        ArrayList<Map> datas = new ArrayList<>();
        for(Map<Long, AllData> infoMaps : mAllData) {
            Map<String, Object> dataMaps = new HashMap<>();
            for(Map.Entry<Long, AllData> entry : infoMaps.entrySet()) {
                dataMaps.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            }
            datas.add(dataMaps);
        }
        String tag = getClass().getName() + "$" + "mAllData";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONArray(datas).toString());
    }

    /**
     * Filters ids in place, walking backwards so that removing index i does not shift entries
     * still to be visited. An id that is already pending is removed from the caller's list. An id
     * of -1 only logs the call stack; it is neither recorded as pending nor removed. Unlike
     * RequestHeartRateBrief, this does not check the brief cache. What remains goes out in one
     * request, and the list is carried in extras so the callback can clear the pending marks.
     */
    public void requestTemperatureBrief(ArrayList<Long> ids) {
        for(int i = ids.size() - 1; i >= 0; --i) {
            long id = ids.get(i);
            if (id == -1) {
                LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
                continue;
            }
            if (!mTemperatureRequest.containsKey(id)) {
                mTemperatureRequest.put(id, true);
            } else {
                ids.remove(i);
            }
        }
        if (ids.size() > 0) {
            SendGetTemperatureBrief(ids, CollectionUtil.map(
                    "ids", ids));
        }
    }
    /**
     * Saves at most ALL_DATA_PAGE_SIZE cached entries, taken in descending id order, so the
     * highest ids are the ones that survive a restart.
     */
    public void saveTemperatureData() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, TemperatureData> entry : mTemperatureData.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mTemperatureData";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    /**
     * Local entries are written in full, since they are the only copy until the server accepts
     * them.
     */
    public void saveTemperatureDataLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, TemperatureData> entry : mTemperatureDataLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mTemperatureDataLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    /**
     * Same 50-entry cap as saveTemperatureData, applied to the server briefs.
     */
    public void saveTemperatureDataBrief() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, TemperatureDataBrief> entry : mTemperatureDataBrief.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mTemperatureDataBrief";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    /**
     * Local briefs are written in full, alongside their detail records.
     */
    public void saveTemperatureDataBriefLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, TemperatureDataBrief> entry : mTemperatureDataBriefLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mTemperatureDataBriefLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    /**
     * Dispatches on the id convention. -1 logs the caller's stack and returns null. Other negative
     * ids read the local map. Non-negative ids read the server cache, and a miss sends a fetch
     * each time, with no pending check, and returns null. The record arrives later through
     * GetTemperatureRet.
     */
    public TemperatureData getTemperatureData(long dataId) {
        if (dataId == -1) {
            LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (dataId < 0) {
            return mTemperatureDataLocal.get(dataId);
        } else {
            TemperatureData data = mTemperatureData.get(dataId);
            if (data == null) {
                SendGetTemperature(dataId);
            }
            return data;
        }
    }
    /**
     * Cache-only lookup. It never sends a request, even when the entry is missing.
     */
    public TemperatureData getTemperatureDataCache(long dataId) {
        return mTemperatureData.get(dataId);
    }
    /**
     * Brief lookup. On a cache miss it sends a single-id fetch, unless one is already pending, so
     * repeated UI calls during the wait do not repeat the request.
     */
    public TemperatureDataBrief getTemperatureDataBrief(long id) {
        if (id == -1) {
            LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (id < 0) {
            return mTemperatureDataBriefLocal.get(id);
        } else {
            TemperatureDataBrief info = mTemperatureDataBrief.get(id);
            if (info == null && !mTemperatureRequest.containsKey(id)) {
                mTemperatureRequest.put(id, true);

                ArrayList<Long> ids = new ArrayList<>();
                ids.add(id);
                SendGetTemperatureBrief(ids, CollectionUtil.map(
                        "ids", ids));
            }
            return info;
        }
    }

    /**
     * Same dispatch as getTemperatureData, for heart-rate records. Callers must expect null on
     * first access and wait for GetHeartRateRet.
     */
    public final HeartRateData GetHeartRate(long dataId) {
        if (dataId == -1) {
            LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (dataId < 0) {
            return mHeartRateDataLocal.get(dataId);
        } else {
            HeartRateData data = mHeartRateData.get(dataId);
            if (data == null) {
                SendGetHeartRate(dataId);
            }
            return data;
        }
    }
    /**
     * Returns the live server cache, not a copy.
     */
    public final Map<Long, HeartRateData> GetAllHeartRate() {
        return mHeartRateData;
    }
    /**
     * Same 50-entry cap as the other server-cache saves.
     */
    public void SaveHeartRateData() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, HeartRateData> entry : mHeartRateData.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mHeartRateData";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    /**
     * Written in full, like every local map.
     */
    public void SaveHeartRateDataLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, HeartRateData> entry : mHeartRateDataLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mHeartRateDataLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }

    /**
     * On a cache miss it sends a one-id fetch, guarded by mHeartRateRequest so an id is only sent
     * once until OnGetHeartRateBrief answers.
     */
    public final HeartRateDataBrief GetHeartRateDataBrief(long id) {
        if(id == -1) {
            LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if (id < 0) {
            return mHeartRateDataBriefLocal.get(id);
        } else {
            HeartRateDataBrief info = mHeartRateDataBrief.get(id);
            if(info == null && !mHeartRateRequest.containsKey(id)) {
                mHeartRateRequest.put(id, true);

                ArrayList<Long> ids = new ArrayList<>();
                ids.add(id);
                SendGetHeartRateBrief(ids, CollectionUtil.map(
                        "ids", ids));
            }
            return info;
        }
    }
    public final Map<Long, HeartRateDataBrief> GetAllHeartRateDataBrief() {
        return mHeartRateDataBrief;
    }
    /**
     * Walks backwards for in-place removal. Ids already cached or already pending are removed from
     * the caller's list, so only unknown ids are sent. An id of -1 only logs the call stack and
     * stays in the list.
     */
    public void RequestHeartRateBrief(ArrayList<Long> ids) {
        for(int i = ids.size() - 1; i >= 0; --i) {
            long id = ids.get(i);
            if(id == -1) {
                LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
                continue;
            }
            if(!mHeartRateDataBrief.containsKey(id) && !mHeartRateRequest.containsKey(id)) {
                mHeartRateRequest.put(id, true);
            } else {
                ids.remove(i);
            }
        }
        if (ids.size() > 0) {
            SendGetHeartRateBrief(ids, CollectionUtil.map(
                    "ids", ids));
        }
    }
    /**
     * Cached briefs are saved with the 50-entry cap, newest ids first.
     */
    public void SaveHeartRateDataBrief() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, HeartRateDataBrief> entry : mHeartRateDataBrief.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mHeartRateDataBrief";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    public void SaveHeartRateDataBriefLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, HeartRateDataBrief> entry : mHeartRateDataBriefLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mHeartRateDataBriefLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }

    /**
     * Step records use the same -1, local and server dispatch as GetHeartRate. A server cache miss
     * fetches on every call.
     */
    public final StepData GetStepData(long id) {
        if(id == -1) {
            LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if(id < 0) {
            return mStepDataLocal.get(id);
        } else {
            StepData data = mStepData.get(id);
            if (data == null ) {
                SendGetStep(id);
            }
            return data;
        }
    }
    public final Map<Long, StepData> GetAllStepData() {
        return mStepData;
    }
    /**
     * Writes the first 50 server step records in descending id order.
     */
    public void SaveStepData() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, StepData> entry : mStepData.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mStepData";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    public void SaveStepDataLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, StepData> entry : mStepDataLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mStepDataLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }

    /**
     * Unlike the heart-rate variant, -1 returns null here without logging a stack.
     */
    public final StepDataBrief GetStepDataBrief(long id) {
        if(id == -1) {
            return null;
        }
        if(id < 0) {
            return mStepDataBriefLocal.get(id);
        } else {
            StepDataBrief info = mStepDataBrief.get(id);
            if(info == null && !mStepDataBriefRequest.containsKey(id)) {
                mStepDataBriefRequest.put(id, true);

                ArrayList<Long> ids = new ArrayList<>();
                ids.add(id);
                SendGetStepBrief(ids, CollectionUtil.map(
                        "ids", ids));
            }
            return info;
        }
    }
    public final Map<Long, StepDataBrief> GetAllStepDataBrief() {
        return mStepDataBrief;
    }
    /**
     * Same in-place filter as RequestHeartRateBrief. An id is sent only when it is neither cached
     * nor pending.
     */
    public void RequestStepDataBrief(ArrayList<Long> ids) {
        for(int i = ids.size() - 1; i >= 0; --i) {
            long id = ids.get(i);
            if(id == -1) {
                LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
                continue;
            }
            if(!mStepDataBrief.containsKey(id) && !mStepDataBriefRequest.containsKey(id)) {
                mStepDataBriefRequest.put(id, true);
            } else {
                ids.remove(i);
            }
        }
        if (ids.size() > 0) {
            SendGetStepBrief(ids, CollectionUtil.map(
                    "ids", ids));
        }
    }
    /**
     * Server step briefs, capped at 50 entries.
     */
    public void SaveStepDataBrief() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, StepDataBrief> entry : mStepDataBrief.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mStepDataBrief";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    public void SaveStepDataBriefLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, StepDataBrief> entry : mStepDataBriefLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mStepDataBriefLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    
    /**
     * Free-sport records use the same dispatch. Local entries here are keyed by start time in
     * seconds, so a negative id finds nothing unless such a key exists.
     */
    public final HandringSportFreeData GetHandringSportFreeData(long id) {
        if(id == -1) {
            LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if(id < 0) {
            return mHandringSportFreeDataLocal.get(id);
        } else {
            HandringSportFreeData data = mHandringSportFreeData.get(id);
            if (data == null ) {
                SendGetHandringSportFree(id);
            }
            return data;
        }
    }
    public final Map<Long, HandringSportFreeData> GetAllHandringSportFreeData() {
        return mHandringSportFreeData;
    }
    /**
     * Server free-sport records, capped at 50 entries.
     */
    public void SaveHandringSportFreeData() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, HandringSportFreeData> entry : mHandringSportFreeData.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mHandringSportFreeData";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    public void SaveHandringSportFreeDataLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, HandringSportFreeData> entry : mHandringSportFreeDataLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mHandringSportFreeDataLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    
    /**
     * Any negative id returns null, because there is no local free-sport brief map.
     */
    public final HandringSportFreeDataBrief GetHandringSportFreeDataBrief(long id) {
        if(id == -1) {
            return null;
        }
        if(id < 0) {
            return null;
        } else {
            HandringSportFreeDataBrief info = mHandringSportFreeDataBrief.get(id);
            if(info == null && !mHandringSportFreeDataBriefRequest.containsKey(id)) {
                mHandringSportFreeDataBriefRequest.put(id, true);

                ArrayList<Long> ids = new ArrayList<>();
                ids.add(id);
                SendGetHandringSportFreeBrief(ids, CollectionUtil.map(
                        "ids", ids));
            }
            return info;
        }
    }
    public final Map<Long, HandringSportFreeDataBrief> GetAllHandringSportFreeDataBrief() {
        return mHandringSportFreeDataBrief;
    }
    /**
     * Same in-place filter as the other Request methods, checked against the free-sport brief
     * cache and pending set.
     */
    public void RequestHandringSportFreeDataBrief(ArrayList<Long> ids) {
        for(int i = ids.size() - 1; i >= 0; --i) {
            long id = ids.get(i);
            if(id == -1) {
                LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
                continue;
            }
            if(!mHandringSportFreeDataBrief.containsKey(id) && !mHandringSportFreeDataBriefRequest.containsKey(id)) {
                mHandringSportFreeDataBriefRequest.put(id, true);
            } else {
                ids.remove(i);
            }
        }
        if (ids.size() > 0) {
            SendGetHandringSportFreeBrief(ids, CollectionUtil.map(
                    "ids", ids));
        }
    }
    /**
     * Server free-sport briefs, capped at 50 entries.
     */
    public void SaveHandringSportFreeDataBrief() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, HandringSportFreeDataBrief> entry : mHandringSportFreeDataBrief.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mHandringSportFreeDataBrief";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }

    /**
     * -1 returns null without logging. A server cache miss fetches on every call.
     */
    public final SleepData GetSleepData(long id) {
        if(id == -1) {
            return null;
        }
        if(id < 0) {
            return mSleepDataLocal.get(id);
        } else {
            SleepData data = mSleepData.get(id);
            if (data == null ) {
                SendGetSleep(id);
            }
            return data;
        }
    }
    public final Map<Long, SleepData> GetAllSleepData() {
        return mSleepData;
    }
    public void SaveSleepData() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, SleepData> entry : mSleepData.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mSleepData";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    public void SaveSleepDataLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, SleepData> entry : mSleepDataLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mSleepDataLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }

    /**
     * Brief fetches are de-duplicated through mSleepDataBriefRequest until OnGetSleepBrief
     * answers.
     */
    public final SleepDataBrief GetSleepDataBrief(long id) {
        if(id == -1) {
            return null;
        }
        if(id < 0) {
            return mSleepDataBriefLocal.get(id);
        } else {
            SleepDataBrief info = mSleepDataBrief.get(id);
            if(info == null && !mSleepDataBriefRequest.containsKey(id)) {
                mSleepDataBriefRequest.put(id, true);

                ArrayList<Long> ids = new ArrayList<>();
                ids.add(id);
                SendGetSleepBrief(ids, CollectionUtil.map(
                        "ids", ids));
            }
            return info;
        }
    }
    public final Map<Long, SleepDataBrief> GetAllSleepDataBrief() {
        return mSleepDataBrief;
    }
    /**
     * Same in-place filter as the other Request methods.
     */
    public void RequestSleepDataBrief(ArrayList<Long> ids) {
        for(int i = ids.size() - 1; i >= 0; --i) {
            long id = ids.get(i);
            if(id == -1) {
                LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
                continue;
            }
            if(!mSleepDataBrief.containsKey(id) && !mSleepDataBriefRequest.containsKey(id)) {
                mSleepDataBriefRequest.put(id, true);
            } else {
                ids.remove(i);
            }
        }
        if (ids.size() > 0) {
            SendGetSleepBrief(ids, CollectionUtil.map(
                    "ids", ids));
        }
    }
    public void SaveSleepDataBrief() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, SleepDataBrief> entry : mSleepDataBrief.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mSleepDataBrief";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    public void SaveSleepDataBriefLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, SleepDataBrief> entry : mSleepDataBriefLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mSleepDataBriefLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }

    /**
     * Returns the live server action cache.
     */
    public final Map<Long, UserActionData> GetAllActionData() {
        return mActionData;
    }
    /**
     * Action records keep their own pending set, so a miss sends a fetch only once until
     * OnGetAction answers. The id travels in extras for that cleanup.
     */
    public final UserActionData GetAction(long id) {
        if(id == -1) {
            LogUtil.d(TAG, Log.getStackTraceString(new Throwable()));
            return null;
        }
        if(id < 0) {
            return mActionDataLocal.get(id);
        } else {
            UserActionData data = mActionData.get(id);
            if (data == null && !mActionDataRequest.containsKey(id)) {
                mActionDataRequest.put(id, true);
                SendGetAction(id, CollectionUtil.map(
                        "id", id));
            }
            return data;
        }
    }
    /**
     * Server action records, capped at 50 entries.
     */
    public void SaveActionData() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, UserActionData> entry : mActionData.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
            if (datas.size() >= ALL_DATA_PAGE_SIZE) {
                break;
            }
        }
        String tag = getClass().getName() + "$" + "mActionData";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    public void SaveActionDataLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, UserActionData> entry : mActionDataLocal.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mActionDataLocal";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }
    /**
     * Written in full. Keys are day starts in seconds.
     */
    public void SaveHandringActionDataLocal() {
        Map<String, Object> datas = new HashMap<>();
        for(Map.Entry<Long, HandringActionData> entry : mHandringActionData.entrySet()) {
            datas.put(String.valueOf(entry.getKey()), entry.getValue().ToMap());
        }
        String tag = getClass().getName() + "$" + "mHandringActionData";
        String key = StringUtil.MD5(tag);
        FileUtil.writeToFile(ContextUtil.get(), "td_device", key, new JSONObject(datas).toString());
    }

    /**
     * Registers the Bluetooth and BTSport listeners and (re)starts the parse worker. It must run
     * before device data flows: the BTSport callbacks only queue records, and nothing else drains
     * the queue.
     */
    @Override
    public void Init() {
        //----------------------蓝牙----------------------
        BlueToothHandring.GetInstance().AddListener(mBlueToothListener, getClass().getName());
        //----------------------连环----------------------
        BTSport.GetInstance().SetListener(SportProto.KEYS.BEGIN_SYNC_H, OnSyncDataBegin);
        // Each listener is bound to one numeric BTSport event id. Apart from sync begin, sync end
        // and the instant heart-rate reading, every listener just tags the record and queues it
        // for the worker.
        BTSport.GetInstance().SetListener(SportProto.KEYS.END_SYNC_H, OnSyncDataEnd);
        BTSport.GetInstance().SetListener(SportProto.KEYS.SPORT_DATA_RET, OnSportDataRet);
        BTSport.GetInstance().SetListener(SportProto.KEYS.SYNC_LAST_SPORT, OnTodaySportData);
        BTSport.GetInstance().SetListener(SportProto.KEYS.SLEEP_DATA_RET, OnSleepDataRet);
        BTSport.GetInstance().SetListener(SportProto.KEYS.DEVICE_SLEEP, OnSleepSettingRet);
        BTSport.GetInstance().SetListener(SportProto.KEYS.HEART_RATE_DATA_RET, OnHeartRateDataRet);
        // The instant heart-rate reading skips the queue and goes to listeners directly.
        BTSport.GetInstance().SetListener(SportProto.KEYS.GET_HEARTRATE_ONCE_RET, OnGetHeartRateOnceRet);
        BTSport.GetInstance().SetListener(SportProto.KEYS.SPORT_TEMPERATURE_RET, OnTemperatureDataRet);
        BTSport.GetInstance().SetListener(SportProto.KEYS.USER_ACTION_RET, OnActionDataRet);
        BTSport.GetInstance().SetListener(SportProto.KEYS.SPORT_FREE_RET, OnSportFreeRet);

        //----------------------异步----------------------
        if(DEVICE_PARSE_THREAD != null) {
            // Stops a worker left over from an earlier Init. interrupt makes its wait or sleep
            // throw, and its loop then breaks.
            try {
                DEVICE_PARSE_THREAD.interrupt();
                DEVICE_PARSE_THREAD = null;
            }catch (Exception e) {
                e.printStackTrace();
                DEVICE_PARSE_THREAD = null;
            }finally {
                DEVICE_PARSE_THREAD = null;
            }
        }
        // Worker loop. Each pass takes one queued record and parses it into the thread-local
        // accumulators below. When the queue is empty, the pass instead flushes one accumulated
        // item by posting it to the main thread. Every pass ends with a 10 ms sleep.
        DEVICE_PARSE_THREAD = new Thread() {
            @Override
            public void run() {
                // These accumulators belong to this thread only. They hold per-day action records,
                // the matching raw device action records, and free-sport sessions keyed by start
                // time in seconds. parseActionDataRet and parseSportFreeRet fill them, and the
                // flush branches below empty them.
                ArrayList<UserActionData> rArrayList = new ArrayList<>();
                ArrayList<HandringActionData> handringActionDatas = new ArrayList<>();
                Map<Long, HandringSportFreeData> handringSportFreeDatas = new HashMap<>();

                // isSyncDataEnd is set by the SyncDataEnd record, and isDirectSave by an
                // app-sourced sport record. Either one keeps the loop from waiting, so pending
                // accumulators get flushed and the final upload runs.
                boolean isSyncDataEnd = false;
                boolean isDirectSave = false;
                while (true) {
                    Map<String, Object> map;
                    synchronized (mQueueHandRingData) {
                        map = mQueueHandRingData.poll();
                        // Waits only when nothing was polled, no end-of-sync or direct-save work
                        // is pending, and all three accumulators are empty.
                        // Otherwise it falls through to the flush branch. Action pairs and
                        // free-sport sessions collected are therefore flushed once the queue
                        // has drained.
                        if (map == null && !isSyncDataEnd && !isDirectSave &&
                                (rArrayList.isEmpty() && handringActionDatas.isEmpty() && handringSportFreeDatas.isEmpty())) { // 无数据
                            try {
                                // Woken by notifyAll from the producers. An interrupt ends the
                                // thread.
                                mQueueHandRingData.wait();
                            } catch (InterruptedException e1) {
                                interrupt();
                                break;
                            }
                            // After waking, the loop polls again instead of using a stale null.
                            continue;
                        }
                    }
                    if (map != null) { // 如果有最新数据则直接处理
                        // 数据类型
                        String queueDataType = (String) map.get("queueDataType");
                        // 是否在同步数据
                        boolean isSyncSportData = (boolean) map.get("isSyncSportData");
                        // 是否是用户主动同步
                        boolean isUserSyncSportData = (boolean) map.get("isUserSyncSportData");

                        // A record without a type is skipped. TodaySportData has no case and is
                        // dropped by the switch.
                        if (queueDataType == null) {
                            continue;
                        }

                        switch (queueDataType) {
                            case "SportDataRet": //02
                                // A record with a fromApp key is parsed with type 0 and sets
                                // isDirectSave, so an upload follows once the queue is empty.
                                // Records from the device use type 1.
                                Object frameworkType = map.get("fromApp");
                                int type = 1;
                                if (frameworkType != null) {
                                    isDirectSave = true;
                                    type = 0;
                                }
                                parseSportDataRet(map, type, isSyncSportData, isUserSyncSportData);
                                break;
                            case "SyncDataEnd":
                                // Only marks the end. The end-of-sync work runs after the queue
                                // and the accumulators have drained.
                                isSyncDataEnd = true;
                                break;
                            case "SleepDataRet": //03
                                parseSleepDataRet(map, isSyncSportData, isUserSyncSportData);
                                break;
                            case "SleepSettingRet": //05
                                parseSleepSettingRet(map, isSyncSportData, isUserSyncSportData);
                                break;
                            case "HeartRateDataRet": //06
                                parseHeartRateDataRet(map, isSyncSportData, isUserSyncSportData);
                                break;
                            case "TemperatureDataRet": //20
                                parseTemperatureDataRet(map, isSyncSportData, isUserSyncSportData);
                                break;
                            case "ActionDataRet":
                                // Action records are not merged here. They build up in the
                                // thread-local lists and are flushed later in date pairs.
                                parseActionDataRet(map, isSyncSportData, isUserSyncSportData, rArrayList, handringActionDatas);
                                break;
                            case "SportFreeRet":
                                parseSportFreeRet(map, isSyncSportData, isUserSyncSportData, handringSportFreeDatas);
                                break;
                        }
                    } else {
                        // Flush order for each pass: one action pair first; else one free-sport
                        // session; else the end-of-sync work; else the direct-save upload. Each
                        // pass handles one item, so several passes are needed after a sync.
                        if (!rArrayList.isEmpty() && !handringActionDatas.isEmpty()) { // 保存活动数据
                            // parseActionDataRet adds to both lists together, one entry per new
                            // date, and this branch removes from both together. Index 0 of each
                            // therefore refers to the same day.
                            final UserActionData rData = rArrayList.remove(0);
                            final HandringActionData handingData = handringActionDatas.remove(0);
                            final String actionDate = rData.date;
                            // actionDate is in seconds. It is multiplied by 1000 below to match
                            // AllData.date.
                            final long actionTime = handingData.actionDate;
                            mHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread. Finds or creates the day's AllData,
                                    // merges the day's actions into a local record and, if
                                    // present, the server record, and merges the raw device data.
                                    // It then saves both local maps and updates the timeline.
                                    AllData allData       = GetAllDataByDate(actionTime * 1000);
                                    UserActionData oData  = null;
                                    UserActionData nData  = null;
                                    if (allData == null) {
                                        allData = new AllData();
                                        allData.date = actionTime * 1000;
                                    }
                                    // actionData >= 0 is a server id, and that cached record also
                                    // receives the new points. A value below -1 is a local id.
                                    if (allData.actionData >= 0) {
                                        nData = mActionData.get(allData.actionData);
                                    } else if (allData.actionData < -1) {
                                        oData = mActionDataLocal.get(allData.actionData);
                                    }
                                    // When the timeline does not point at a local record, a local
                                    // record with the same date string is used instead.
                                    if (oData == null) {
                                        // 是否存在奖当天的活动数据
                                        for (UserActionData temp : mActionDataLocal.values()) {
                                            if (temp.date.equals(actionDate)) {
                                                oData = temp;
                                                break;
                                            }
                                        }
                                    }
                                    // No local record exists yet, so the parsed one is adopted
                                    // under a new local id one below the smallest key. Example:
                                    // local keys -2 and -3 give the array [-2, -3] in descending
                                    // order, the last is -3, and the new id is -4. An empty map
                                    // starts at -2.
                                    if (oData == null) {
                                        oData = rData;
                                        int size = mActionDataLocal.size();
                                        long dataId = mActionDataLocal.isEmpty() ? -2 :
                                                (mActionDataLocal.keySet().toArray(new Long[size])[size - 1] - 1);
                                        // The timeline takes the local id only when it had no
                                        // action record at all. An existing server id is kept.
                                        if (allData.actionData == -1) {
                                            allData.actionData = dataId;
                                        }
                                        oData.dataId = dataId;
                                        oData.date = actionDate;
                                        mActionDataLocal.put(dataId, oData);
                                    } else {
                                        oData.GetDatas().addAll(rData.GetDatas());
                                    }

                                    if (nData != null) {
                                        nData.GetDatas().addAll(rData.GetDatas());
                                    }

                                    // Merges the raw device data into that day's pending upload,
                                    // creating the entry if absent. isAutoSync is then set to 0.
                                    HandringActionData old;
                                    if (mHandringActionData.containsKey(actionTime)) {
                                        old = mHandringActionData.get(actionTime);
                                    } else {
                                        old = new HandringActionData();
                                        old.actionDate = actionTime;
                                        mHandringActionData.put(old.actionDate, old);
                                    }
                                    old.GetDatas().addAll(handingData.GetDatas());

                                    DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate());
                                    old.isAutoSync = 0;

                                    SaveActionDataLocal();
                                    SaveHandringActionDataLocal();
                                    // Saves the timeline and notifies GetAllDataRet, including for
                                    // a day that was just created.
                                    UpdateAllData(allData);
                                }
                            });
                        } else if (!handringSportFreeDatas.isEmpty()) { // 自由运动数据
                            // Takes any one session. The accumulator is a HashMap, so which one
                            // comes first is not defined.
                            final HandringSportFreeData freeData =
                                    handringSportFreeDatas.remove(handringSportFreeDatas.keySet().iterator().next());
                            mHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                // Sessions are keyed by start time in seconds. A session already
                                // held locally gets the new points and the latest isEnd; otherwise
                                // the parsed one is stored.
                                HandringSportFreeData old = mHandringSportFreeDataLocal.get(freeData.date);
                                if(old != null) {
                                    old.isEnd = freeData.isEnd;
                                    for (HandringSportFreeData.Data data : freeData.GetDatas()) {
                                        old.AddData(data);
                                    }
                                } else {
                                    mHandringSportFreeDataLocal.put(freeData.date, freeData);
                                }
                                SaveHandringSportFreeDataLocal();
                                }
                            });
                        } else if (isSyncDataEnd) { // 同步完成
                            // Reset first, so this branch runs once per SyncDataEnd record.
                            isSyncDataEnd = false;
                            mHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d(TAG, "syncDataEnd");
                                    // 当天没有睡眠数据时，加入一条空的连环动作数据
                                    long todayTime = DateUtil.dateToTime("yyyy-MM-dd",
                                            DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate()));
                                    // todayTime is today's start in milliseconds. It is obtained
                                    // by formatting the server time as a date and parsing it back.
                                    AllData allData = GetAllDataByDate(todayTime);
                                    // When today already has an action record but no sleep record,
                                    // and no device action for today is pending, an empty device
                                    // action for today is added. The UploadStateData call just
                                    // below then sends it through SendUpdateHandringAction.
                                    if(allData != null && allData.actionData != -1 && allData.sleepData == -1
                                            && !mHandringActionData.containsKey(todayTime / 1000)) {
                                        HandringActionData handringActionData = new HandringActionData();
                                        // 1970秒为单位
                                        handringActionData.actionDate = (todayTime) / 1000;
                                        handringActionData.isAutoSync = 0;

                                        mHandringActionData.put(handringActionData.actionDate, handringActionData);
                                    }

                                    // Starts the upload chain for everything stored locally during
                                    // the sync, then calls LogicMine's StartUpdateDev with false.
                                    UploadStateData();
                                    LogicMgr.Get(LogicMine.class).StartUpdateDev(false);

                                    // 回调监听
                                    for(Listener listener : new HashMap<>(mListeners).values()) {
                                        listener.EndSyncData();
                                    }
                                }
                            });
                        } else if (isDirectSave) { // 之间数据
                            // An app-sourced sport record only needs the upload chain. No
                            // end-of-sync callback is sent.
                            isDirectSave = false;
                            mHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    UploadStateData();
                                }
                            });
                        }
                    }
                    // Fixed 10 ms pause between passes. An interrupt here also ends the thread.
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        interrupt();
                        break;
                    }
                }
            }
        };
        DEVICE_PARSE_THREAD.start();
    }
    @Override
    public void OnSaveState() {}
    /**
     * Restoring state reloads every persisted id-keyed map from disk.
     */
    @Override
    public void OnLoadState() {
        LoadStaticData();
    }
    /**
     * Reads each map from the file named by the MD5 of the class name plus the field name,
     * clearing the map first so nothing stale survives. Values that are not JSON objects are
     * skipped. A parse error stops that one map and keeps the entries read so far; the following
     * maps still load.
     */
    @Override
    public void LoadStaticData() {
        String datas;
        JSONObject json;
        JSONObject objItem;
        String tag;
        String key;

        // 加载心率数据
        tag    = getClass().getName() + "$" + "mHeartRateData";
        key    = StringUtil.MD5(tag);
        // When the read yields null, the map simply stays empty after the clear.
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mHeartRateData.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    // The save methods store keys as strings. Here they are turned back into
                    // longs, and the TreeMap restores the descending order.
                    mHeartRateData.put(Long.valueOf(itemKey), new HeartRateData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载心率离线数据
        tag    = getClass().getName() + "$" + "mHeartRateDataLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        // Local entries keep their negative ids, so newly created local ids continue below the
        // smallest loaded one.
        mHeartRateDataLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mHeartRateDataLocal.put(Long.valueOf(itemKey), new HeartRateData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载心率简单数据
        tag    = getClass().getName() + "$" + "mHeartRateDataBrief";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        // Server briefs loaded here are what GetHeartRateDataBrief finds without a request.
        mHeartRateDataBrief.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mHeartRateDataBrief.put(Long.valueOf(itemKey), new HeartRateDataBrief(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载心率简单离线数据
        tag    = getClass().getName() + "$" + "mHeartRateDataBriefLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mHeartRateDataBriefLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mHeartRateDataBriefLocal.put(Long.valueOf(itemKey), new HeartRateDataBrief(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 加载体温数据
        tag    = getClass().getName() + "$" + "mTemperatureData";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        // Temperature groups load in the same order and format as heart rate.
        mTemperatureData.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mTemperatureData.put(Long.valueOf(itemKey), new TemperatureData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载体温离线数据
        tag    = getClass().getName() + "$" + "mTemperatureDataLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mTemperatureDataLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mTemperatureDataLocal.put(Long.valueOf(itemKey), new TemperatureData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载体温简单数据
        tag    = getClass().getName() + "$" + "mTemperatureDataBrief";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mTemperatureDataBrief.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mTemperatureDataBrief.put(Long.valueOf(itemKey), new TemperatureDataBrief(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载体温简单离线数据
        tag    = getClass().getName() + "$" + "mTemperatureDataBriefLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mTemperatureDataBriefLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mTemperatureDataBriefLocal.put(Long.valueOf(itemKey), new TemperatureDataBrief(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 加载活动数据
        tag    = getClass().getName() + "$" + "mStepData";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        // Step records; the nearby comments call them activity data.
        mStepData.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mStepData.put(Long.valueOf(itemKey), new StepData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载活动离线数据
        tag    = getClass().getName() + "$" + "mStepDataLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mStepDataLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mStepDataLocal.put(Long.valueOf(itemKey), new StepData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载活动简单数据
        tag    = getClass().getName() + "$" + "mStepDataBrief";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mStepDataBrief.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mStepDataBrief.put(Long.valueOf(itemKey), new StepDataBrief(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载活动简单离线数据
        tag    = getClass().getName() + "$" + "mStepDataBriefLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mStepDataBriefLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mStepDataBriefLocal.put(Long.valueOf(itemKey), new StepDataBrief(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 加载睡眠数据
        tag    = getClass().getName() + "$" + "mSleepData";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        // Sleep groups, same format.
        mSleepData.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mSleepData.put(Long.valueOf(itemKey), new SleepData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载睡眠离线数据
        tag    = getClass().getName() + "$" + "mSleepDataLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mSleepDataLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mSleepDataLocal.put(Long.valueOf(itemKey), new SleepData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载睡眠简单数据
        tag    = getClass().getName() + "$" + "mSleepDataBrief";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mSleepDataBrief.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mSleepDataBrief.put(Long.valueOf(itemKey), new SleepDataBrief(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载睡眠简单离线数据
        tag    = getClass().getName() + "$" + "mSleepDataBriefLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mSleepDataBriefLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mSleepDataBriefLocal.put(Long.valueOf(itemKey), new SleepDataBrief(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 加载动作数据
        tag    = getClass().getName() + "$" + "mActionData";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        // Action records and their local copies.
        mActionData.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mActionData.put(Long.valueOf(itemKey), new UserActionData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载动作离线数据
        tag    = getClass().getName() + "$" + "mActionDataLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mActionDataLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mActionDataLocal.put(Long.valueOf(itemKey),  new UserActionData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载连环动作简单离线数据
        tag    = getClass().getName() + "$" + "mHandringActionData";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        // Device action uploads. Keys are day starts in seconds, loaded back into the ascending
        // map.
        mHandringActionData.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mHandringActionData.put(Long.valueOf(itemKey), new HandringActionData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 加载新版自由运动数据
        tag    = getClass().getName() + "$" + "mHandringSportFreeData";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        // Free-sport groups. The local map's keys are session start times in seconds.
        mHandringSportFreeData.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mHandringSportFreeData.put(Long.valueOf(itemKey), new HandringSportFreeData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载新版自由运动数据离线数据
        tag    = getClass().getName() + "$" + "mHandringSportFreeDataLocal";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mHandringSportFreeDataLocal.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mHandringSportFreeDataLocal.put(Long.valueOf(itemKey),  new HandringSportFreeData(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 加载新版自由运动数据简单数据
        tag    = getClass().getName() + "$" + "mHandringSportFreeDataBrief";
        key    = StringUtil.MD5(tag);
        datas = FileUtil.readFileToString(ContextUtil.get(), "td_device", key);
        mHandringSportFreeDataBrief.clear();
        if(datas != null) {
            try {
                json = new JSONObject(datas);
                for(Iterator<String> itr = json.keys(); itr.hasNext();) {
                    String itemKey = itr.next();
                    objItem = json.optJSONObject(itemKey);
                    if (objItem == null) {
                        continue;
                    }
                    mHandringSportFreeDataBrief.put(Long.valueOf(itemKey), new HandringSportFreeDataBrief(objItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Clears every id-keyed map, the pending sets, the queue, the device action map, the timeline
     * and both sync flags. It then writes each now-empty map back, so the next load also starts
     * empty.
     */
    public void resetData() {
        mIsUserSyncSportData = false;
        mIsSyncSportData = false;
        mHeartRateData.clear();
        mHeartRateDataLocal.clear();
        mHeartRateDataBrief.clear();
        mHeartRateDataBriefLocal.clear();
        mHeartRateRequest.clear();
        mTemperatureData.clear();
        mTemperatureDataLocal.clear();
        mTemperatureDataBrief.clear();
        mTemperatureDataBriefLocal.clear();
        mTemperatureRequest.clear();
        mStepData.clear();
        mStepDataLocal.clear();
        mStepDataBrief.clear();
        mStepDataBriefLocal.clear();
        mStepDataBriefRequest.clear();
        mSleepData.clear();
        mSleepDataLocal.clear();
        mSleepDataBrief.clear();
        mSleepDataBriefLocal.clear();
        mSleepDataBriefRequest.clear();
        mActionData.clear();
        mActionDataLocal.clear();
        mActionDataRequest.clear();
        mHandringSportFreeData.clear();
        mHandringSportFreeDataLocal.clear();
        mHandringSportFreeDataBrief.clear();
        mHandringSportFreeDataBriefRequest.clear();
        synchronized (mQueueHandRingData) {
            mQueueHandRingData.clear();
        }
        mHandringActionData.clear();
        mAllData.clear();

        // The saves run after all clears, so each file is overwritten with an empty object or
        // array.
        SaveHeartRateData();
        SaveHeartRateDataLocal();
        SaveHeartRateDataBrief();
        SaveHeartRateDataBriefLocal();
        saveTemperatureData();
        saveTemperatureDataLocal();
        saveTemperatureDataBrief();
        saveTemperatureDataBriefLocal();
        SaveStepData();
        SaveStepDataLocal();
        SaveStepDataBrief();
        SaveStepDataBriefLocal();
        SaveSleepData();
        SaveSleepDataLocal();
        SaveSleepDataBrief();
        SaveSleepDataBriefLocal();
        SaveActionData();
        SaveActionDataLocal();
        SaveHandringSportFreeData();
        SaveHandringSportFreeDataLocal();
        SaveHandringSportFreeDataBrief();
        SaveHandringActionDataLocal();

        SaveAllData();
    }

    /**
     * Sends at most one local record per call, in a fixed order: steps, sleep, heart rate,
     * temperature, actions, device actions, free-sport sessions. Each update callback clears
     * mIsUploadData and calls this again on success, so records go out one after another; a failed
     * call ends the chain until something calls this again. Entries whose brief or data is missing
     * are dropped on the way. Without a current device nothing is sent, since every Send* would
     * return without a reply and leave mIsUploadData set.
     */
    private void UploadStateData() {
        if (mIsUploadData || LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo() == null) {
            return;
        }
        // The first key of a descending local map is the largest, -2 when present, so the earliest
        // created local record goes first.
        while (!mStepDataBriefLocal.isEmpty()) {
            long briefId = mStepDataBriefLocal.keySet().iterator().next();
            StepDataBrief stepDataBrief = mStepDataBriefLocal.get(briefId);
            // A brief whose data is gone, or whose data holds no points, is discarded instead of
            // sent. A dataId of -1 also finds no data here.
            StepData stepData = mStepDataLocal.get(stepDataBrief.dataId);
            if (stepData == null) {
                mStepDataBriefLocal.remove(briefId);
                mStepDataLocal.remove(stepDataBrief.dataId);
                continue;
            }
            if (!stepData.datas.isEmpty()) {
                // briefId travels in extras so OnUpdateStep can remove exactly this brief and its
                // data on success.
                mIsUploadData = true;
                SendUpdateStep(stepData, stepDataBrief, stepDataBrief.date, CollectionUtil.map(
                    "briefId", briefId));
                return;
            } else {
                mStepDataBriefLocal.remove(briefId);
                mStepDataLocal.remove(stepDataBrief.dataId);
            }
        }
        // Reached only after every step brief was sent and accepted or dropped. Detail records
        // left without a brief are cleared.
        mStepDataLocal.clear();

        // Sleep briefs only need their data to exist. An empty point list is still sent.
        while (!mSleepDataBriefLocal.isEmpty()) {
            long briefId = mSleepDataBriefLocal.keySet().iterator().next();
            SleepDataBrief sleepDataBrief = mSleepDataBriefLocal.get(briefId);
            SleepData sleepData = mSleepDataLocal.get(sleepDataBrief.dataId);
            if (sleepData != null) {
                mIsUploadData = true;
                SendUpdateSleep(sleepData, sleepDataBrief, sleepDataBrief.date, CollectionUtil.map(
                    "briefId", briefId));
                return;
            } else {
                mSleepDataBriefLocal.remove(briefId);
                mSleepDataLocal.remove(sleepDataBrief.dataId);
            }
        }
        mSleepDataLocal.clear();

        // Heart-rate entries follow the same find-then-send-or-drop pattern.
        while (!mHeartRateDataBriefLocal.isEmpty()) {
            long briefId = mHeartRateDataBriefLocal.keySet().iterator().next();
            HeartRateDataBrief heartRateDataBrief = mHeartRateDataBriefLocal.get(briefId);
            HeartRateData heartRateData = mHeartRateDataLocal.get(heartRateDataBrief.dataId);
            if (heartRateData != null) {
                mIsUploadData = true;
                SendUpdateHeartRate(heartRateData, heartRateDataBrief, heartRateDataBrief.date, CollectionUtil.map(
                    "briefId", briefId));
                return;
            } else {
                mHeartRateDataBriefLocal.remove(briefId);
                mHeartRateDataLocal.remove(heartRateDataBrief.dataId);
            }
        }
        mHeartRateDataLocal.clear();

        // Temperature is sent without a date argument. SendUpdateTemperature takes everything from
        // the brief.
        while (!mTemperatureDataBriefLocal.isEmpty()) {
            long briefId = mTemperatureDataBriefLocal.keySet().iterator().next();
            TemperatureDataBrief temperatureDataBrief = mTemperatureDataBriefLocal.get(briefId);
            TemperatureData temperatureData = mTemperatureDataLocal.get(temperatureDataBrief.dataId);
            if (temperatureData != null) {
                mIsUploadData = true;
                SendUpdateTemperature(temperatureData, temperatureDataBrief, CollectionUtil.map(
                    "briefId", briefId));
                return;
            } else {
                mTemperatureDataBriefLocal.remove(briefId);
                mTemperatureDataLocal.remove(temperatureDataBrief.dataId);
            }
        }
        mTemperatureDataLocal.clear();

        // The first local action record is sent with its own dataId in extras, which
        // OnUpdateAction uses to remove it.
        for (UserActionData data : mActionDataLocal.values()) {
            if (data != null) {
                mIsUploadData = true;
                SendUpdateAction(data, data.date, CollectionUtil.map(
                    "dataId", data.dataId));
                return;
            }
        }

        // A pending device action whose day already has a sleep record on the timeline is dropped,
        // and the method recurses to the next item; otherwise it is sent. The method returns right
        // after the first entry either way, so removing from the map inside the for-each never
        // reaches the iterator again.
        for (HandringActionData data : mHandringActionData.values()) {
            if (data != null) {
                // actionDate is in seconds, while the timeline is keyed in milliseconds.
                AllData allData = GetAllDataByDate(data.actionDate * 1000);
                if (allData != null && allData.sleepData != -1) { // 存在后台睡眠数据
                    mHandringActionData.remove(data.actionDate);
                    UploadStateData();
                } else {
                    mIsUploadData = true;
                    SendUpdateHandringAction(data);
                }
                return;
            }
        }

        // Free-sport sessions are keyed by start time in seconds. The brief sent with a session
        // carries its start as seconds after that day's midnight. Example: with date = midnight +
        // 3600, dateTime / 1000 is midnight and startOffset is 3600.
        if(!mHandringSportFreeDataLocal.isEmpty()) {
            Map.Entry<Long, HandringSportFreeData> entry = mHandringSportFreeDataLocal.entrySet().iterator().next();
            Long dataId = entry.getKey();
            HandringSportFreeData data = entry.getValue();
            String dateStr = DateUtil.timeToDate("yyyy-MM-dd", data.date * 1000);
            long dateTime = DateUtil.dateToTime("yyyy-MM-dd", dateStr);

            int startOffset = (int) (data.date - (dateTime / 1000));
            HandringSportFreeDataBrief briefData = new HandringSportFreeDataBrief();
            briefData.time = startOffset;
            mIsUploadData = true;
            SendUpdateHandringSportFree(data, briefData, dateStr, CollectionUtil.map(
                "dataId", dataId));
            return;
        }
        // Nothing left to send.
        mIsUploadData = false;
    }
    /**
     * Runs on the worker thread. Splits one device activity record into per-day StepDataBrief and
     * StepData pairs, since 15-minute slots can run past midnight. It then posts a main-thread
     * merge into the local step maps, any cached server data and the timeline. type picks which
     * StepData add method records each slot.
     */
    public void parseSportDataRet(final Map<String, Object> map, int type, boolean isSyncSportData, boolean isUserSyncSportData) {
        ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) map.get("Datas");
        if (data == null || data.isEmpty()) {
            return;
        }
        // 这是当前数据的日期
        Map<String, Object> date = (Map<String, Object>) map.get("Date");
        // Year is stored as an offset from 2000 and Month is 1-based, hence the +2000 here and the
        // -1 for Calendar below.
        int year = (int) date.get("Year");
        int month = (int) date.get("Month");
        int day = (int) date.get("Day");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year + 2000);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Calendar.getInstance keeps the current time of day. The date is therefore formatted and
        // parsed back to get that day's midnight in milliseconds.
        String dateStr = DateUtil.timeToDate("yyyy-MM-dd", calendar.getTimeInMillis());
        long beginTime = DateUtil.dateToTime("yyyy-MM-dd", dateStr);

        // 数据列表
        ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>) map.get("Datas");
        long currTime = 0;
        final ArrayList<StepDataBrief> rDataBrief = new ArrayList<>();
        final ArrayList<StepData> rData = new ArrayList<>();
        StepDataBrief currData = null;
        StepData currDatas = null;
        for (Map<String, Object> value : datas) {
            // 当前活动数据的时间偏移量(单位：秒)
            int offset = 15 * 60 * ((int) value.get("Offset"));
            // Each Offset unit is a 15-minute slot of 900 s, and the slot's calendar day comes
            // from formatting beginTime plus the offset. Example: Offset 100 gives 90000 s, which
            // is 25 h after midnight, so that slot belongs to the next day.
            long tempTime = DateUtil.dateToTime("yyyy-MM-dd", DateUtil.timeToDate("yyyy-MM-dd", beginTime + offset * 1000));
            // A new day, or the first slot, closes the current brief and data pair and opens a new
            // one. Both lists are appended together, so index i in each refers to the same day.
            if (tempTime != currTime || currTime == 0) {
                currTime = tempTime;
                String date1 = DateUtil.timeToDate("yyyy-MM-dd", currTime);
                if (currData != null) {
                    rDataBrief.add(currData);
                }
                if (currDatas != null) {
                    rData.add(currDatas);
                }
                currData = new StepDataBrief();
                currData.date = date1;
                currDatas = new StepData();
            }
            // Rebases the offset onto the slot's own day. For the example above, a 24 h day gives
            // 90000 − 86400 = 3600 s.
            offset = (int) (offset - ((currTime - beginTime) / 1000));
            // 时间模式
            int mode = (int) value.get("Mode");
            // 活动时长(单位：秒)
            int timeLen = 60 * ((int) value.get("ActiveTime"));
            // 消耗的能量(单位：千卡，手环给的是卡路里)
            int burning = ((int) value.get("Calory")) / 1000;
            // 步数(单位：次)
            int stepNum = (int) value.get("Step");
            // 距离
            int walkLen = (int) value.get("Distance") / 2;
            // 楼梯(单位：阶)
            int floor = 0;

            boolean isModify = false;
            if (type == 2) {
                isModify = currDatas.addRunSpiritData(mode, offset, offset + 15 * 60, burning, stepNum, walkLen, floor, timeLen);
            } else if (type == 1) {
                isModify = currDatas.addHandRingData(mode, offset, offset + 15 * 60, burning, stepNum, walkLen, floor, timeLen);
            } else if (type == 0) {
                isModify = currDatas.addAppData(mode, offset, offset + 15 * 60, burning, stepNum, walkLen, floor, timeLen);
            }
            // The brief's totals are recalculated from the day's full slot list only when the add
            // call reports a change. Each slot spans offset to offset + 900 s.
            if (isModify) {
                currData.recalculateData(type, currDatas.datas);
            }
        }
        // The last day's pair is still open after the loop and is added here.
        if (currData != null) {
            rDataBrief.add(currData);
        }
        if (currDatas != null) {
            rData.add(currDatas);
        }

        // 没有数据
        if (rDataBrief.isEmpty() && rData.isEmpty()) {
            return;
        }

        // Main-thread merge. For each day it commits the previous day's AllData, finds or creates
        // this day's AllData, looks up the day's server brief and data, finds a local brief by
        // date, and then creates or updates the local brief and data.
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                AllData     allData             = null;
                String      currentDateStr      = "";

                StepData    serverStepData      = null;
                StepData    localStepData       = null;
                // 时间轴数据
                for (int i = 0; i < rDataBrief.size(); ++i) {
                    StepDataBrief briefData = rDataBrief.get(i);
                    StepData dataList = rData.get(i);
                    // The first entry of a new date does the full lookup. The else branch reuses
                    // the state from the previous entry when the same date repeats.
                    if (!currentDateStr.equals(briefData.date)) {
                        if (allData != null) {
                            UpdateAllData(allData);
                        }
                        StepDataBrief localBrief  = null;
                        StepDataBrief serverBrief = null;
                        localStepData             = null;
                        serverStepData            = null;
                        currentDateStr            = briefData.date;

                        // 时间轴数据
                        long dayTime = DateUtil.dateToTime("yyyy-MM-dd", currentDateStr);
                        allData = GetAllDataByDate(dayTime);
                        if (allData == null) {
                            allData = new AllData();
                            allData.date = dayTime;
                        }

                        // 后台数据
                        if (allData.stepData >= 0) {
                            // A non-negative stepData is a server brief id. When its full record
                            // is cached, that record also receives the new points.
                            serverBrief = mStepDataBrief.get(allData.stepData);
                            if (serverBrief != null && serverBrief.dataId != -1) {
                                serverStepData = mStepData.get(serverBrief.dataId);
                            }
                        }

                        // 离线数据
                        for (StepDataBrief localItem : mStepDataBriefLocal.values()) {
                            // Local briefs are matched by date string, not by id.
                            if (localItem.date.equals(currentDateStr)) {
                                localBrief = localItem;
                                if (localBrief.dataId != -1) {
                                    localStepData = mStepDataLocal.get(localBrief.dataId);
                                }
                                break;
                            }
                        }
                        // 保存临时和主动数据
                        if (localBrief == null) {
                            // New local brief id: one below the smallest key, or -2 for an empty
                            // map. The timeline adopts it only when it had no step brief at all.
                            int size = mStepDataBriefLocal.size();
                            long dataId = mStepDataBriefLocal.isEmpty() ? -2 : (mStepDataBriefLocal.keySet().toArray(new Long[size])[size - 1] - 1);
                            if (allData.stepData == -1) {
                                allData.stepData = dataId;
                            }
                            localBrief = briefData;
                            // With a server brief for the day, the server's active time, burning,
                            // floor, walkLen and stepNum are added to the parsed values.
                            if (serverBrief != null) {
                                // 活动时间(单位：秒)
                                localBrief.timeLen += serverBrief.timeLen;

                                // 消耗的能量(单位：卡路里)
                                localBrief.burning += serverBrief.burning;

                                // 楼梯(单位：阶)
                                localBrief.floor += serverBrief.floor;

                                // 距离
                                localBrief.walkLen += serverBrief.walkLen;

                                // 步数(单位：次)
                                localBrief.stepNum += serverBrief.stepNum;
                            }
                            mStepDataBriefLocal.put(dataId, localBrief);
                        } else {
                            // 需要更新数据
                            localBrief.timeLen += briefData.timeLen;
                            // Existing local brief: active time accumulates, while burning, floor,
                            // walkLen and stepNum take the values of the newly parsed brief.
                            localBrief.burning = briefData.burning;
                            localBrief.floor = briefData.floor;
                            localBrief.walkLen = briefData.walkLen;
                            localBrief.stepNum = briefData.stepNum;
                        }

                        // 保存临时和主动时间线列表数据
                        if (dataList != null) {
                            // The first detail list for the day is adopted under a new local id
                            // and linked from the brief through dataId. Later lists are appended
                            // to it.
                            if (localStepData == null) {
                                int size = mStepDataLocal.size();
                                long dataId = mStepDataLocal.isEmpty() ? -2 : (mStepDataLocal.keySet().toArray(new Long[size])[size - 1] - 1);
                                localStepData = dataList;
                                localBrief.dataId = dataId;
                                mStepDataLocal.put(dataId, localStepData);
                            } else {
                                localStepData.datas.addAll(dataList.datas);
                            }

                            if (serverStepData != null) {
                                serverStepData.datas.addAll(dataList.datas);
                            }
                        }
                    } else if (dataList != null) {
                        if (localStepData != null) {
                            localStepData.datas.addAll(dataList.datas);
                        }
                        if (serverStepData != null) {
                            serverStepData.datas.addAll(dataList.datas);
                        }
                    }
                }

                // 插入时间线列表数据
                if (allData != null) {
                    // The last day is committed after the loop. Earlier days were committed when
                    // the date changed.
                    UpdateAllData(allData);
                }
                // Only the local step maps changed here; UpdateAllData has already saved the
                // timeline.
                SaveStepDataLocal();
                SaveStepDataBriefLocal();
            }
        });
    }
    /**
     * Sleep and sleep-setting records are taken off the queue, but these two handlers have empty
     * bodies.
     */
    public void parseSleepDataRet(final Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData) {}
    public void parseSleepSettingRet(final Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData) {}
    /**
     * Heart-rate records follow the same split-by-day and main-thread merge as parseSportDataRet,
     * with 6-minute slots and a per-day maximum rate.
     */
    public void parseHeartRateDataRet(final Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData) {
        // 数据列表
        ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) map.get("Datas");
        if(data == null || data.isEmpty()) {
            return;
        }
        // 这是当前数据的日期
        Map<String, Object> date = (Map<String, Object>) map.get("Date");
        int year  = (int) date.get("Year");
        int month = (int) date.get("Month");
        int day   = (int) date.get("Day");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year + 2000);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        String dateStr = DateUtil.timeToDate("yyyy-MM-dd", calendar.getTimeInMillis());
        long beginTime = DateUtil.dateToTime("yyyy-MM-dd", dateStr);

        // 数据列表
        ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>) map.get("Datas");
        long currTime = 0;
        final ArrayList<HeartRateDataBrief> rDataBrief  = new ArrayList<>();
        final ArrayList<HeartRateData>      rData       = new ArrayList<>();
        HeartRateDataBrief   currData  = null;
        HeartRateData               currDatas = null;
        for (Map<String, Object> value : datas)
        {
            // 当前数据的时间偏移量(单位：秒)
            int offset = 6 * 60 * ((int) value.get("Offset"));
            // Offset units are 6-minute slots of 360 s. Example: Offset 10 gives 3600 s, one hour
            // after the record's midnight.
            long tempTime = DateUtil.dateToTime("yyyy-MM-dd", DateUtil.timeToDate("yyyy-MM-dd", beginTime + offset * 1000));
            if(tempTime != currTime || currTime == 0) {
                currTime = tempTime;
                String date1 = DateUtil.timeToDate("yyyy-MM-dd", currTime);
                if(currData != null) {
                    rDataBrief.add(currData);
                }
                if(currDatas != null) {
                    rData.add(currDatas);
                }
                currData      = new HeartRateDataBrief();
                currData.date = date1;
                currDatas     = new HeartRateData();
            }
            // Rebased onto the sample's own day, the same way as the step offsets.
            offset = (int) (offset - ((currTime - beginTime) / 1000));
            // 心跳
            int heartRate = (int) value.get("HeartRate");
            // Each sample is stored at its offset within its own day, and the brief keeps the
            // running maximum.
            currDatas.AddData(0, offset, heartRate);
            // 最大记录
            currData.maxRate = Math.max(currData.maxRate, heartRate);
        }
        if(currData != null) {
            rDataBrief.add(currData);
        }
        if(currDatas != null) {
            rData.add(currDatas);
        }

        // 没有数据
        if (rDataBrief.isEmpty() && rData.isEmpty()) {
            return;
        }

        // Main-thread merge. An existing local brief just keeps the larger maxRate. New local ids
        // follow the same one-below-the-smallest rule.
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                AllData               allData             = null;
                String                currentDateStr      = "";

                HeartRateDataBrief    localBrief          = null;
                HeartRateData         localData           = null;
                HeartRateData         serverData          = null;
                // 时间轴数据
                for(int i = 0; i < rDataBrief.size(); ++i)
                {
                    HeartRateDataBrief briefData = rDataBrief.get(i);
                    HeartRateData dataList  = rData.get(i);
                    if(!currentDateStr.equals(briefData.date))
                    {
                        if(allData != null)
                        {
                            UpdateAllData(allData);
                        }
                        localBrief                             = null;
                        localData                              = null;
                        serverData                             = null;
                        currentDateStr                         = briefData.date;

                        // 时间轴数据
                        long dayTime = DateUtil.dateToTime("yyyy-MM-dd", currentDateStr);
                        allData = GetAllDataByDate(dayTime);
                        if(allData == null)
                        {
                            allData        = new AllData();
                            allData.date   = dayTime;
                        }

                        // 后台数据
                        if(allData.heartData >= 0)
                        {
                            HeartRateDataBrief serverBrief = mHeartRateDataBrief.get(allData.heartData);
                            if(serverBrief != null && serverBrief.dataId != -1)
                            {
                                serverData = mHeartRateData.get(serverBrief.dataId);
                            }
                        }

                        // 离线数据
                        for (HeartRateDataBrief localItem : mHeartRateDataBriefLocal.values())
                        {
                            if(localItem.date.equals(currentDateStr))
                            {
                                localBrief = localItem;
                                if(localBrief.dataId != -1)
                                {
                                    localData = mHeartRateDataLocal.get(localBrief.dataId);
                                }
                                break;
                            }
                        }
                        // 保存临时和主动数据
                        if(localBrief == null) {
                            // The parsed brief becomes the local one. heartData on the timeline
                            // takes the new id only when it had none.
                            localBrief = briefData;
                            int size = mHeartRateDataBriefLocal.size();
                            long dataId = mHeartRateDataBriefLocal.isEmpty() ? -2 : (mHeartRateDataBriefLocal.keySet().toArray(new Long[size])[size - 1] - 1);
                            if(allData.heartData == -1) {
                                allData.heartData = dataId;
                            }
                            localBrief.date = currentDateStr;
                            mHeartRateDataBriefLocal.put(dataId, localBrief);
                        } else{
                            // 更新最大值
                            localBrief.maxRate = Math.max(localBrief.maxRate, briefData.maxRate);
                        }
                        // 保存临时和主动时间线列表数据
                        if(dataList != null) {
                            // The first list for the day gets its own local id and is linked from
                            // the brief. Later ones are appended.
                            if(localData == null)
                            {
                                localData = dataList;
                                int size =  mHeartRateDataLocal.size();
                                long dataId = mHeartRateDataLocal.isEmpty() ? -2 : (mHeartRateDataLocal.keySet().toArray(new Long[size])[size - 1] - 1);
                                localBrief.dataId = dataId;
                                mHeartRateDataLocal.put(dataId, localData);
                            } else {
                                localData.GetDatas().addAll(dataList.GetDatas());
                            }

                            if(serverData != null) {
                                serverData.GetDatas().addAll(dataList.GetDatas());
                            }
                        }
                    } else {
                        // 更新最大值
                        if(localBrief != null && briefData != null) {
                            localBrief.maxRate = Math.max(localBrief.maxRate, briefData.maxRate);
                        }
                        // 插入列表数据
                        if(localData != null && dataList != null) {
                            localData.GetDatas().addAll(dataList.GetDatas());
                        }
                        if(serverData != null && dataList != null) {
                            serverData.GetDatas().addAll(dataList.GetDatas());
                        }
                    }
                }

                // 插入时间线列表数据
                if(allData != null)
                {
                    // Commits the last day; the local maps are saved right after.
                    UpdateAllData(allData);
                }
                SaveHeartRateDataLocal();
                SaveHeartRateDataBriefLocal();
            }
        });
    }
    /**
     * Builds per-day temperature briefs and sample lists from a flat list of readings. Readings
     * are taken every TimeDur minutes, starting StartOffset minutes after the record's midnight.
     * The merge is then posted like in the other parsers. The brief tracks the maximum, the
     * minimum and the reading with the largest offset of the day.
     */
    public void parseTemperatureDataRet(final Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData) {
        List<Integer> data = CollectionUtil.castList(map.get("Datas"), Integer.class);
        if(data == null || data.isEmpty()) {
            return;
        }
        // 这是当前数据的日期
        Map<String, Object> date = CollectionUtil.castHashMap(map.get("Date"), String.class, Object.class);
        // Same Year and Month adjustments as in parseSportDataRet.
        int year  = (int) date.get("Year");
        int month = (int) date.get("Month");
        int day   = (int) date.get("Day");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year + 2000);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        String dateStr = DateUtil.timeToDate("yyyy-MM-dd", calendar.getTimeInMillis());
        long beginTime = DateUtil.dateToTime("yyyy-MM-dd", dateStr);

        // 数据列表
        int startOffset = (int) map.get("StartOffset");
        int timeDur = (int) map.get("TimeDur");
        int datCount = (int) map.get("Count");

        long currTime = 0;
        final ArrayList<TemperatureDataBrief> rDataBrief  = new ArrayList<>();
        final ArrayList<TemperatureData>      rData       = new ArrayList<>();
        TemperatureDataBrief currData            = null;
        TemperatureData      currDatas               = null;
        float maxTemp = 0; // 最大体温
        float minTemp = 0; // 最小体温
        float lastTemp = 0; // 最后体温
        int lastTempOffset = 0; // 最后体温的时间偏移
        for (int i = 0; i < data.size(); i++) {
            // 体温
            float temp = 300.0F + data.get(i);
            // 当前数据的时间偏移量(单位：秒)
            int offset = (startOffset + i * timeDur) * 60;
            // Example: StartOffset 1380, TimeDur 10, i = 8 gives (1380 + 80) × 60 = 87600 s. That
            // is past 86400, so the reading belongs to the next day, and the modulo below turns
            // its offset into 1200 s.
            long tempTime = DateUtil.dateToTime("yyyy-MM-dd", DateUtil.timeToDate("yyyy-MM-dd", beginTime + offset * 1000));
            offset = (offset % (24 * 3600));
            // A new day resets the last-reading tracking and seeds the maximum, minimum and last
            // value with this reading.
            if (currTime != tempTime || currTime == 0) {
                lastTempOffset = 0;
                currTime = tempTime;
                if(currData != null) {
                    rDataBrief.add(currData);
                }
                if(currDatas != null) {
                    rData.add(currDatas);
                }
                currData = new TemperatureDataBrief();
                currDatas = new TemperatureData();
                currData.date = DateUtil.timeToDate("yyyy-MM-dd", currTime);
                maxTemp = minTemp = lastTemp = temp;
            }
            // A reading with a larger offset becomes the last reading. Equal or smaller offsets
            // only affect the maximum and minimum.
            if (offset > lastTempOffset) {
                lastTempOffset = offset;
                lastTemp = temp;
            }
            maxTemp = Math.max(temp, maxTemp);
            minTemp = Math.min(temp, minTemp);
            currData.maxTemperature = maxTemp;
            currData.minTemperature = minTemp;
            currData.lastTemperature = lastTemp;
            currData.lastTimeOffset = lastTempOffset;
            // The day's list is built in reading order, with offsets already reduced into the day.
            currDatas.addData(offset, temp);
        }
        if(currData != null) {
            rDataBrief.add(currData);
        }
        if(currDatas != null) {
            rData.add(currDatas);
        }

        // Posted without an empty check. data was non-empty, so the loop created at least one day.
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                AllData               allData             = null;
                String                currentDateStr      = "";

                TemperatureDataBrief  localBrief          = null;
                TemperatureData       localData           = null;
                TemperatureData       serverData          = null;
                // 时间轴数据
                for(int i = 0; i < rDataBrief.size(); ++i) {
                    TemperatureDataBrief briefData = rDataBrief.get(i);
                    TemperatureData dataList  = rData.get(i);
                    if(!currentDateStr.equals(briefData.date)) {
                        if(allData != null) {
                            UpdateAllData(allData);
                        }
                        localBrief                             = null;
                        localData                              = null;
                        serverData                             = null;
                        currentDateStr                         = briefData.date;
                        // 时间轴数据
                        long dayTime = DateUtil.dateToTime("yyyy-MM-dd", currentDateStr);
                        allData = GetAllDataByDate(dayTime);
                        if(allData == null) {
                            allData        = new AllData();
                            allData.date   = dayTime;
                        }

                        // 后台数据
                        if(allData.temperatureData >= 0) {
                            TemperatureDataBrief serverBrief = mTemperatureDataBrief.get(allData.temperatureData);
                            if(serverBrief != null && serverBrief.dataId != -1) {
                                serverData = mTemperatureData.get(serverBrief.dataId);
                            }
                        }

                        // 离线数据
                        for (TemperatureDataBrief localItem : mTemperatureDataBriefLocal.values()) {
                            if(localItem.date.equals(currentDateStr)) {
                                localBrief = localItem;
                                if(localBrief.dataId != -1) {
                                    localData = mTemperatureDataLocal.get(localBrief.dataId);
                                }
                                break;
                            }
                        }
                        // 保存临时和主动数据
                        if(localBrief == null) {
                            // The parsed brief becomes the local one. The timeline takes the new
                            // local id only when it had none.
                            localBrief = briefData;
                            int size = mTemperatureDataBriefLocal.size();
                            long dataId = mTemperatureDataBriefLocal.isEmpty() ? -2 : (mTemperatureDataBriefLocal.keySet().toArray(new Long[size])[size - 1] - 1);
                            if(allData.temperatureData == -1) {
                                allData.temperatureData = dataId;
                            }
                            localBrief.date = currentDateStr;
                            mTemperatureDataBriefLocal.put(dataId, localBrief);
                        } else {
                            // 更新最大和最小值
                            localBrief.maxTemperature = Math.max(localBrief.maxTemperature, briefData.maxTemperature);
                            localBrief.minTemperature = Math.min(localBrief.minTemperature, briefData.minTemperature);
                            localBrief.lastTemperature = briefData.lastTemperature;
                            localBrief.lastTimeOffset = briefData.lastTimeOffset;
                        }
                        // 保存临时和主动时间线列表数据
                        if(dataList != null) {
                            if(localData == null) {
                                localData = dataList;
                                int size =  mTemperatureDataLocal.size();
                                long dataId = mTemperatureDataLocal.isEmpty() ? -2 : (mTemperatureDataLocal.keySet().toArray(new Long[size])[size - 1] - 1);
                                localBrief.dataId = dataId;
                                mTemperatureDataLocal.put(dataId, localData);
                            } else if (localData.dataId == dataList.dataId) {
                                localData.getDatas().addAll(dataList.getDatas());
                            }

                            if(serverData != null) {
                                serverData.getDatas().addAll(dataList.getDatas());
                            }
                        }
                    } else {
                        // 更新最大和最小值
                        if(localBrief != null) {
                            localBrief.maxTemperature = Math.max(localBrief.maxTemperature, briefData.maxTemperature);
                            localBrief.minTemperature = Math.min(localBrief.minTemperature, briefData.minTemperature);
                            localBrief.lastTemperature = briefData.lastTemperature;
                            localBrief.lastTimeOffset = briefData.lastTimeOffset;
                        }
                        // 插入列表数据
                        if(localData != null && dataList != null) {
                            localData.getDatas().addAll(dataList.getDatas());
                        }
                        if(serverData != null && dataList != null) {
                            serverData.getDatas().addAll(dataList.getDatas());
                        }
                    }
                }

                // 插入时间线列表数据
                if(allData != null) {
                    UpdateAllData(allData);
                }
                saveTemperatureDataLocal();
                saveTemperatureDataBriefLocal();
            }
        });
    }
    /**
     * Decodes a packed device action record into 15-minute totals for its day and appends them to
     * the worker's accumulators; no shared map is touched here. The raw bytes, both counts and the
     * start time of day are also kept as a HandringActionData.Data entry for upload.
     */
    public void parseActionDataRet(final Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData, ArrayList<UserActionData> rArrayList, ArrayList<HandringActionData> handringActionDatas) {
        ArrayList<Integer> data = (ArrayList<Integer>) map.get("Datas");
        if(data == null || data.isEmpty()) {
            return;
        }
        // countA is the number of 4-bit values to read; countA and countB together set how many
        // bytes are looked at.
        int countA = (int) map.get("CountA");
        int countB = (int) map.get("CountB");

        // 这是当前数据的日期
        Map<String, Object> date = (Map<String, Object>) map.get("Date");
        int year   = (int) date.get("Year") + 2000;
        int month  = (int) date.get("Month");
        int day    = (int) date.get("Day");
        int hour   = (int) date.get("Hour");
        int minute = (int) date.get("Min");
        int second = (int) date.get("Sec");

        // 数据
        ArrayList<UserActionData.Data> rData = new ArrayList<>();
        // 当前区间的个数
        int temp = 0;
        // 当前时间(单位：秒)
        int curSecond = hour * 3600 + minute * 60 + second;
        // 当前区间(每15分钟一个)
        int index = curSecond / 900;
        // 当前区间的动作累加
        int offset = 0;
        // 已读个数
        int readCount = 0;
        // 0: 取低4位, 1: 取高4位
        int times = 0;
        // Two 4-bit values per byte give (countA + countB + 1) / 2 bytes, capped at the list size.
        // Example: countA 5 and countB 2 give 4 bytes.
        int count = Math.min((countA + countB + 1) / 2, data.size());
        int c = 0;
        // Values are read from the low nibble first, then the high nibble of the same byte, and
        // then the next byte.
        while (c < count) {
            int rate = data.get(c);
            int high = (rate & 0xff) >> 4;
            int low = rate & 0x0f;
            int value;
            if(times == 0) {
                value = low;
                times = 1;
            } else {
                value = high;
                times = 0;
                c++;
            }
            temp++;
            readCount++;
            offset += value;
            // Each value covers 15 s, and a bucket closes when the time passes the next 900 s
            // boundary. Example: a start of 10:14:30 is 36870 s, bucket 40. After two values,
            // 36870 + 30 = 36900, which is bucket 41. Bucket 40 is emitted with the sum of those
            // two values, and counting restarts at 36900.
            if ((curSecond + temp * 15) / 900 != index) {
                UserActionData.Data userActionData = new UserActionData.Data();
                userActionData.action = offset;
                // The bucket is stamped with its own start, index × 900, not with the record's
                // start time.
                userActionData.time   = index * 900;
                rData.add(userActionData);
                curSecond += temp * 15;
                index = curSecond / 900;
                temp = 0;
                offset = 0;
            }
            // Stops after countA values, even if bytes remain.
            if(readCount >= countA) {
                break;
            }
            // 非零值时再跳过半个字节
            if(value != 0) {
                // Traced through the flags: after a non-zero low nibble, the same byte's high
                // nibble is skipped; after a non-zero high nibble, the next byte's low nibble is
                // skipped. A non-zero value thus uses a whole byte's worth of bits.
                if(times == 0) {
                    times = 1;
                    continue;
                }
                times = 0;
                c++;
            }
        }
        // Emits the partly filled last bucket.
        if(temp > 0) {
            UserActionData.Data userActionData = new UserActionData.Data();
            userActionData.action = offset;
            userActionData.time   = index * 900;
            rData.add(userActionData);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        String dateStr = DateUtil.timeToDate("yyyy-MM-dd", calendar.getTimeInMillis());
        long dateTime = DateUtil.dateToTime("yyyy-MM-dd", dateStr);

        // 临时存储
        UserActionData rZTimeData = null;
        // Finds this date's entry in the accumulator or adds one. The raw list gets a matching
        // entry keyed by the same day in seconds.
        for(UserActionData rTimeData : rArrayList) {
            if(rTimeData.date.equals(dateStr)) {
                rZTimeData = rTimeData;
                break;
            }
        }
        if(rZTimeData == null) {
            rZTimeData = new UserActionData();
            rZTimeData.date = dateStr;
            rArrayList.add(rZTimeData);
        }
        HandringActionData handingData = null;
        for(HandringActionData data1 : handringActionDatas) {
            if(data1.actionDate == dateTime / 1000) {
                handingData = data1;
                break;
            }
        }
        if(handingData == null) {
            handingData = new HandringActionData();
            handingData.actionDate = dateTime / 1000;
            handringActionDatas.add(handingData);
        }
        for (UserActionData.Data temp_d : rData) {
            // Buckets are added into the day's record. Several records for one day merge there
            // before the worker flushes them.
            rZTimeData.AddData(temp_d.time, temp_d.action);
        }

        // 加入连环新数据
        HandringActionData.Data ua = new HandringActionData.Data();
        // Start time of this record as seconds after midnight.
        ua.time = hour * 3600 + minute * 60 + second;
        ua.countA = countA;
        ua.countB = countB;
        ua.actions = new ArrayList<>();
        ua.actions.addAll(data);
        handingData.AddData(ua);
        // A user-started sync marks the day 0 and an automatic one 1. The last record parsed for a
        // day decides the value.
        handingData.isAutoSync = isUserSyncSportData ? 0 : 1;
    }
    /**
     * Turns one free-sport record into 2-minute points and adds them to a session keyed by its
     * start in seconds since the epoch: the day's midnight plus StartOffset minutes. Later records
     * with the same key join the same session.
     */
    public void parseSportFreeRet(Map<String, Object> map, boolean isSyncSportData, boolean isUserSyncSportData, Map<Long, HandringSportFreeData> handringSportFreeDatas) {
        // 时间偏移
        int startOffset = ((int) map.get("StartOffset")) * 60;

        Map<String, Object> date1 = (Map<String, Object>) map.get("Date");
        // Reserve is read as the session's end marker. isEnd is stored before the empty-points
        // return, so an end record with no points still marks the session.
        boolean isEndData = (boolean) date1.get("Reserve");
        int year = (int) date1.get("Year") + 2000;
        int month = (int) date1.get("Month");
        int day = (int) date1.get("Day");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        String dateStr = DateUtil.timeToDate("yyyy-MM-dd", calendar.getTimeInMillis());
        long dateTime = DateUtil.dateToTime("yyyy-MM-dd", dateStr); // 时间戳
        dateTime/=1000;
        // Example: midnight 1000000 s with StartOffset 30 minutes gives key 1001800.
        long key = dateTime + startOffset;
        HandringSportFreeData data = handringSportFreeDatas.get(key);
        if(data == null) {
            data = new HandringSportFreeData();
            data.date = key;
            handringSportFreeDatas.put(key, data);
        }
        data.isEnd = isEndData ? 1 : 0;
        LogUtil.d(TAG, data.ToJsonString());

        ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>) map.get("Datas");
        if(datas == null || datas.isEmpty()) {
            return;
        }

        for (Map<String, Object> point1 : datas) {
            HandringSportFreeData.Data data1 = new HandringSportFreeData.Data();
            // Example: StartOffset 480 gives 28800 s; Offset 3 then gives begin 28800 + 360 =
            // 29160 and end 29280.
            data1.begin = startOffset + ((int) point1.get("Offset")) * 60 * 2; // 秒
            data1.end = data1.begin + 60 * 2; // 秒
            data1.type = 0;
            // 步数
            data1.stepNum = (int) point1.get("StepCount");
            // 卡路里
            data1.burning = ((int) point1.get("Calory")) / 1000;
            // 距离
            data1.walkLen = (int) point1.get("Distance");
            // 心率
            data1.heartRate = (int) point1.get("HeartRate");
            // 计算运动时间
            data1.timeLen = 5 * ((int) point1.get("ActionTime")); // 秒
            // The point's duration of activity is ActionTime in 5-second units, independent of the
            // fixed 120 s span.
            data.AddData(data1);
        }
    }

    /**
     * Clears both flags before queuing, so the SyncDataEnd record itself carries false for them.
     * The worker runs the end-of-sync work after flushing everything queued before it.
     */
    public void syncDataEnd() { // 同步完成
        Map<String, Object> map = new HashMap<>();
        mIsSyncSportData = false;
        mIsUserSyncSportData = false;
        map.put("queueDataType", "SyncDataEnd");
        map.put("isSyncSportData", mIsSyncSportData);
        map.put("isUserSyncSportData", mIsUserSyncSportData);
        // Same add-then-notifyAll pattern as every producer, which wakes the worker if it is
        // waiting.
        synchronized (mQueueHandRingData) {
            mQueueHandRingData.add(map);
            mQueueHandRingData.notifyAll();
        }
    }
    // 数据同步开始
    private final BTBase.Listener OnSyncDataBegin = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            // From here on, queued records carry isSyncSportData true until syncDataEnd runs.
            mIsSyncSportData = true;

            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.BeginSyncData();
            }
        }
    };
    // 数据同步结束
    private final BTBase.Listener OnSyncDataEnd = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            syncDataEnd();
        }
    };
    /**
     * Every activity record received so far, held in memory and rewritten to a file on each
     * arrival.
     */
    private final List<Map<String, Object>> sportDataList = new ArrayList<>();
    // 活动数据请求返回
    private final BTBase.Listener OnSportDataRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            sportDataList.add(map);
            // getClass() here is the anonymous listener class, and the name is used without
            // hashing. This file is therefore separate from the MD5-named ones.
            FileUtil.writeToFile(ContextUtil.get(), "td_device", getClass().getName() + "$" + "sportDataList", new JSONArray(sportDataList).toString());
            map.put("queueDataType", "SportDataRet");
            map.put("isSyncSportData", mIsSyncSportData);
            map.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueHandRingData) {
                // Queued after the file write. The worker parses the map, and the file keeps a
                // reference list of the same objects.
                mQueueHandRingData.add(map);
                mQueueHandRingData.notifyAll();
            }
        }
    };
    // 新自由运动
    private final BTBase.Listener OnSportFreeRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            // Free-sport records are parsed into the worker's session accumulator and written
            // locally only when flushed.
            map.put("queueDataType", "SportFreeRet");
            map.put("isSyncSportData", mIsSyncSportData);
            map.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueHandRingData) {
                mQueueHandRingData.add(map);
                mQueueHandRingData.notifyAll();
            }
        }
    };
    // 今日实时活动数据
    private final BTBase.Listener OnTodaySportData = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            // Queued like the others, but the worker's switch has no case for this type.
            map.put("queueDataType", "TodaySportData");
            map.put("isSyncSportData", mIsSyncSportData);
            map.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueHandRingData) {
                mQueueHandRingData.add(map);
                mQueueHandRingData.notifyAll();
            }
        }
    };
    // 睡眠数据返回
    private final BTBase.Listener OnSleepDataRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            map.put("queueDataType", "SleepDataRet");
            map.put("isSyncSportData", mIsSyncSportData);
            map.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueHandRingData) {
                mQueueHandRingData.add(map);
                mQueueHandRingData.notifyAll();
            }
        }
    };
    // 睡眠设置返回
    private final BTBase.Listener OnSleepSettingRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            map.put("queueDataType", "SleepSettingRet");
            map.put("isSyncSportData", mIsSyncSportData);
            map.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueHandRingData) {
                mQueueHandRingData.add(map);
                mQueueHandRingData.notifyAll();
            }
        }
    };
    // 心率数据返回
    private final BTBase.Listener OnHeartRateDataRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            map.put("queueDataType", "HeartRateDataRet");
            map.put("isSyncSportData", mIsSyncSportData);
            map.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueHandRingData) {
                mQueueHandRingData.add(map);
                mQueueHandRingData.notifyAll();
            }
        }
    };
    // 体温数据返回
    private final BTBase.Listener OnTemperatureDataRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            map.put("queueDataType", "TemperatureDataRet");
            map.put("isSyncSportData", mIsSyncSportData);
            map.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueHandRingData) {
                mQueueHandRingData.add(map);
                mQueueHandRingData.notifyAll();
            }
        }
    };
    // 动作数据返回
    private final BTBase.Listener OnActionDataRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            // Action records accumulate in the worker until a flush pairs them by date.
            map.put("queueDataType", "ActionDataRet");
            map.put("isSyncSportData", mIsSyncSportData);
            map.put("isUserSyncSportData", mIsUserSyncSportData);
            synchronized (mQueueHandRingData) {
                mQueueHandRingData.add(map);
                mQueueHandRingData.notifyAll();
            }
        }
    };
    // 获取即时心率返回
    private final BTBase.Listener OnGetHeartRateOnceRet = new BTBase.Listener() {
        @Override
        public void OnListen(Map<String, Object> map) {
            // Read straight from the event and handed to listeners without queueing or storage.
            int state = (int) map.get("State");
            int heartRate = (int) map.get("HeartRate");
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.OnGetHeartRateOnce(state, heartRate);
            }
        }
    };
    /**
     * Requests one page of timeline days; nothing is sent without a current device. The device id
     * and Bluetooth address also go into extras, so OnGetAllData can drop an answer that arrives
     * after the device changed. extras must be a mutable map that carries idx.
     */
    public void SendGetAllData(final int start, final int limit, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("limit", limit);
        params.put("devId", devInfo.devId);
        params.put("devBT", devInfo.devBT);

        extras.put("devId", devInfo.devId);
        extras.put("devBT", devInfo.devBT);
        NetDeviceState.sendGetAllData(params, OnGetAllData, extras);
    }
    /**
     * Stores a page answer into mAllData, saves all pages, and reports to listeners with success
     * equal to code == 0.
     */
    private final BaseNet.NetCallBack OnGetAllData = new BaseNet.NetCallBack() {
    	@Override
    	public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code  = bodyOut.code;
            int idx   = (int) extras.get("idx");
            int devId = (int) extras.get("devId");
            String devBT = (String) extras.get("devBT");

            UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
            // An answer for a device other than the current one is ignored, without saving or
            // notifying.
            if(devInfo == null || devInfo.devId != devId || !devInfo.devBT.equals(devBT)) {
                return;
            }

            Map<Long, AllData> infoMaps = null;
            String msg = bodyOut.msg;
            try {
                JSONArray json = new JSONArray(bodyOut.bizContent);
                int length = json.length();
                // A fresh page is prepared before branching; it is what listeners receive when the
                // array is empty and idx is not -1.
                infoMaps = new TreeMap<>(ALL_DATA_COMPARATOR);
                // idx -1 reloads several pages. The array is cut into chunks of 50, and each chunk
                // is merged into page i, adding pages as needed. Example: 120 entries fill pages
                // 0, 1 and 2 with 50, 50 and 20. Existing entries are merged, not cleared.
                if (idx == -1) { // 重新获取多页数据
                    for (int i = 0, index = 0; length > 0; ++i) {
                        if (i < mAllData.size()) {
                            infoMaps = mAllData.get(i);
                        } else {
                            infoMaps = new TreeMap<>(ALL_DATA_COMPARATOR);
                            mAllData.add(i, infoMaps);
                        }
                        int size = 0;
                        for (; size < length && size < ALL_DATA_PAGE_SIZE; ++size) {
                            JSONObject objItem = json.optJSONObject(index + size);
                            if (objItem != null) {
                                AllData data = new AllData(objItem);
                                infoMaps.put(data.date, data);
                            }
                        }
                        index += size;
                        length -= size;
                    }
                } else if (length > 0) {
                    if (idx < mAllData.size()) {
                        infoMaps = mAllData.get(idx);
                    } else {
                        mAllData.add(idx, infoMaps);
                    }

                    for (int i = 0; i < length; ++i) {
                        JSONObject objItem = json.optJSONObject(i);
                        if (objItem != null) {
                            AllData data = new AllData(objItem);
                            infoMaps.put(data.date, data);
                        }
                    }
                }
            } catch (JSONException e) {
                // When the body cannot be parsed, the method still saves and notifies with what
                // was built. infoMaps stays null if the array itself could not be read.
                LogUtil.d(TAG, "OnGetAllData fail :" + bodyOut.bizContent);
            }
            SaveAllData();
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetAllDataRet(code == 0, idx, infoMaps);
            }
        }
    };

    /**
     * Fetch by server dataId. No extras are passed, so the callback cannot tie the answer to this
     * request.
     */
    public void SendGetTemperature(final long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", id);
        NetDeviceState.sendGetTemperature(params, OnGetTemperature, null);
    }
    /**
     * The ids list goes both into the request and into extras; OnGetTemperatureBrief uses the
     * extras copy to clear the pending marks.
     */
    public void SendGetTemperatureBrief(final ArrayList<Long> ids, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("id", ids);
        params.put("devId", devInfo.devId);
        NetDeviceState.sendGetTemperatureBrief(params, OnGetTemperatureBrief, extras);
    }
    /**
     * Builds the upload from the brief's map form. A negative brief id is removed from the
     * parameters, so only server ids are sent.
     */
    public void SendUpdateTemperature(TemperatureData data, TemperatureDataBrief brief, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }

        // A null data removes the local brief and data instead of sending.
        if(data == null) {
            mTemperatureDataBriefLocal.remove(brief.id);
            mTemperatureDataLocal.remove(brief.dataId);
            mIsUploadData = false;
            return;
        }

        Map<String, Object> params = brief.ToMap();
        if(brief.id < 0) {
            params.remove("id");
        }

        // 参数列表
        params.put("temperatures", data.ToMap());
        params.put("devId", devInfo.devId);
        params.put("devBT", devInfo.devBT);
        NetDeviceState.sendUpdateTemperature(params, OnUpdateTemperature, extras);
    }
    public void SendGetHeartRate(final long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", id);
        NetDeviceState.sendGetHeartRate(params, OnGetHeartRate, null);
    }
    public void SendGetHeartRateBrief(final ArrayList<Long> ids, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("id", ids);
        params.put("devId", devInfo.devId);
        NetDeviceState.sendGetHeartRateBrief(params, OnGetHeartRateBrief, extras);
    }
    /**
     * date is the brief's date string. An empty or null date removes the local entries instead of
     * sending.
     */
    public void SendUpdateHeartRate(HeartRateData data, HeartRateDataBrief brief, final String date, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }

        if(date == null || "".equals(date)) {
            mHeartRateDataBriefLocal.remove(brief.id);
            mHeartRateDataLocal.remove(brief.dataId);
            mIsUploadData = false;
            return;
        }

        // The brief's fields form the top level of the request, and the record goes under
        // "heartRateData".
        Map<String, Object> params = brief.ToMap();
        if(brief.id < 0) {
            params.remove("id");
        }
        // 参数列表
        params.put("heartRateData", data.ToMap());
        params.put("date", date);
        params.put("devId", devInfo.devId);
        params.put("devBT", devInfo.devBT);
        NetDeviceState.sendUpdateHeartRate(params, OnUpdateHeartRate, extras);
    }
    public void SendGetSleep(final long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", id);
        NetDeviceState.sendGetSleep(params, OnGetSleep, null);
    }
    public void SendGetSleepBrief(final ArrayList<Long> ids, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("id", ids);
        params.put("devId", devInfo.devId);
        NetDeviceState.sendGetSleepBrief(params, OnGetSleepBrief, extras);
    }
    /**
     * Sleep uses a nested layout: the brief goes under "brief", and only the "datas" list of the
     * record goes under "data".
     */
    public void SendUpdateSleep(SleepData data, SleepDataBrief brief, final String date, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }

        if(date == null || "".equals(date)) {
            mSleepDataBriefLocal.remove(brief.id);
            mSleepDataLocal.remove(brief.dataId);
            mIsUploadData = false;
            return;
        }

        Map<String, Object> params = new HashMap<>();
        Map<String, Object> messages = brief.ToMap();
        if(brief.id < 0) {
            messages.remove("id");
        }

        params.put("brief", messages);
        params.put("data", data.ToMap().get("datas"));
        params.put("date", date);
        params.put("devId", devInfo.devId);
        params.put("devBT", devInfo.devBT);
        NetDeviceState.sendUpdateSleep(params, OnUpdateSleep, extras);
    }
    public void SendGetStep(final long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", id);
        NetDeviceState.sendGetStep(params, OnGetStep, null);
    }
    public void SendGetStepBrief(final ArrayList<Long> ids, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", ids);
        params.put("devId", devInfo.devId);
        NetDeviceState.sendGetStepBrief(params, OnGetStepBrief, extras);
    }
    /**
     * Same shape as the heart-rate upload, with the record under "stepData". An empty date drops
     * the local pair.
     */
    public void SendUpdateStep(StepData data, StepDataBrief brief, final String date, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }
        if(date == null || "".equals(date)) {
            mStepDataBriefLocal.remove(brief.id);
            mStepDataLocal.remove(brief.dataId);
            mIsUploadData = false;
            return;
        }
        Map<String, Object> params = brief.ToMap();
        if(brief.id < 0) {
            params.remove("id");
        }

        params.put("stepData", data.ToMap());
        params.put("date", date);
        params.put("devId", devInfo.devId);
        params.put("devBT", devInfo.devBT);
        NetDeviceState.sendUpdateStep(params, OnUpdateStep, extras);
    }
    /**
     * extras carries the id so OnGetAction can clear the pending mark.
     */
    public void SendGetAction(final long id, final Map<String, Object> extras) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", id);
        NetDeviceState.sendGetAction(params, OnGetAction, extras);
    }
    /**
     * Action uploads send the record itself with no brief. The local record is identified later by
     * the dataId in extras, and an empty date removes it instead.
     */
    public void SendUpdateAction(UserActionData data, final String date, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }
        if(date == null || "".equals(date)) {
            mActionDataLocal.remove(data.dataId);
            mIsUploadData = false;
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("actionData", data.ToMap());
        params.put("date", date);
        params.put("devId", devInfo.devId);
        params.put("devBT", devInfo.devBT);
        NetDeviceState.sendUpdateAction(params, OnUpdateAction, extras);
    }
    /**
     * Device action uploads send the record's own map plus device id and address. No extras are
     * passed; OnUpdateHandRingAction matches the record by actionDate instead.
     */
    public void SendUpdateHandringAction(HandringActionData data) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }

        Map<String, Object> params = data.ToMap();
        params.put("devId", devInfo.devId);
        params.put("devBT", devInfo.devBT);
        NetDeviceState.sendHandleHandRingAction(params, OnUpdateHandRingAction, null);
    }
    /**
     * The tip type is passed through as is; the answer only reaches listeners.
     */
    public void SendGetSleepTip(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        NetDeviceState.sendGetSleepTip(params, OnGetSleepTip, null);
    }
    public void SendGetHandringSportFree(final long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("dataId", id);
        NetDeviceState.sendGetHandRingFreeData(params, OnGetHandringSportFree, null);
    }
    public void SendGetHandringSportFreeBrief(final ArrayList<Long> ids, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", ids);
        params.put("devId", devInfo.devId);
        NetDeviceState.sendGetHandRingFreeBrief(params, OnGetHandringSportFreeBrief, extras);
    }
    /**
     * Free-sport upload. The brief built by UploadStateData carries only the start offset, and a
     * negative brief id is removed from the parameters.
     */
    public void SendUpdateHandringSportFree(HandringSportFreeData data, HandringSportFreeDataBrief brief, final String date, final Map<String, Object> extras) {
        UserDeviceInfo devInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
        if(devInfo == null) {
            return;
        }

        if(date == null || "".equals(date)) {
            mHandringSportFreeDataLocal.remove(brief.dataId);
            mIsUploadData = false;
            return;
        }
        Map<String, Object> params = brief.ToMap();
        if(brief.id < 0) {
            params.remove("id");
        }

        params.put("handringSportFreeDatas", data.ToMap());
        params.put("isEnd", data.isEnd);
        params.put("date", date);
        params.put("devId", devInfo.devId);
        params.put("devBT", devInfo.devBT);
        NetDeviceState.sendUpdateHandRingFree(params, OnUpdateHandringSportFree, extras);
    }

    /**
     * Stores a fetched record in the cache and reports its id. A record without a dataId counts as
     * a failure. The cache is saved on every answer, success or not.
     */
    private final BaseNet.NetCallBack OnGetTemperature = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONObject json = new JSONObject(bodyOut.bizContent);
                    TemperatureData data = new TemperatureData(json);
                    if(data.dataId != -1) {
                        mTemperatureData.put(data.dataId, data);
                        dataId = data.dataId;
                    } else {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetTemperature error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            saveTemperatureData();
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetTemperatureRet(code, msg, dataId);
            }
        }
    };
    /**
     * Clears the pending marks for every requested id first, whatever the outcome, so a failed
     * fetch can be asked for again. code is set to -1 when no valid brief came back.
     */
    private final BaseNet.NetCallBack OnGetTemperatureBrief = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            Map<Long, Boolean> ids = new HashMap<>();

            String msg = "";
            ArrayList<Long> id = CollectionUtil.getOrNull(extras, "ids", ArrayList.class);
            if(id == null) {
                id = new ArrayList<>();
            }
            for(long dataId : id) {
                mTemperatureRequest.remove(dataId);
            }
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONArray json = new JSONArray(bodyOut.bizContent);
                    int length = json.length();
                    for(int i = 0; i < length; ++i) {
                        JSONObject j = json.optJSONObject(i);
                        if (j != null) {
                            TemperatureDataBrief d = new TemperatureDataBrief(j);
                            if (d.id != -1) {
                                ids.put(d.id, true);
                                mTemperatureDataBrief.put(d.id, d);
                            }
                        }
                    }
                    if (ids.isEmpty()) {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetTemperatureBrief error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            saveTemperatureDataBrief();
            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetTemperatureBriefRet(code, msg, ids);
            }
        }
    };
    /**
     * On success, removes the uploaded local brief and its data using briefId from extras, caches
     * the server copies, and refreshes the timeline from todayAllData when present. mIsUploadData
     * is cleared, and the chain continues only when code is 0.
     */
    private final BaseNet.NetCallBack OnUpdateTemperature = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONObject information = new JSONObject(bodyOut.bizContent);
                    JSONObject dataObjI = information.optJSONObject("temperatures");
                    JSONObject briefObjI = information.optJSONObject("temperatureBrief");
                    // The local entries are removed only when both objects are present in the
                    // response.
                    if (dataObjI != null && briefObjI != null) {
                        Long briefId = CollectionUtil.getOrNull(extras, "briefId", Long.class);
                        if (briefId != null) {
                            TemperatureDataBrief remove = mTemperatureDataBriefLocal.remove(briefId);
                            if (remove != null) {
                                mTemperatureDataLocal.remove(remove.dataId);
                            }
                            saveTemperatureDataLocal();
                            saveTemperatureDataBriefLocal();
                        }

                        TemperatureData data = new TemperatureData(dataObjI);
                        TemperatureDataBrief brief = new TemperatureDataBrief(briefObjI);
                        // A returned record or brief without a valid id turns the call into a
                        // failure, which stops the upload chain.
                        if (data.dataId != -1 && brief.id != -1) {
                            dataId = brief.id;
                            mTemperatureData.put(data.dataId, data);
                            mTemperatureDataBrief.put(brief.id, brief);
                        } else {
                            code = -1;
                        }
                        JSONObject temp = information.optJSONObject("todayAllData");
                        if(temp != null) {
                            AllData allData = new AllData(temp);
                            UpdateAllData(allData);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnUpdateTemperature error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            // Cleared before the chain call, so UploadStateData is not blocked by its own guard.
            mIsUploadData = false;
            if(code == 0) {
                UploadStateData();
            }

            saveTemperatureData();
            saveTemperatureDataBrief();
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.UpdateTemperatureRet(code, msg, dataId);
            }
        }
    };
    /**
     * Same store-and-report flow as OnGetTemperature, for heart-rate records.
     */
    private final BaseNet.NetCallBack OnGetHeartRate = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONObject json = new JSONObject(bodyOut.bizContent);
                    HeartRateData data = new HeartRateData(json);
                    if(data.dataId != -1) {
                        dataId = data.dataId;
                        mHeartRateData.put(data.dataId, data);
                    } else {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetHeartRate error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveHeartRateData();
            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetHeartRateRet(code, msg, dataId);
            }
        }
    };
    /**
     * Clears the pending marks first, then caches every valid brief. An answer with no valid brief
     * counts as a failure.
     */
    private final BaseNet.NetCallBack OnGetHeartRateBrief = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            Map<Long, Boolean> ids = new HashMap<>();

            String msg = "";
            ArrayList<Long> id = CollectionUtil.getOrNull(extras, "ids", ArrayList.class);
            if(id == null) {
                id = new ArrayList<>();
            }
            for(long dataId : id) {
                mHeartRateRequest.remove(dataId);
            }
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONArray json = new JSONArray(bodyOut.bizContent);
                    int length = json.length();
                    for(int i = 0; i < length; ++i) {
                        JSONObject j = json.optJSONObject(i);
                        if (j != null) {
                            HeartRateDataBrief d = new HeartRateDataBrief(j);
                            if (d.id != -1) {
                                ids.put(d.id, true);
                                mHeartRateDataBrief.put(d.id, d);
                            }
                        }
                    }
                    if (ids.isEmpty()) {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetHeartRate error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveHeartRateDataBrief();
            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetHeartRateBriefRet(code, msg, ids);
            }
        }
    };
    /**
     * Same flow as OnUpdateTemperature. The uploaded local pair is removed by briefId only when
     * both "heartRate" and "heartRateBrief" are in the response.
     */
    private final BaseNet.NetCallBack OnUpdateHeartRate = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONObject information = new JSONObject(bodyOut.bizContent);
                    JSONObject dataObjI = information.optJSONObject("heartRate");
                    JSONObject briefObjI = information.optJSONObject("heartRateBrief");
                    if (dataObjI != null && briefObjI != null) {
                        Long briefId = CollectionUtil.getOrNull(extras, "briefId", Long.class);
                        if (briefId != null) {
                            HeartRateDataBrief remove = mHeartRateDataBriefLocal.remove(briefId);
                            if (remove != null) {
                                mHeartRateDataLocal.remove(remove.dataId);
                            }
                            SaveHeartRateDataLocal();
                            SaveHeartRateDataBriefLocal();
                        }

                        HeartRateData data = new HeartRateData(dataObjI);
                        HeartRateDataBrief brief = new HeartRateDataBrief(briefObjI);
                        if (data.dataId != -1 && brief.id != -1) {
                            dataId = brief.id;
                            mHeartRateData.put(data.dataId, data);
                            mHeartRateDataBrief.put(brief.id, brief);
                        } else {
                            code = -1;
                        }
                        JSONObject temp = information.optJSONObject("todayAllData");
                        if(temp != null) {
                            AllData allData = new AllData(temp);
                            UpdateAllData(allData);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnUpdateHeartRate error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            // The chain moves on to the next local record only after a successful answer.
            mIsUploadData = false;
            if(code == 0) {
                UploadStateData();
            }
            SaveHeartRateData();
            SaveHeartRateDataBrief();
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.UpdateHeartRateRet(code, msg, dataId);
            }
        }
    };
    /**
     * Same store-and-report flow as the other detail fetches, for sleep records.
     */
    private final BaseNet.NetCallBack OnGetSleep = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONObject json = new JSONObject(bodyOut.bizContent);
                    SleepData data = new SleepData(json);
                    if(data.dataId != -1) {
                        dataId = data.dataId;
                        mSleepData.put(data.dataId, data);
                    } else {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetSleep error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveSleepData();
            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetSleepRet(code, msg, dataId);
            }
        }
    };
    /**
     * Brief answers for sleep; the pending marks are cleared before parsing.
     */
    private final BaseNet.NetCallBack OnGetSleepBrief = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            Map<Long, Boolean> ids = new HashMap<>();
            String msg = "";

            ArrayList<Long> id = CollectionUtil.getOrNull(extras, "ids", ArrayList.class);
            if(id == null) {
                id = new ArrayList<>();
            }
            for(long dataId : id) {
                mSleepDataBriefRequest.remove(dataId);
            }
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONArray json = new JSONArray(bodyOut.bizContent);
                    int length = json.length();
                    for(int i = 0; i < length; ++i) {
                        JSONObject j = json.optJSONObject(i);
                        if (j != null) {
                            SleepDataBrief d = new SleepDataBrief(j);
                            if (d.id != -1) {
                                ids.put(d.id, true);
                                mSleepDataBrief.put(d.id, d);
                            }
                        }
                    }
                    if (ids.isEmpty()) {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetSleepBrief error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveSleepDataBrief();
            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetSleepBriefRet(code, msg, ids);
            }
        }
    };
    /**
     * Unlike the step and heart-rate callbacks, the local entries are removed as soon as the
     * server answers 0, before the body is parsed.
     */
    private final BaseNet.NetCallBack OnUpdateSleep = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                Long briefId = CollectionUtil.getOrNull(extras, "briefId", Long.class);
                if (briefId != null) {
                    SleepDataBrief remove = mSleepDataBriefLocal.remove(briefId);
                    if (remove != null) {
                        mSleepDataLocal.remove(remove.dataId);
                    }
                    SaveSleepDataLocal();
                    SaveSleepDataBriefLocal();
                }

                try {
                    JSONObject information = new JSONObject(bodyOut.bizContent);
                    JSONObject dataObjI = information.optJSONObject("sleep");
                    JSONObject briefObjI = information.optJSONObject("sleepBrief");
                    if (dataObjI != null && briefObjI != null) {
                        SleepDataBrief brief = new SleepDataBrief(briefObjI);
                        SleepData data = new SleepData(dataObjI);
                        if (data.dataId != -1 && brief.id != -1) {
                            dataId = brief.id;
                            mSleepDataBrief.put(brief.id, brief);
                            mSleepData.put(data.dataId, data);
                        } else {
                            code = -1;
                        }
                        JSONObject temp = information.optJSONObject("todayAllData");
                        if(temp != null) {
                            AllData allData = new AllData(temp);
                            UpdateAllData(allData);
                        }
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnUpdateSleep error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            mIsUploadData = false;
            if(code == 0) {
                UploadStateData();
            }
            SaveSleepData();
            SaveSleepDataBrief();
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.UpdateSleepRet(code, msg, dataId);
            }
        }
    };
    /**
     * Same store-and-report flow, for step records.
     */
    private final BaseNet.NetCallBack OnGetStep = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONObject json = new JSONObject(bodyOut.bizContent);
                    StepData data = new StepData(json);
                    if(data.dataId != -1) {
                        dataId = data.dataId;
                        mStepData.put(data.dataId, data);
                    } else {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetStep error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveStepData();
            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetStepRet(code, msg, dataId);
            }
        }
    };
    /**
     * Brief answers for steps; the pending marks are cleared before parsing.
     */
    private final BaseNet.NetCallBack OnGetStepBrief = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            Map<Long, Boolean> ids = new HashMap<>();
            String msg = "";

            ArrayList<Long> id = CollectionUtil.getOrNull(extras, "ids", ArrayList.class);
            if(id == null) {
                id = new ArrayList<>();
            }
            for(long dataId : id) {
                mStepDataBriefRequest.remove(dataId);
            }
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONArray json = new JSONArray(bodyOut.bizContent);
                    int length = json.length();
                    for(int i = 0; i < length; ++i) {
                        JSONObject j = json.optJSONObject(i);
                        if (j != null) {
                            StepDataBrief d = new StepDataBrief(j);
                            if (d.id != -1) {
                                ids.put(d.id, true);
                                mStepDataBrief.put(d.id, d);
                            }
                        }
                    }
                    if (ids.isEmpty()) {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetStepBrief error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveStepDataBrief();
            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetStepBriefRet(code, msg, ids);
            }
        }
    };
    /**
     * The uploaded local pair is removed by briefId only when both "step" and "stepBrief" are in
     * the response. The server copies and todayAllData are then applied, and the chain continues
     * on success.
     */
    private final BaseNet.NetCallBack OnUpdateStep = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;

                try {
                    JSONObject information = new JSONObject(bodyOut.bizContent);
                    JSONObject dataObjI = information.optJSONObject("step");
                    JSONObject briefObjI = information.optJSONObject("stepBrief");
                    if (dataObjI != null && briefObjI != null) {
                        Long briefId = CollectionUtil.getOrNull(extras, "briefId", Long.class);
                        if (briefId != null) {
                            StepDataBrief remove = mStepDataBriefLocal.remove(briefId);
                            if (remove != null) {
                                mStepDataLocal.remove(remove.dataId);
                            }
                            SaveStepDataLocal();
                            SaveStepDataBriefLocal();
                        }

                        StepDataBrief brief = new StepDataBrief(briefObjI);
                        StepData data = new StepData(dataObjI);
                        if (data.dataId != -1 && brief.id != -1) {
                            dataId = brief.id;
                            mStepDataBrief.put(brief.id, brief);
                            mStepData.put(data.dataId, data);
                        } else {
                            code = -1;
                        }
                        JSONObject temp = information.optJSONObject("todayAllData");
                        if(temp != null) {
                            AllData allData = new AllData(temp);
                            UpdateAllData(allData);
                        }
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnUpdateStep error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            mIsUploadData = false;
            if(code == 0) {
                UploadStateData();
            }
            SaveStepData();
            SaveStepDataBrief();
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.UpdateStepRet(code, msg, dataId);
            }
        }
    };
    /**
     * The pending mark is cleared first, using the id from extras.
     */
    private final BaseNet.NetCallBack OnGetAction = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;

            Long id = CollectionUtil.getOrNull(extras, "id", Long.class);
            if(id != null) {
                mActionDataRequest.remove(id);
            }
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONObject json = new JSONObject(bodyOut.bizContent);
                    UserActionData data = new UserActionData(json);
                    if(data.dataId != -1) {
                        dataId = data.dataId;
                        mActionData.put(data.dataId, data);
                    } else {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetAction error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveActionData();
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetActionRet(code, msg, dataId);
            }
        }
    };
    /**
     * The local record is removed only when the server returns an action with a valid dataId.
     */
    private final BaseNet.NetCallBack OnUpdateAction = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONObject information = new JSONObject(bodyOut.bizContent);
                    JSONObject dataObjI = information.optJSONObject("action");
                    if(dataObjI != null) {
                        UserActionData data = new UserActionData(dataObjI);
                        if(data.dataId != -1) {
                            Long dataId2 = CollectionUtil.getOrNull(extras, "dataId", Long.class);
                            if (dataId2 != null) {
                                mActionDataLocal.remove(dataId2);
                                SaveActionDataLocal();
                            }

                            dataId = data.dataId;
                            mActionData.put(data.dataId, data);
                        } else {
                            code = -1;
                        }
                        JSONObject temp = information.optJSONObject("todayAllData");
                        if(temp != null) {
                            AllData allData = new AllData(temp);
                            UpdateAllData(allData);
                        }
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnUpdateAction error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            mIsUploadData = false;
            if(code == 0) {
                UploadStateData();
            }
            SaveActionData();
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.UpdateActionRet(code, msg, dataId);
            }
        }
    };
    /**
     * Removes the pending device action for the returned actionDate. When the response also holds
     * "datas" and "sleepBrief", they are stored as a new local sleep brief and record. The
     * UploadStateData call that follows then sends them through the sleep step of the chain.
     */
    private final BaseNet.NetCallBack OnUpdateHandRingAction = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            // code starts as the server's code, so a non-zero answer skips the chain without any
            // parsing.
            int code = bodyOut.code;
            String msg = bodyOut.msg;
            if (bodyOut.code == 0) {
                try {
                    JSONObject json = new JSONObject(bodyOut.bizContent);
                    JSONObject nJson = json.optJSONObject("handRingAction");
                    if (nJson != null) {
                        HandringActionData data = new HandringActionData(nJson);
                        // 有数据移除
                        if (mHandringActionData.containsKey(data.actionDate)) {
                            mHandringActionData.remove(data.actionDate);
                            SaveHandringActionDataLocal();
                        }
                    }
                    nJson = json.optJSONObject("datas");
                    JSONObject sleepJ = json.optJSONObject("sleepBrief");
                    if (nJson != null && sleepJ != null) {
                        SleepDataBrief sleepDataBrief = new SleepDataBrief(sleepJ);
                        SleepData sleepData = new SleepData(json);
                        long tempId = mSleepDataBriefLocal.isEmpty() ? -2 : (mSleepDataBriefLocal.keySet().iterator().next() - 1);
                        mSleepDataBriefLocal.put(tempId, sleepDataBrief);

                        tempId = mSleepDataLocal.isEmpty() ? -2 : (mSleepDataLocal.keySet().iterator().next() - 1);
                        // The brief is linked to its record through dataId before both are saved.
                        sleepDataBrief.dataId = tempId;
                        mSleepDataLocal.put(tempId, sleepData);

                        SaveSleepDataLocal();
                        SaveSleepDataBriefLocal();
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnUpdateAction error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            mIsUploadData = false;
            if (code == 0) {
                UploadStateData();
            }
        }
    };
    // 获取睡眠建议
    private final BaseNet.NetCallBack OnGetSleepTip = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String tip = "";
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                try {
                    JSONObject json = new JSONObject(bodyOut.bizContent);
                    SleepTipData data = new SleepTipData(json);
                    tip = data.tip;
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetAction error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                }
            }
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetSleepTipRet(tip);
            }
        }
    };
    /**
     * Same store-and-report flow, for free-sport records.
     */
    private final BaseNet.NetCallBack OnGetHandringSportFree = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONObject json = new JSONObject(bodyOut.bizContent);
                    HandringSportFreeData data = new HandringSportFreeData(json);
                    if(data.dataId != -1) {
                        dataId = data.dataId;
                        mHandringSportFreeData.put(data.dataId, data);
                    } else {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetHandringSportFree error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveHandringSportFreeData();
            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetHandringSportFreeRet(code, msg, dataId);
            }
        }
    };
    /**
     * Brief answers for free sport; the pending marks are cleared before parsing.
     */
    private final BaseNet.NetCallBack OnGetHandringSportFreeBrief = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            Map<Long, Boolean> ids = new HashMap<>();
            String msg = "";

            ArrayList<Long> id = CollectionUtil.getOrNull(extras, "ids", ArrayList.class);
            if(id == null) {
                id = new ArrayList<>();
            }
            for(long dataId : id) {
                mHandringSportFreeDataBriefRequest.remove(dataId);
            }
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;
                try {
                    JSONArray json = new JSONArray(bodyOut.bizContent);
                    int length = json.length();
                    for(int i = 0; i < length; ++i) {
                        JSONObject j = json.optJSONObject(i);
                        if (j != null) {
                            HandringSportFreeDataBrief d = new HandringSportFreeDataBrief(j);
                            if (d.id != -1) {
                                ids.put(d.id, true);
                                mHandringSportFreeDataBrief.put(d.id, d);
                            }
                        }
                    }
                    if (ids.isEmpty()) {
                        code = -1;
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnGetHandringSportFreeBrief error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            SaveHandringSportFreeDataBrief();
            // 回调监听
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.GetHandringSportFreeBriefRet(code, msg, ids);
            }
        }
    };
    /**
     * Removes the uploaded session using the key passed as dataId in extras, which is its start
     * time in seconds.
     */
    private final BaseNet.NetCallBack OnUpdateHandringSportFree = new BaseNet.NetCallBack() {
        @Override
        public void back(@NonNull BaseNet.BodyOut bodyOut, Map<String, Object> extras) {
            int code = -1;
            String msg = "";
            long dataId = -1;
            if(bodyOut.code == 0) {
                code = bodyOut.code;
                msg = bodyOut.msg;

                try {
                    JSONObject information = new JSONObject(bodyOut.bizContent);
                    JSONObject dataObjI = information.optJSONObject("data");
                    JSONObject briefObjI = information.optJSONObject("dataBrief");
                    if (dataObjI != null && briefObjI != null) {
                        Long dataId2 = CollectionUtil.getOrNull(extras, "dataId", Long.class);
                        if (dataId2 != null) {
                            mHandringSportFreeDataLocal.remove(dataId2);
                            SaveHandringSportFreeDataLocal();
                        }

                        HandringSportFreeDataBrief brief = new HandringSportFreeDataBrief(briefObjI);
                        HandringSportFreeData data = new HandringSportFreeData(dataObjI);
                        if (data.dataId != -1 && brief.id != -1) {
                            dataId = brief.id;
                            mHandringSportFreeDataBrief.put(brief.id, brief);
                            mHandringSportFreeData.put(data.dataId, data);
                        } else {
                            code = -1;
                        }
                        JSONObject temp = information.optJSONObject("todayAllData");
                        if(temp != null) {
                            AllData allData = new AllData(temp);
                            UpdateAllData(allData);
                        }
                    }
                } catch (JSONException e) {
                    code = -1;
                    LogUtil.d(TAG, String.format("Parse OnUpdateHandringSportFree error:%s\n%s", bodyOut.bizContent, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            // Cleared before the chain call. A failure leaves the session in the local map for a
            // later upload.
            mIsUploadData = false;
            if(code == 0) {
                UploadStateData();
            }
            SaveHandringSportFreeData();
            SaveHandringSportFreeDataBrief();
            for(Listener listener : new HashMap<>(mListeners).values()) {
                listener.UpdateHandringSportFreeRet(code, msg, dataId);
            }
        }
    };
    //----------------------------------蓝牙接口-----------------------------------------
    private final BlueToothBase.Listener mBlueToothListener = new BlueToothBase.Listener() {
        @Override
        public void OnDisconnect() {
            // 同步数据
            if(mIsSyncSportData) {
                OnSyncDataEnd.OnListen(new HashMap<String, Object>());
            }

        }
    };
}
