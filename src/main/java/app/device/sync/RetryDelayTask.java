package app.device.sync;

/**
 * 延时
 */
class RetryDelayTask implements Runnable {
    private final RetrySyncCallback callback;

    public RetryDelayTask(RetrySyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Like the timer task, this acts only if no reply has moved the step on. It uses the same
        // budget of three retries.
        if (callback.step == StepDataManager.getSyncStep(callback.manager)) {
            if (StepDataManager.nextRetry(callback.manager) > 2) {
                StepDataManager.incrementSyncStep(callback.manager);
                StepDataManager.setRetryCount(callback.manager, 0);
            }
            callback.manager.retryGetData();
        }
    }
}
