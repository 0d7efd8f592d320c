/*
 * Routes incoming packets by command group to the handler registered for that group, passing on
 * the key and params. Init must run before Receive; it clears the table first, so repeated calls
 * leave the same five entries.
 */
package com.ixtetec.bluetooth.fitnessring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;
import com.ixtetec.bluetooth.proto.DeviceUpdateProto;
import com.ixtetec.bluetooth.proto.SettingProto;
import com.ixtetec.bluetooth.proto.SportProto;

import java.util.HashMap;
import java.util.Map;

/**
 * 按命令组分发蓝牙回包；
 */
public abstract class BTFRMgr {

    private static Map<Integer, BTBase> btMap1 = new HashMap<Integer, BTBase>();

    public static void Init()
    {
        btMap1.clear();
        btMap1.put(SettingProto.COMMAND, BTFRSetting.GetInstance());
        btMap1.put(DeviceUpdateProto.COMMAND, BTFRDeviceUpdate.GetInstance());
        btMap1.put(BindProto.COMMAND, BTFRBind.GetInstance());
        btMap1.put(DeviceInfoProto.COMMAND, BTFRDeviceInfo.GetInstance());
        btMap1.put(SportProto.COMMAND, BTFRSport.GetInstance());
    }

    public static void Receive(int group, int key, Map<String, Object> params)
    {
        try
        {
            BTBase bt = btMap1.get(group);
            // An unregistered group gives null here; the resulting exception is caught and
            // printed, and the packet is dropped.
            bt.Receive(key, params);
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

}
