/*
 * Builds the group 3 bind and unbind requests and sends them through the fitness ring connection,
 * which passes its result code to the caller. SendBind allows one bind at a time: mIsBinding is
 * set before the request and cleared in the response callback.
 */
package com.ixtetec.bluetooth.fitnessring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.framework.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定相关会用到的方法；
 */
public class BTFRBind extends BTBase{
    private static BTFRBind mInstance = null;
    public static BTFRBind GetInstance()
    {
        if(mInstance == null)
        {
            mInstance = new BTFRBind(BindProto.COMMAND);
        }
        return mInstance;
    }

    private boolean mIsBinding = false;
    private boolean mIsLogining = false;


    public BTFRBind(int group) { super(group); }

    /**
     * 发送绑定命令，在蓝牙设备上进行绑定；
     * @param userid
     * @param callback
     */
    public void SendBind(String userid, final BlueToothBase.Callback callback)
    {
        LogUtil.d(TAG,"SendBind: "+userid);
        //进行绑定过程，所以再绑定完成几条都被return掉
        if(mIsBinding) return;
        mIsBinding = true;

        //组织蓝牙请求参数
        final BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = BindProto.KEYS.BIND;

        Map<String, Object> map = new HashMap<String, Object>();
        // The user id is sent as its bytes in the platform default charset.
        map.put("id", userid.getBytes());
        data.params = map;

        //请求，结果返回给调用方
        BlueToothFitnessRing.GetInstance().Request(data, new BlueToothBase.Callback() {
            @Override
            public void back(int res) {
                // Cleared before forwarding, so the caller's callback can start another bind.
                mIsBinding = false;//进行完当前这条蓝牙绑定流程后解开锁
                //调用方的请求绑定的回调；
                if(callback != null) callback.back(res);
            }
        });
    }

    public void SendUnbind(BlueToothBase.Callback callback)
    {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = BindProto.KEYS.UNBIND;

        BlueToothFitnessRing.GetInstance().Request(data, callback);
    }
}
