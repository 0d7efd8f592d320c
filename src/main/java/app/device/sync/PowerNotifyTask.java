/*
 * Delayed step posted by PowerDataHandler: it sets the manager's sync flag, so later power events
 * schedule nothing until setSyncFlag(false) clears it, then requests the device by its swId.
 */
package app.device.sync;

import app.device.model.DeviceInfo;

/**
 * 设置标记并按 swId 请求设备
 */
class PowerNotifyTask implements Runnable {
    private final PowerDataHandler handler;

    private final DeviceController controller;

    private final DeviceInfo info;

    public PowerNotifyTask(PowerDataHandler handler, DeviceController controller, DeviceInfo info) {
        this.handler = handler;
        this.controller = controller;
        this.info = info;
    }

    @Override
    public void run() {
        StepDataManager.setSyncFlagOn(handler.manager, true);
        controller.requestDeviceByName(info.swId);
    }
}
