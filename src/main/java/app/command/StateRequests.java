/*
 * Sends a single state query, handler type 1 and key 1, through HandRingService with no
 * parameters. The reply goes straight to the caller's listener, and the singleton is created on
 * the first getInstance call.
 */
package app.command;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;

public class StateRequests extends CallbackRouter {

    public static StateRequests instance;

    public StateRequests(int type) {
        super(type);
    }

    public static StateRequests getInstance() {
        if (instance == null) {
            instance = new StateRequests(1);
        }
        return instance;
    }

    public void queryState(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 1;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

}
