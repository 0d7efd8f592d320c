/*
 * Background consumer of the manager's dataQueue: it blocks on the queue's monitor while there is
 * nothing to do, handles each tagged event by its queueDataType, and builds exercise records in a
 * private map. Whenever the queue is momentarily empty it hands one built record per pass to the
 * main-looper handler as a PutAttitudeTask. Once every record is handed over after an end marker,
 * it posts a FinishSyncTask, so the finish step runs after every merge on that handler.
 */
package app.device.sync;

import app.device.model.ExerciseData;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步线程
 */
public class SyncThread extends Thread {
    final StepDataManager manager;

    public SyncThread(StepDataManager controller) {
        manager = controller;
    }

    @Override
    public void run() {
        boolean syncEnd = false;
        Map<String, Object> data = null;
        Map<Long, ExerciseData> stepAttitudeDataTemp = new HashMap<>();

        while (true) {
            synchronized (StepDataManager.getDataQueue(manager)) {
                data = StepDataManager.getDataQueue(manager).poll();
                // It waits only when there is no item, no pending end marker and no built record;
                // a producer's notifyAll or an interrupt wakes it.
                if (data == null && !syncEnd && stepAttitudeDataTemp.isEmpty()) {
                    try {
                        StepDataManager.getDataQueue(manager).wait();
                    } catch(InterruptedException ie) {
                        interrupt();
                        break;
                    }
                    continue;
                }
            }

            if (data != null) {
                String type = (String) data.get("queueDataType");
                // Every producer in StepDataManager sets these keys, and the unboxing casts depend
                // on that.
                boolean isSyncSportData = (boolean) data.get("isSyncSportData");
                boolean isUserSyncSportData = (boolean) data.get("isUserSyncSportData");
                if (type == null) {
                    continue;
                }
                switch (type) {
                    case "SyncDataEnd":
                        syncEnd = true;
                        break;
                    case "SportDataRet":
                        // 处理运动模式数据
                        ServiceLocator.getInstance(DeviceDataManager.class).mergeSportData(data, 2, isSyncSportData, isUserSyncSportData);
                        break;
                    case "SportGaitRet":
                        manager.parseSportRecords(data, isSyncSportData, isUserSyncSportData, stepAttitudeDataTemp);
                        break;
                    default:
                        break;
                }
            } else {
                if (!stepAttitudeDataTemp.isEmpty()) {
                    ExerciseData attitudeData = stepAttitudeDataTemp.remove(stepAttitudeDataTemp.keySet().iterator().next());
                    StepDataManager.getHandler(manager).post(new PutAttitudeTask(this, attitudeData));
                } else {
                    // Cleared before posting so one end marker yields exactly one FinishSyncTask.
                    syncEnd = false;
                    StepDataManager.getHandler(manager).post(new FinishSyncTask(this));
                }
            }
            try {
                sleep(10);
            } catch(InterruptedException e) {
                interrupt();
                break;
            }
        }
    }
}
