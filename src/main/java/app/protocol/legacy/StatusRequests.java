/*
 * Sends a single basic-status query, handler type 1 and key 1, through JumpRopeService with no
 * parameters; the reply goes straight to the caller's listener.
 */
package app.protocol.legacy;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.JumpRopeService;

public class StatusRequests extends CallbackRouter {

    public static StatusRequests instance;

    public StatusRequests(int type) {
        super(type);
    }

    /**
     * Created on the first call with type 1, which is also the id LegacyRequestRouter registers it
     * under.
     */
    public static StatusRequests getInstance() {
        if (instance == null) {
            instance = new StatusRequests(1);
        }
        return instance;
    }

    public void queryBasic(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 1;
        JumpRopeService.getInstance().sendCommand(cmd, callback);
    }

}
