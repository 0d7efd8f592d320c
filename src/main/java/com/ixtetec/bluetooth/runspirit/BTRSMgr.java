/*
 * Maps command numbers to the shared handler instances, so Receive can pass a reply's key and
 * params to the right one. Init must run first to fill the map.
 */
package com.ixtetec.bluetooth.runspirit;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;
import com.ixtetec.bluetooth.proto.DeviceUpdateProto;
import com.ixtetec.bluetooth.proto.SettingProto;
import com.ixtetec.bluetooth.proto.SportProto;

import java.util.HashMap;
import java.util.Map;

public abstract class BTRSMgr {

    private static Map<Integer, BTBase> btMap = new HashMap<>();

    public static void Init(){
        btMap.clear();
        btMap.put(SettingProto.COMMAND, BTRSSetting.GetInstance());
        btMap.put(DeviceUpdateProto.COMMAND, BTRSDeviceUpdate.GetInstance());
        btMap.put(BindProto.COMMAND, BTRSBind.GetInstance());
        btMap.put(SportProto.COMMAND, BTRSSport.GetInstance());
        btMap.put(DeviceInfoProto.COMMAND, BTRSDeviceInfo.GetInstance());
    }

    public static void Receive(int command, int key, Map<String, Object> params){
        try {
            // An unknown command yields null here. The NullPointerException is caught and printed,
            // and the reply is dropped.
            btMap.get(command).Receive(key, params);
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }

    }

}
