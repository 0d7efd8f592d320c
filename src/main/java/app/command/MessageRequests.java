/*
 * Sends one kind of message command, key 8 under handler type 4, through HandRingService.
 */
package app.command;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;

import java.util.HashMap;
import java.util.Map;

public class MessageRequests extends CallbackRouter {

    public static MessageRequests instance;

    public MessageRequests(int type) {
        super(type);
    }

    public static MessageRequests getInstance() {
        if (instance == null) {
            instance = new MessageRequests(4);
        }
        return instance;
    }

    /**
     * Length is taken from the caller rather than worked out from content, so the caller must keep
     * the two consistent. Content goes into the map as a String, unlike the byte arrays used for
     * account ids.
     */
    public void sendMessage(int length, int messageType, String content, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 8;
        Map<String, Object> params = new HashMap<>();
        params.put("Type", messageType);
        params.put("Length", length);
        params.put("Content", content);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

}
