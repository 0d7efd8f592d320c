/*
 * Five-second check after a device-info query. If syncStep still equals the queried step, it
 * re-queries; nextRetry returns 0, 1 and 2 on the first three timeouts, and on the fourth (3 > 2)
 * it moves to the next step with the count reset.
 */
package app.device.sync;

/**
 * 计时
 */
class RetryTimerTask implements Runnable {
    private final RetrySyncCallback callback;

    public RetryTimerTask(RetrySyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.step == StepDataManager.getSyncStep(callback.manager)) {
            if (StepDataManager.nextRetry(callback.manager) > 2) {
                StepDataManager.incrementSyncStep(callback.manager);
                StepDataManager.setRetryCount(callback.manager, 0);
            }
            callback.manager.retryGetData();
        }
    }
}
