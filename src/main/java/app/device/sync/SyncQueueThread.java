/*
 * Background consumer for device sync messages. It polls the manager's message queue under the
 * queue's lock, sends each message to a merge method chosen by queueDataType, and lets those
 * methods fill local lists of action days, action logs and free-sport records. When the queue is
 * empty it works off the pending lists one unit per loop, posting each unit to the main handler,
 * and then acts on the end-of-sync and app-data flags. A thread waiting on an empty queue wakes
 * only when the producer side notifies the queue object.
 */
package app.device.sync;

import app.util.DateUtils;
import app.device.model.ActionDay;
import app.device.model.ActionLog;
import app.device.model.HealthData;
import app.device.model.SportRecordList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncQueueThread extends Thread {
    public final DeviceDataManager manager;

    public SyncQueueThread(DeviceDataManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Filled by mergeActionData; days and logs are paired by position, so the nth day is
        // merged with the nth log.
        List<ActionDay> actionDayList = new ArrayList<>();
        List<ActionLog> actionLogList = new ArrayList<>();
        // Filled by mergeHandringSportFreeData and keyed by date.
        Map<Long, SportRecordList> handringSportFreeDataList = new HashMap<>();
        // Both flags are acted on only after all paired action data and free-sport records have
        // been drained.
        boolean isSyncDataEnd = false;
        boolean isActionDataFinish = false;
        while (true) {
            Map<String, Object> entry;
            // The lock covers only the poll and the wait; dispatch runs outside it, so producers
            // are not blocked during merges.
            synchronized (DeviceDataManager.getMessageQueue(manager)) {
                // 从消息队列获取数据
                entry = DeviceDataManager.getMessageQueue(manager).poll();
                // 若无数据则等待
                if (entry == null && !isSyncDataEnd && !isActionDataFinish && (actionDayList.isEmpty() || actionLogList.isEmpty()) && handringSportFreeDataList.isEmpty()) {
                    // Waits when no message arrived and no flag is set, unless a day/log pair or a
                    // free-sport record is pending. An interrupt restores the flag and ends the thread.
                    try { DeviceDataManager.getMessageQueue(manager).wait(); } catch (InterruptedException ex) { this.interrupt(); return; }
                    // After waking, the loop polls again.
                    continue;
                }
            }
            if (entry != null) {
                final String dataCallback = (String) entry.get("queueDataType");
                // Both flags are unboxed, so each message must carry them as Booleans.
                final boolean isSync = (boolean) entry.get("isSyncSportData");
                final boolean isUserSync = (boolean) entry.get("isUserSyncSportData");
                // Messages without a type are skipped.
                if (dataCallback == null) {
                    continue;
                }
                // 根据数据类型分发
                switch (dataCallback) {
                    case "SyncDataEnd": // 同步数据结束
                        isSyncDataEnd = true;
                        break;
                    case "TemperatureDataRet": // 体温数据
                        manager.mergeTemperatureData(entry, isSync, isUserSync);
                        break;
                    case "ActionDataRet": // 动作数据
                        manager.mergeActionData(entry, isSync, isUserSync, actionDayList, actionLogList);
                        break;
                    case "SleepSettingRet": // 睡眠设置回包
                        manager.onReservedDataAcknowledged(entry, isSync, isUserSync);
                        break;
                    case "SleepDataRet": // 睡眠数据
                        manager.onReservedDataReceived(entry, isSync, isUserSync);
                        break;
                    case "HeartRateDataRet": // 心率数据
                        manager.mergeHeartRateData(entry, isSync, isUserSync);
                        break;
                    case "SportDataRet": // 运动数据
                        // 来自APP的数据
                        if (entry.get("fromApp") != null) {
                            // Only app-sourced sport data raises the flush flag; the source is
                            // passed to the merge as 0 for app data and 1 otherwise.
                            isActionDataFinish = true;
                            manager.mergeSportData(entry, 0, isSync, isUserSync);
                        } else {
                            manager.mergeSportData(entry, 1, isSync, isUserSync);
                        }
                        break;
                    case "SportFreeRet": // 自由运动回包
                        manager.mergeHandringSportFreeData(entry, isSync, isUserSync, handringSportFreeDataList);
                        break;
                }
            } else if (!actionDayList.isEmpty() && !actionLogList.isEmpty()) {
                // 合并轨迹数据当日详情
                final ActionDay actionDay = actionDayList.remove(0);
                final ActionLog actionLog = actionLogList.remove(0);
                final String date = actionDay.date;
                // actionDate is in seconds; multiplied by 1000 it gives the millisecond key used
                // for daily data.
                final long dateMillis = actionLog.actionDate;
                // The merge runs on the main handler and touches the manager's maps there, while
                // this thread keeps consuming messages.
                DeviceDataManager.getMainHandler(manager).post(() -> {
                    HealthData healthData = manager.findDailyData(dateMillis * 1000);
                    if (healthData == null) {
                        healthData = new HealthData();
                        healthData.dataDate = dateMillis * 1000;
                    }
                    ActionDay serverDay = null;
                    ActionDay replaceDay = null;
                    // actionData links the daily record: 0 or above points into server action
                    // data, below -1 into local data, and -1 means none.
                    if (healthData.actionData >= 0) {
                        serverDay = DeviceDataManager.getActionData(manager).get(healthData.actionData);
                    } else if (healthData.actionData < -1) {
                        replaceDay = DeviceDataManager.getActionDataLocal(manager).get(healthData.actionData);
                    }
                    // Without a linked local day, it falls back to a local day with the same date
                    // string.
                    if (replaceDay == null) {
                        for (ActionDay actionDay1 : DeviceDataManager.getActionDataLocal(manager).values()) {
                            if (actionDay1.date.equals(date)) {
                                replaceDay = actionDay1;
                                break;
                            }
                        }
                    }
                    // New local keys count down from -2: with no local days the key is -2;
                    // otherwise it is the last key in keySet order minus 1, e.g. -4 gives -5.
                    if (replaceDay == null) {
                        int size = DeviceDataManager.getActionDataLocal(manager).size();
                        Long key = -2L;
                        if (!DeviceDataManager.getActionDataLocal(manager).isEmpty()) {
                            Long[] list = DeviceDataManager.getActionDataLocal(manager).keySet().toArray(new Long[size]);
                            key = list[size - 1] - 1;
                        }
                        // The daily record is linked to the new key only if it had no action data.
                        if (healthData.actionData == -1L) healthData.actionData = key;
                        actionDay.dataId = key;
                        actionDay.date = date;
                        DeviceDataManager.getActionDataLocal(manager).put(key, actionDay);
                    } else {
                        List<ActionDay.ActionEntry> entries = replaceDay.getEntries();
                        entries.addAll(actionDay.getEntries());
                    }
                    // A matching server day also gets the new entries appended.
                    if (serverDay != null) {
                        List<ActionDay.ActionEntry> entries = serverDay.getEntries();
                        entries.addAll(actionDay.getEntries());
                    }
                    ActionLog actionLog1;
                    // Logs are keyed in seconds; an existing log gets the items appended,
                    // otherwise a new log is stored.
                    if (DeviceDataManager.getHandringActionData(manager).containsKey(dateMillis)) {
                        actionLog1 = DeviceDataManager.getHandringActionData(manager).get(dateMillis);
                    } else {
                        actionLog1 = new ActionLog();
                        actionLog1.actionDate = dateMillis;
                        DeviceDataManager.getHandringActionData(manager).put(actionLog1.actionDate, actionLog1);
                    }
                    List<ActionLog.ActionLogItem> items = actionLog1.getItems();
                    items.addAll(actionLog.getItems());
                    DateUtils.formatDate("yyyy-MM-dd", DateUtils.getCurrentTime());
                    actionLog1.isAutoSync = 0;
                    // 本地数据保存
                    manager.saveActionDataLocal();
                    manager.saveHandringActionData();
                    // The daily record is added after both saves, whether it was found or newly
                    // created.
                    manager.addDailyData(healthData);
                });
            } else if (!handringSportFreeDataList.isEmpty()) {
                // 合并自由运动详情
                final Long[] keys = handringSportFreeDataList.keySet().toArray(new Long[0]);
                final Long key = keys[0];
                final SportRecordList list = handringSportFreeDataList.remove(key);
                DeviceDataManager.getMainHandler(manager).post(new SyncMergeTask(this, list));
            } else if (isSyncDataEnd) {
                // 同步结束后的数据处理
                isSyncDataEnd = false;
                DeviceDataManager.getMainHandler(manager).post(new SyncEndTask(this));
            } else if (isActionDataFinish) {
                isActionDataFinish = false;
                DeviceDataManager.getMainHandler(manager).post(new SyncFlushTask(this));
            }
            // The 10 ms pause throttles the loop; an interrupt here also restores the flag and
            // ends the thread.
            try { Thread.sleep(10); } catch (InterruptedException ex) { this.interrupt(); return; }
        }
    }
}
