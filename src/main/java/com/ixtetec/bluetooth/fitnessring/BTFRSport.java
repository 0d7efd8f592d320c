/*
 * Requests sport data as group 5, key 1 with no parameters and forwards the caller's callback.
 * BTFRMgr registers this singleton for group 5, so incoming packets for that group reach its
 * Receive.
 */
package com.ixtetec.bluetooth.fitnessring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.proto.SportProto;

public class BTFRSport extends BTBase{
    private static BTFRSport mInstance = null;
    public static BTFRSport GetInstance()
    {
        if(mInstance == null)
        {
            mInstance = new BTFRSport(SportProto.COMMAND);
        }
        return mInstance;
    }

    public BTFRSport(int group) { super(group); }

    public void SendGetData(BlueToothBase.Callback callback)
    {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SportProto.KEYS.GET_DATA;

        BlueToothFitnessRing.GetInstance().Request(data, callback);
    }
}
