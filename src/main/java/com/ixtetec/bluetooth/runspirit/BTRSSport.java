/*
 * Sends sport requests under command 5 through the BlueToothRunSprite singleton. Key 1 asks for
 * data with no params, and key 17 switches gait on or off.
 */
package com.ixtetec.bluetooth.runspirit;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.proto.SportProto;

import java.util.HashMap;
import java.util.Map;

public class BTRSSport extends BTBase {

    public BTRSSport(int command) {
        super(command);
    }

    private static BTRSSport mInstance = null;

    public static BTRSSport GetInstance(){
        if (mInstance == null){
            // Command 5 matches the key BTRSMgr.Init uses for this instance.
            mInstance = new BTRSSport(SportProto.COMMAND);
        }

        return mInstance;
    }

    public void SendGetData(BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        btData.key = SportProto.KEYS.GET_DATA;
        BlueToothRunSprite.GetInstance().Request(btData, callback);
    }

    public void SendOpenGait(boolean isOpen, BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        btData.key = SportProto.KEYS.SPORT_GAIT;

        Map<String, Object> params = new HashMap<>();
        // The flag goes out under "Open" as the int 1 or 0, not as a boolean, unlike the sex flag
        // in BTRSSetting.
        params.put("Open", isOpen ? 1:0);
        btData.params = params;

        BlueToothRunSprite.GetInstance().Request(btData, callback);
    }
}
