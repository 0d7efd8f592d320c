/*
 * Maps command numbers to the shared handler instances, so Receive can pass a reply's key and
 * params to the right one. Init must run first to fill the map.
 */
package com.ixtetec.bluetooth.runspirit;

import com.ixtetec.bluetooth.BTBase;

import java.util.HashMap;
import java.util.Map;

public abstract class BTRSMgr {

    private static Map<Integer, BTBase> btMap = new HashMap<>();

    public static void Init(){
        btMap.clear();
        btMap.put(2, BTRSSetting.GetInstance());
        btMap.put(1, BTRSDeviceUpdate.GetInstance());
        btMap.put(3, BTRSBind.GetInstance());
        btMap.put(5, BTRSSport.GetInstance());
        btMap.put(11, BTRSDeviceInfo.GetInstance());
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
