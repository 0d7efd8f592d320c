/*
 * Holds a bound device's identity, firmware and resource-pack details and its alias, filled from
 * JSON by Set and written back as a flat map by ToMap. The two static fields are shared by every
 * instance rather than stored per device.
 */
package com.ixtetec.device.logic.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserDeviceInfo extends BaseData implements Serializable {



    // 固件版本更新提示
    public static boolean isUpdate = false;
    public static long updated_at = 0;

    public int devType = 0;
    public int devId = 0;
    public int power = 0;  // 电池电量
    public int resVersion = -1; // 资源包版本
    public int resId = -1;      // 资源包ID
    public String devName = "";
    public String devNo = "";
    public String devBT = "";
    public String mfName = "";
    public String swRev = "";
    public String swId = "";
    public String moduleNum = "";
    public String sn = "";
    public String alias = "";// 自定义别名
    public boolean unBind = false;

    /**
     * There is no no-argument constructor; a null object leaves every field at its default.
     */
    public UserDeviceInfo(JSONObject jo) {
        Set(jo);
    }

    /**
     * Missing keys keep the current value, so Set can apply partial updates. The exception is
     * unBind, which becomes false when its key is absent.
     */
    public void Set(JSONObject jo) {
        if (jo == null)
            return;
        devType = jo.optInt("devType", devType);
        devId = jo.optInt("devId", devId);
        devName = jo.optString("devName", devName);
        devNo = jo.optString("devNo", devNo);
        devBT = jo.optString("devBT", devBT);
        unBind = jo.optBoolean("unBind");
        mfName = jo.optString("mfName", mfName);
        swRev = jo.optString("swRev", swRev);
        moduleNum = jo.optString("moduleNum", moduleNum);
        sn = jo.optString("sn", sn);
        swId = jo.optString("swId", swId);
        resVersion = jo.optInt("resVersion", resVersion);
        resId = jo.optInt("resId", resId);
        alias = jo.optString("alias", alias);
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("devType", devType);
        map.put("devId", devId);
        map.put("devName", devName);
        map.put("devNo", devNo);
        map.put("devBT", devBT);
        map.put("unBind", unBind);
        map.put("mfName", mfName);
        map.put("swRev", swRev);
        map.put("moduleNum", moduleNum);
        map.put("sn", sn);
        map.put("swId", swId);
        map.put("resVersion", resVersion);
        map.put("resId", resId);
        map.put("alias", alias);
        return map;
    }
}
