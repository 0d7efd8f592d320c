/*
 * Builds two group 11 queries for the fitness ring, key 1 with no parameters and key 3 carrying an
 * info type, and sends them asynchronously with the caller's callback. The shared instance comes
 * from a lazily created singleton, which BTFRMgr registers for group 11.
 */
package com.ixtetec.bluetooth.fitnessring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;

import java.util.HashMap;
import java.util.Map;

public class BTFRDeviceInfo extends BTBase{
    //单例
    private static BTFRDeviceInfo mInstance = null;
    public static BTFRDeviceInfo GetInstance()
    {
        if(mInstance == null)
        {
            mInstance = new BTFRDeviceInfo(DeviceInfoProto.COMMAND);
        }
        return mInstance;
    }

    public BTFRDeviceInfo(int group) { super(group);}

    public void SendGetPower(BlueToothBase.Callback callback)
    {
        //组织发送数据
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = DeviceInfoProto.KEYS.GET_POWER;

        //异步发送
        BlueToothFitnessRing.GetInstance().Request(data, callback);
    }

    public void SendGetDeviceInfo(int infoType, BlueToothBase.Callback callback)
    {
        //组织发送数据
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = DeviceInfoProto.KEYS.GET_DEVICE_INFO;

        //组织参数
        Map<String ,Object> map = new HashMap<>();
        //传参数，发送哪部分特性，信息查询
        map.put("id", infoType);
        data.params = map;

        //异步发送
        BlueToothFitnessRing.GetInstance().Request(data,callback);
    }
}
