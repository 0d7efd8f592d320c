/*
 * Sends two legacy queries under handler type 11 through JumpRopeService: key 1 with no parameters
 * and key 3 with an integer id.
 */
package app.protocol.legacy;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.JumpRopeService;

import java.util.HashMap;
import java.util.Map;

public class QueryRequests extends CallbackRouter {

    public static QueryRequests instance;

    public QueryRequests(int type) {
        super(type);
    }

    public static QueryRequests getInstance() {
        if (instance == null) {
            instance = new QueryRequests(11);
        }
        return instance;
    }

    /**
     * Attaches no parameter map; only the type and the key are sent.
     */
    public void queryStatus(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 1;
        JumpRopeService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Uses the same key and payload as ResourceRequests.queryResourceById but goes through
     * JumpRopeService.
     */
    public void queryById(int id, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 3;
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        cmd.params = params;
        JumpRopeService.getInstance().sendCommand(cmd, callback);
    }

}
