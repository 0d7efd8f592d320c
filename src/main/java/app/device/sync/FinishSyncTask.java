/*
 * Runs on the manager's main-looper handler after the sync thread has handed over every record:
 * uploads one pending local record, starts the ping-based finish step, then tells each listener
 * the sync ended.
 */
package app.device.sync;

import app.device.sync.StepDataManager.StepDataListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 完成同步
 */
class FinishSyncTask implements Runnable {
    private final SyncThread thread;

    public FinishSyncTask(SyncThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.manager.flushPending();
        thread.manager.handleStepSync(false);
        // Copied so that a listener removing itself inside onSyncEnd does not disturb the loop.
        Map<String, StepDataListener> callbacks = new HashMap<>(StepDataManager.getListeners(thread.manager));
        for (StepDataListener listener : callbacks.values()) {
            listener.onSyncEnd();
        }
    }
}
