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
        // Unlike the timer task, this does not check the step. It uses the same budget of three
        // retries.
        if (StepDataManager.nextRetry(callback.manager) > 2) {
            StepDataManager.incrementSyncStep(callback.manager);
            StepDataManager.setRetryCount(callback.manager, 0);
        }
        callback.manager.retryGetData();
    }
}
