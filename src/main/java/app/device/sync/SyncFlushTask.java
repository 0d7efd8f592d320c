/*
 * Posted once app-sourced sport data has been handled; runs the manager's pending sync work on the
 * main thread.
 */
package app.device.sync;

public class SyncFlushTask implements Runnable {
    public final SyncQueueThread thread;

    public SyncFlushTask(SyncQueueThread thread) {
        this.thread = thread;
    }
    @Override
    public void run() {
        // 执行挂起操作
        DeviceDataManager.runPendingSync(thread.manager);
    }
}
