/*
 * Sends one group 1, key 1 request with no parameters and passes the caller's callback straight
 * through; BTFRMgr registers this singleton for group 1.
 */
package com.ixtetec.bluetooth.fitnessring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.proto.DeviceUpdateProto;

public class BTFRDeviceUpdate extends BTBase {
    private static BTFRDeviceUpdate mInstance = null;
    public static BTFRDeviceUpdate GetInstance()
    {
        if (mInstance == null){
            mInstance = new BTFRDeviceUpdate(DeviceUpdateProto.COMMAND);
        }
        return mInstance;
    }

    public BTFRDeviceUpdate(int group) { super(group);}

    public void SendUpdate(BlueToothBase.Callback callback)
    {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = DeviceUpdateProto.KEYS.UPDATE;

        BlueToothFitnessRing.GetInstance().Request(data, callback);
    }
}
