/*
 * Outcome of sending one device-info query: status 0 schedules RetryTimerTask after five seconds,
 * and any other status schedules RetryDelayTask after one second.
 */
package app.device.sync;

import app.bluetooth.BluetoothBase.OnValueListener;

class RetrySyncCallback implements OnValueListener {
    final StepDataManager manager;

    /**
     * The step that was queried, compared later with syncStep to see whether a reply already
     * advanced it.
     */
    final int step;

    public RetrySyncCallback(StepDataManager manager, int step) {
        this.manager = manager;
        this.step = step;
    }

    @Override
    public void onValue(int status) {
        if (status == 0) {
            StepDataManager.getMainHandler(manager).postDelayed(new RetryTimerTask(this), 5 * 1000);
        } else {
            StepDataManager.getMainHandler(manager).postDelayed(new RetryDelayTask(this), 1 * 1000);
        }
    }
}
