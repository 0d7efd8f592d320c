/*
 * Relays install progress steps to listeners as onSessionChanged. On completion, step 0 means
 * success: the update id is reported to the server and status 5 sent. Any other step goes through
 * resetSession with status 6, the step and the error. Either way the controller's session fields
 * are then cleared.
 */
package app.device.sync;

import app.bluetooth.BluetoothUpdater;

import java.util.HashMap;

public class UpgradeInstallCallback implements BluetoothUpdater.ProgressListener {
    public final UpgradeDownloadCallback callback;

    public UpgradeInstallCallback(UpgradeDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(int step) {
        for (DeviceController.DeviceListener l : new HashMap<>(this.callback.controller.listeners).values()) {
            l.onSessionChanged(step, this.callback.controller.activeDevice);
        }
    }

    @Override
    public void onComplete(int step, int error) {
        if (step == 0) {

            this.callback.controller.requestDeviceById(this.callback.updateInfo);

            for (DeviceController.DeviceListener l : new HashMap<>(this.callback.controller.listeners).values()) {
                l.onStatusChanged(5, 0, 0, this.callback.controller.activeDevice);
            }

        } else {
            this.callback.controller.resetSession(6, step, error);
        }

        this.callback.controller.activeDevice = null;
        this.callback.controller.loginState = 0;
        this.callback.controller.transferTasks.clear();
        this.callback.controller.working = false;
    }
}
