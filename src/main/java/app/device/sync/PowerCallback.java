/*
 * Handles battery reports. It stores the level in the bound ring's DeviceInfo, schedules a
 * PowerDelayTask 2 s later while loginInProgress is clear, and passes the new level to every
 * LoginListener. Reports arriving with no bound device are ignored.
 */
package app.device.sync;

import app.bluetooth.CallbackRouter;
import app.device.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class PowerCallback extends CallbackRouter.Listener {
    public final DeviceLoginManager manager;

    public PowerCallback(DeviceLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(Map<String, Object> data) {
        DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
        DeviceInfo device = ServiceLocator.getInstance(DeviceController.class).getFitnessRingDevice();
        if (device == null || device.unBind) return;
        device.power = (int) data.get("power");
        // Each report that arrives while the flag is clear posts its own task, so two reports
        // within 2 s post two tasks.
        if (!DeviceLoginManager.isLoginInProgress(manager)) {
            DeviceLoginManager.getHandler(manager).postDelayed(new PowerDelayTask(this, controller, device), 2000);
        }
        // Iterates over a copy so listeners can unregister during the callback.
        for (DeviceLoginManager.LoginListener listener : new HashMap<>(DeviceLoginManager.getLoginListeners(manager)).values()) {
            listener.onPowerChanged(device.power);
        }
    }
}
