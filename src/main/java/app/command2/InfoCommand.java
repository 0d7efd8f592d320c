/*
 * Builds info queries of command type 0x0b and passes each one, with the caller's listener, to
 * BleService.sendCommand.
 */
package app.command2;

import sdk.app.bluetooth.BleService;
import app.bluetooth.BluetoothBase;
import app.bluetooth.CallbackRouter;

import java.util.HashMap;
import java.util.Map;

public class InfoCommand extends CallbackRouter {
    public static InfoCommand instance;
    public static InfoCommand getInstance(){
        if(instance==null) instance = new InfoCommand(0x0b);
        return  instance;
    }

    public InfoCommand(int type){
        super(type);
    }
    public void query(BluetoothBase.OnValueListener callback){
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = type;
        // The plain query sets no params, so params keep whatever default BluetoothBase.Command
        // gives them.
        command.key = 0x01;
        BleService.getInstance().sendCommand(command,callback);
    }
    public void queryById(int id,BluetoothBase.OnValueListener callback){
        BluetoothBase.Command command = new BluetoothBase.Command();
        command.command = type;
        command.key = 0x03;
        Map<String,Object> params = new HashMap<>();
        // Unlike BindCommand's byte-array id, the id here is stored as a boxed Integer.
        params.put("id",id);
        command.params = params;
        BleService.getInstance().sendCommand(command,callback);
    }

}
