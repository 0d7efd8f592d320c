/*
 * Runs on the main handler after the queue thread has seen SyncDataEnd. If today's record has
 * action data, no sleep data and no action log, it adds an empty log for today. It then runs the
 * pending sync work, turns off the controller's work mode and tells every sport data listener that
 * syncing has finished.
 */
package app.device.sync;

import app.util.DateUtils;
import app.util.Logger;
import app.device.model.ActionLog;
import app.device.model.HealthData;

import java.util.HashMap;

public class SyncEndTask implements Runnable {


    public final SyncQueueThread thread;

    public SyncEndTask(SyncQueueThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // 同步数据结束
        Logger.debug(DeviceDataManager.getLogTag(), "syncDataEnd");

        // Formatting and then parsing the date cuts the current time to the start of today, in
        // milliseconds.
        long date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatDate("yyyy-MM-dd", DateUtils.getCurrentTime()));
        // 今日有动作数据、无睡眠数据且尚无记录时，补一条今日记录
        HealthData healthData = thread.manager.findDailyData(date);
        // Action logs are keyed in seconds, hence date / 1000.
        if (healthData != null && healthData.actionData != -1 && healthData.sleepData == -1 && !DeviceDataManager.getHandringActionData(thread.manager).containsKey(date / 1000))
        {
            ActionLog actionLog = new ActionLog();
            actionLog.actionDate = date / 1000;
            actionLog.isAutoSync = 0;
            DeviceDataManager.getHandringActionData(thread.manager).put(actionLog.actionDate, actionLog);
        }


        // 执行挂起操作
        DeviceDataManager.runPendingSync(thread.manager);
        ServiceLocator.getInstance(DeviceController.class).setWorkMode(false);
        // 通知监听者同步结束
        for (DeviceDataManager.SportDataListener listener: new HashMap<>(DeviceDataManager.getListeners(thread.manager)).values()) {
            listener.onSyncFinished();
        }
    }
}
