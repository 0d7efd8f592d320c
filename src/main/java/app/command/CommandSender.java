/*
 * Builds device commands and hands each one to the shared HandRingService together with the
 * caller's listener. Every method fills a fresh BluetoothBase.Command with
 * CommandType.TYPE_COMMAND and a fixed key. When the command carries a value, the method also
 * attaches a parameter map before calling sendCommand, and the reply reaches the caller only
 * through that listener.
 */
package app.command;

import app.bluetooth.BluetoothBase;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;
import java.util.HashMap;
import java.util.Map;

public class CommandSender extends CallbackRouter {
    public static CommandSender instance;

    /**
     * Creates the shared sender on the first call, passing 5 to the CallbackRouter constructor;
     * the public constructor still lets other code make separate instances.
     */
    public static CommandSender getInstance() {
        if (instance == null) {
            instance = new CommandSender(5);
        }
        return instance;
    }

    public CommandSender(int executors) {
        super(executors);
    }


    public void requestStatus(BluetoothBase.OnValueListener callback) {
        BluetoothBase.Command requestStatus = new BluetoothBase.Command();
        requestStatus.command = CommandType.TYPE_COMMAND;
        requestStatus.key = 1;
        HandRingService.getInstance().sendCommand(requestStatus, callback);
    }

    public void setSwitchOpen(boolean isOpen, BluetoothBase.OnValueListener callback) {
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = CommandType.TYPE_COMMAND;
        command.key = 9;
        Map<String, Object> params = new HashMap<>();
        // Stores the flag as the integer 1 or 0, not as a Boolean; setSwitchState builds the same
        // map and differs only in using key 13 instead of 9.
        params.put("Open",isOpen?1:0);
        command.params = params;
        HandRingService.getInstance().sendCommand(command, callback);
    }

    public void setSwitchState(boolean isOpen, BluetoothBase.OnValueListener callback) {
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = CommandType.TYPE_COMMAND;
        command.key = 13;
        Map<String, Object> params = new HashMap<>();
        params.put("Open",isOpen?1:0);
        command.params = params;
        HandRingService.getInstance().sendCommand(command, callback);
    }
}
