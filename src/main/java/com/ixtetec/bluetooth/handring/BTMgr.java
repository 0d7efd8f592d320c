/*
 * Routes incoming device replies to the handler registered for their command number, passing the
 * tag and params on to that handler's Receive. Init must run before Receive. Until then, or for an
 * unknown command, get returns null. The resulting NullPointerException, like any thrown inside a
 * handler's Receive, is caught and only printed, and the reply is dropped.
 */
package com.ixtetec.bluetooth.handring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.bluetooth.proto.ControlProto;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;
import com.ixtetec.bluetooth.proto.DeviceUpdateProto;
import com.ixtetec.bluetooth.proto.FlashProto;
import com.ixtetec.bluetooth.proto.RemindProto;
import com.ixtetec.bluetooth.proto.SettingProto;
import com.ixtetec.bluetooth.proto.SportProto;

import java.util.HashMap;
import java.util.Map;

public abstract class BTMgr {

    private static Map<Integer, BTBase> btMap1 = new HashMap<Integer, BTBase>();

    public static void Init() {
        // Clearing first lets Init run again without stale entries; it puts back the same
        // singletons.
        btMap1.clear();
        btMap1.put(SettingProto.COMMAND,BTSetting.GetInstance());
        btMap1.put(DeviceUpdateProto.COMMAND,BTDeviceUpdate.GetInstance());
        btMap1.put(RemindProto.COMMAND,BTRemind.GetInstance());
        btMap1.put(BindProto.COMMAND,BTBind.GetInstance());
        btMap1.put(SportProto.COMMAND,BTSport.GetInstance());
        btMap1.put(ControlProto.COMMAND,BTControl.GetInstance());
        btMap1.put(DeviceInfoProto.COMMAND,BTDeviceInfo.GetInstance());
        btMap1.put(FlashProto.COMMAND,BTFlash.GetInstance());
    }

    public static void Receive(int command,int tag, Map<String,Object> params) {
        try {
            BTBase bt = btMap1.get(command);
            bt.Receive(tag, params);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
