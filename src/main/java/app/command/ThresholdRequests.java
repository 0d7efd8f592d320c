/*
 * Sends two parameterless commands under handler type 7 through HandRingService; the two differ
 * only in their key.
 */
package app.command;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;

public class ThresholdRequests extends CallbackRouter {

    public static ThresholdRequests instance;

    public ThresholdRequests(int type) {
        super(type);
    }

    public static ThresholdRequests getInstance() {
        if (instance == null) {
            instance = new ThresholdRequests(7);
        }
        return instance;
    }

    /**
     * Key 2 with no params; setThresholdB is the same request with key 3. Neither carries a value,
     * so the key alone tells the two apart.
     */
    public void setThresholdA(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 2;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void setThresholdB(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = 3;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

}
