/*
 * Queries resources under handler type 11 through HandRingService: key 1 lists them and key 3 asks
 * for one by id.
 */
package app.command;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;

import java.util.HashMap;
import java.util.Map;

public class ResourceRequests extends CallbackRouter {

    public static ResourceRequests instance;

    public ResourceRequests(int type) {
        super(type);
    }

    public static ResourceRequests getInstance() {
        if (instance == null) {
            instance = new ResourceRequests(11);
        }
        return instance;
    }

    /**
     * No parameter map is attached; the request consists only of the type and the key.
     */
    public void queryResources(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 1;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * The id is sent as an int, not as bytes like the account ids.
     */
    public void queryResourceById(int id, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 3;
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

}
