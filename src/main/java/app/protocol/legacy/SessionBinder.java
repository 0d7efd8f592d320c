/*
 * Sends bind and unbind under handler type 3 through JumpRopeService. Only bind has a pending
 * guard: the binding flag is set before sending and cleared in the reply listener. A bind repeated
 * in between returns silently and never calls its callback.
 */
package app.protocol.legacy;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.JumpRopeService;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class SessionBinder extends CallbackRouter {

    public static SessionBinder instance;
    public boolean binding = false, loggingIn = false;

    public SessionBinder(int type) {
        super(type);
    }

    public static SessionBinder getInstance() {
        if (instance == null) instance = new SessionBinder(3);
        return instance;
    }

    /**
     * The id is sent as String.getBytes in the platform default charset, and the call is logged
     * even when the guard drops it.
     */
    public void sendBind(String id, OnValueListener callback) {
        Logger.debug(logTag, "SendBind: " + id);
        // Ignore repeated requests while a bind is still pending
        if (binding) return;
        binding = true;
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 1;
        Map<String, Object> params = new HashMap<>();
        params.put("id", id.getBytes());
        cmd.params = params;
        JumpRopeService.getInstance().sendCommand(cmd, value -> {
            // The flag is cleared before forwarding, so the caller's listener may start another
            // bind.
            binding = false;
            if (callback != null) callback.onValue(value);
        });
    }

    /**
     * No guard; the listener is passed to the service unchanged.
     */
    public void sendUnbind(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 5;
        JumpRopeService.getInstance().sendCommand(cmd, callback);
    }

}
