/*
 * Sends two requests under command 7 with no params, key 2 and key 3, named for switching
 * find-handring on and off. The caller's callback goes straight to BlueToothHandring without
 * wrapping, so nothing here stops repeated or overlapping calls.
 */
package com.ixtetec.bluetooth.handring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.proto.ControlProto;

public class BTControl extends BTBase{

    //静态单例
    private static BTControl mInstance = null;

    public static BTControl GetInstance() {
        if (mInstance == null) {
            mInstance = new BTControl(ControlProto.COMMAND);
        }
        return mInstance;
    }

    public BTControl(int command){
        super(command);
    }

    public void SendFindHandringOn(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = ControlProto.KEYS.PHONE_FIND_HANDRING_ON;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendFindHandringOff(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = ControlProto.KEYS.PHONE_FIND_HANDRING_OFF;

        BlueToothHandring.GetInstance().Request(data, callback);
    }
    
}
