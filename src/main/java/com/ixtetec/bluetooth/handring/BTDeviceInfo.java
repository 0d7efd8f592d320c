/*
 * Asks the handring for its power (key 1) and for device information of a type the caller picks
 * (key 3), both under command 11. Replies come back through the callback handed to
 * BlueToothHandring's Request.
 */
package com.ixtetec.bluetooth.handring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;

import java.util.HashMap;
import java.util.Map;

public class BTDeviceInfo extends BTBase{

    //静态单例
    private static BTDeviceInfo mInstance = null;

    public static BTDeviceInfo GetInstance() {
        if (mInstance == null) {
            mInstance = new BTDeviceInfo(DeviceInfoProto.COMMAND);
        }
        return mInstance;
    }

    public BTDeviceInfo(int command){
        super(command);
    }

    public void SendGetPower(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = DeviceInfoProto.KEYS.GET_POWER;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendGetDeviceInfo(int type, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = DeviceInfoProto.KEYS.GET_DEVICE_INFO;
        Map<String,Object> params = new HashMap<>();
        // The type is sent as a boxed Integer under "id", unlike BTBind, which sends byte arrays
        // under that name.
        params.put("id", type);
        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }
    
}
