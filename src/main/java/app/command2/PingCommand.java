/*
 * Sends a ping, command type 0x01 with key 0x01 and no params, through BleService and forwards the
 * caller's listener unchanged.
 */
package app.command2;

import sdk.app.bluetooth.BleService;
import app.bluetooth.BluetoothBase;
import app.bluetooth.CallbackRouter;

public class PingCommand extends CallbackRouter {
    public static PingCommand instance;

    public static PingCommand getInstance(){
        // The single instance is built on first use; CommandDispatcher.init registers it under
        // 0x01.
        if(instance==null) instance = new PingCommand(0x01);
        return  instance;
    }
    public PingCommand(int type){
        super(type);
    }
    public void ping(BluetoothBase.OnValueListener callback){
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = type;
        command.key = 0x01;
        BleService.getInstance().sendCommand(command,callback);
    }
}
