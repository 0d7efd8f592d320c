/*
 * Merges one free-sport record list into the manager's local map on the main thread, keyed by its
 * date, and saves the map. An existing day takes the incoming isEnd flag and gets each item
 * appended; a new day stores the incoming record object itself.
 */
package app.device.sync;

import app.device.model.SportRecordList;

public class SyncMergeTask implements Runnable {
    public final SportRecordList record;
    public final SyncQueueThread thread;

    public SyncMergeTask(SyncQueueThread thread, SportRecordList record) {
        this.thread = thread;
        this.record = record;
    }

    @Override
    public void run() {
        SportRecordList existing = DeviceDataManager.getHandringSportFreeDataLocal(thread.manager).get(record.date);
        if (existing != null) {
            existing.isEnd = record.isEnd;
            // 合并运动详情
            for (SportRecordList.SportItem sportItem : record.getItems()) {
                existing.addItem(sportItem);
            }
        } else {
            // 本地新数据
            DeviceDataManager.getHandringSportFreeDataLocal(thread.manager).put(record.date, record);
        }
        // 本机保存同步数据
        thread.manager.saveHandringSportFreeDataLocal();
    }
}
