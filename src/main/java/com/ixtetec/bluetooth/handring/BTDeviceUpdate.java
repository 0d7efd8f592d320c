/*
 * Issues a single request with no params, key 1 under command 1, named as a device update. BTMgr
 * registers the shared instance under command 1, so replies with that command reach its Receive.
 */
package com.ixtetec.bluetooth.handring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.proto.DeviceUpdateProto;

public class BTDeviceUpdate extends BTBase{

    //静态单例
    private static BTDeviceUpdate mInstance = null;

    public static BTDeviceUpdate GetInstance() {
        if (mInstance == null) {
            mInstance = new BTDeviceUpdate(DeviceUpdateProto.COMMAND);
        }
        return mInstance;
    }

    public BTDeviceUpdate(int command){
        super(command);
    }

    public void SendUpdate(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = DeviceUpdateProto.KEYS.UPDATE;

        BlueToothHandring.GetInstance().Request(data, callback);
    }
    
}
