/*
 * Builds account commands (bind, login, unbind, check and code verification) for handler type 3
 * and sends each one through the shared HandRingService, which passes the reply to the caller's
 * listener. Bind and login each have a pending flag. The flag is set before sending and cleared
 * inside the reply listener, so a second call made while one is outstanding returns without
 * sending. The other requests have no such guard.
 */
package app.command;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AccountRequests extends CallbackRouter {

    /**
     * Created on the first getInstance call with type 3, which is also the id RequestRouter
     * registers it under.
     */
    public static AccountRequests instance;
    /**
     * Each flag is true from the moment its request is sent until its reply listener runs, and
     * only that listener clears it.
     */
    public boolean binding = false, loggingIn = false;

    public AccountRequests(int type) {
        super(type);
    }

    public static AccountRequests getInstance() {
        if (instance == null) instance = new AccountRequests(3);
        return instance;
    }

    /**
     * A call ignored by the guard is still logged, and its callback is never invoked. The id is
     * sent as the bytes from String.getBytes, which uses the platform default charset.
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
        HandRingService.getInstance().sendCommand(cmd, value -> {
            // The flag is cleared before the reply is forwarded, so a listener that starts a new
            // bind from inside its callback is not rejected.
            binding = false;
            if (callback != null) callback.onValue(value);
        });
    }

    public void sendLogin(String id, OnValueListener callback) {
        Logger.debug(logTag, "SendLogin: " + id);
        // Ignore repeated requests while a login is still pending
        if (loggingIn) return;
        loggingIn = true;
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 3;
        Map<String, Object> params = new HashMap<>();
        params.put("id", id.getBytes());
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, value -> {
            loggingIn = false;
            if (callback != null) callback.onValue(value);
        });
    }

    /**
     * Unbind, check and verifyCode have no pending guard and hand the caller's listener to the
     * service unchanged.
     */
    public void sendUnbind(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 5;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void sendCheck(String id, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 8;
        Map<String, Object> params = new HashMap<>();
        params.put("id", id.getBytes());
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void verifyCode(String code, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 10;
        Map<String, Object> params = new HashMap<>();
        params.put("code", code.getBytes());
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

}
