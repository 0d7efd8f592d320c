/*
 * Delayed step of PowerCallback: it sets loginInProgress, which stops later power reports from
 * scheduling it again, then asks the controller for a device by the stored swId.
 */
package app.device.sync;

import app.device.model.DeviceInfo;

public class PowerDelayTask implements Runnable {
    public final DeviceController deviceController;
    public final DeviceInfo deviceInfo;
    public final PowerCallback powerCallback;

    public PowerDelayTask(PowerCallback powerCallback, DeviceController controller, DeviceInfo deviceInfo) {
        this.powerCallback = powerCallback;
        this.deviceController = controller;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        DeviceLoginManager.setLoginInProgress(powerCallback.manager, true);
        deviceController.requestDeviceByName(deviceInfo.swId);
    }
}
