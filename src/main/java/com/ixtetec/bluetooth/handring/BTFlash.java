/*
 * Drives resource exchange with the handring under command 12. It reports a resource's size, crc
 * and offset, returns a state, asks the device to install a resource and lists the installed ones.
 * Keys come from FlashProto.KEYS instead of literals. Each call builds a fresh param map and hands
 * it, with the caller's callback, to BlueToothHandring's Request. No state is kept between calls,
 * so the order of the steps is up to the caller.
 */
package com.ixtetec.bluetooth.handring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.proto.FlashProto;
import com.ixtetec.framework.utils.BitUtil;

import java.util.HashMap;
import java.util.Map;

public class BTFlash extends BTBase{

    //静态单例
    private static BTFlash mInstance = null;

    public static BTFlash GetInstance() {
        if (mInstance == null) {
            mInstance = new BTFlash(FlashProto.COMMAND);
        }
        return mInstance;
    }

    public BTFlash(int command){
        super(command);
    }

    public void SendResInfo(int idx, int resource, int size, int crc, int offset, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = FlashProto.KEYS.APP_RETURN_RES_INFO;

        Map<String, Object> params = new HashMap<String, Object>();
        // idx goes out as "id", resource as "resId" and the offset argument as "reportSize", so
        // the receiving side sees these names, not the parameter names.
        params.put("id", idx);
        params.put("resId", resource);
        params.put("size", size);
        params.put("crc", crc);
        params.put("reportSize", offset);
        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendRetState(int resource, int state, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = FlashProto.KEYS.APP_RETURN_RES_STATE;

        Map<String, Object> params = new HashMap<String, Object>();
        // Here the resource number itself travels under "id".
        params.put("id", resource);
        params.put("state", state);
        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendInstallRes(String devId, int resVersion, int resId, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = FlashProto.KEYS.APP_INSTALL_RES;

        Map<String, Object> params = new HashMap<String, Object>();
        // devId is first passed through BitUtil.hexStringToInt, so the map holds that call's
        // result, not the string.
        params.put("devId", BitUtil.hexStringToInt(devId));
        params.put("resVersion", resVersion);
        params.put("resId", resId);
        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendGetInstalledRes(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = FlashProto.KEYS.APP_INSTALLED_RES;

        BlueToothHandring.GetInstance().Request(data, callback);
    }
    
}
