/*
 * Sends the mode command, type 0x05 with key 0x01 and no params, through BleService using a lazily
 * created shared instance.
 */
package app.command2;

import sdk.app.bluetooth.BleService;
import app.bluetooth.BluetoothBase;
import app.bluetooth.CallbackRouter;

public class ModeCommand extends CallbackRouter {
    public static ModeCommand instance;
    public static ModeCommand getInstance(){
        // Created on the first call and reused afterwards; CommandDispatcher.init registers this
        // same instance.
        if(instance==null) instance = new ModeCommand(0x05);
        return  instance;
    }
    public ModeCommand(int type){
        super(type);
    }
    public void send(BluetoothBase.OnValueListener callback){
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = type;
        command.key = 0x01;
        BleService.getInstance().sendCommand(command,callback);
    }
}
