/*
 * Sends a single update request through the BlueToothRunSprite singleton and passes its result
 * code to the caller's callback. The request is command 1 with key 1 and carries no params.
 */
package com.ixtetec.bluetooth.runspirit;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.proto.DeviceUpdateProto;

public class BTRSDeviceUpdate extends BTBase{
    public BTRSDeviceUpdate(int command) {
        super(command);
    }

    private static BTRSDeviceUpdate mInstance = null;

    public static BTRSDeviceUpdate GetInstance(){
        if (mInstance == null){
            // Command 1 is the key under which BTRSMgr.Init registers this instance.
            mInstance = new BTRSDeviceUpdate(DeviceUpdateProto.COMMAND);
        }

        return mInstance;
    }

    public void SendUpdate(BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        btData.key = DeviceUpdateProto.KEYS.UPDATE;
        BlueToothRunSprite.GetInstance().Request(btData, callback);
    }
}
