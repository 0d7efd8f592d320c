/*
 * Handles a battery-level event. It stores the reported power on the bound shoe device and
 * schedules a PowerNotifyTask two seconds later unless the sync flag is already set. It then
 * forwards the level to each listener through onSyncStatus.
 */
package app.device.sync;

import app.bluetooth.CallbackRouter;
import app.device.model.DeviceInfo;
import app.device.sync.StepDataManager.StepDataListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 电量更新
 */
class PowerDataHandler extends CallbackRouter.Listener {
    final StepDataManager manager;

    public PowerDataHandler(StepDataManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(Map<String, Object> data) {
        DeviceController dc = ServiceLocator.getInstance(DeviceController.class);
        DeviceInfo shoeDevice = dc.getShoeDevice();
        // With no shoe device, or one marked unbound, the event is dropped before anything
        // changes.
        if (shoeDevice == null || shoeDevice.unBind) {
            return;
        }
        shoeDevice.power = (Integer) data.get("power");
        if (!StepDataManager.isSyncFlag(manager)) {
            StepDataManager.getMainHandler(manager).postDelayed(new PowerNotifyTask(this, dc, shoeDevice), 2000);
        }
        Map<String, StepDataListener> callbacks = new HashMap<>(StepDataManager.getListeners(manager));
        for (StepDataListener listener : callbacks.values()) {
            listener.onSyncStatus(shoeDevice.power);
        }
    }
}
