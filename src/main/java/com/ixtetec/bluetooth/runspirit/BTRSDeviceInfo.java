/*
 * Sends device-info queries under command 11 through the BlueToothRunSprite singleton. Each method
 * fills a fresh BlueToothData with this instance's command and a key, and the reply code reaches
 * the given callback.
 */
package com.ixtetec.bluetooth.runspirit;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;

import java.util.HashMap;
import java.util.Map;

public class BTRSDeviceInfo extends BTBase{

    public BTRSDeviceInfo(int command) {
        super(command);
    }

    private static BTRSDeviceInfo mInstance = null;

    public static BTRSDeviceInfo GetInstance(){
        if (mInstance == null){
            mInstance = new BTRSDeviceInfo(DeviceInfoProto.COMMAND);
        }

        return mInstance;
    }

    public void SendGetPower(BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        // Key 1 is sent with no params map.
        btData.key = DeviceInfoProto.KEYS.GET_POWER;
        BlueToothRunSprite.GetInstance().Request(btData, callback);
    }

    public void SendGetDeviceInfo(int type, BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        btData.key = DeviceInfoProto.KEYS.GET_DEVICE_INFO;

        Map<String, Object> params = new HashMap<>();
        // Unlike BTRSBind, the "id" entry here is the int type, not a byte array.
        params.put("id", type);
        btData.params = params;

        BlueToothRunSprite.GetInstance().Request(btData, callback);
    }
}
