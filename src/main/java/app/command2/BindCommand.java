/*
 * Sends bind and unbind requests of command type 0x03 through the shared BleService; the one
 * lazily created instance keeps a bindPending flag so that only one bind request is outstanding at
 * a time.
 */
package app.command2;

import sdk.app.bluetooth.BleService;
import app.bluetooth.BluetoothBase;
import app.bluetooth.CallbackRouter;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class BindCommand extends CallbackRouter {
    public static BindCommand instance;
    public static BindCommand getInstance(){
        if(instance==null) instance = new BindCommand(0x03);
        return  instance;
    }
    public boolean bindPending = false;
    public boolean ready = false;
    public BindCommand(int type){
        super(type);
    }
    public void sendBind(String id , final BluetoothBase.OnValueListener callback){
        Logger.debug(logTag,"SendBind: "+id);
        // A call made while a bind is pending returns at once, so its callback is never invoked.
        if(bindPending) return;
        bindPending = true;
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = type;
        command.key = 0x01;
        Map<String,Object> params = new HashMap<>();
        // The id is sent as the bytes from String.getBytes, that is, in the platform default
        // charset.
        params.put("id",id.getBytes());
        command.params = params;
        BleService.getInstance().sendCommand(command,new BluetoothBase.OnValueListener() {
            @Override
            public void onValue(int val) {
                // The flag is cleared only when the reply reaches this wrapper, and that happens
                // before the caller's callback runs.
                bindPending = false;
                if(callback!=null) callback.onValue(val);
            }
        });
    }


    public void unbind( final BluetoothBase.OnValueListener callback){
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = type;
        // Unbind has no pending guard and passes the caller's callback straight through.
        command.key = 0x05;
        BleService.getInstance().sendCommand(command,callback);
    }
}
