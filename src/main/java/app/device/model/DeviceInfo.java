/*
 * Device record that merges JSON into its fields and writes them back under the same keys.
 * readJson uses each field's current value as its fallback, so calling it again with a partial
 * object updates only the keys present. toMap mirrors readJson key for key, so its output read
 * back through readJson restores the same values.
 */
package app.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceInfo extends BaseModel implements Serializable {
    /**
     * Static, so a single flag is shared by every instance.
     */
    public static boolean updated = false;

    /**
     * These start at 0, while resVersion and resId start at -1; they keep those values until a key
     * supplies one.
     */
    public int devType = 0, devId = 0;
    public int power = 0;
    public int resVersion = -1;//资源版本
    public int resId = -1; //资源id

    public String devName = "";
    public String devNo = "";
    public String devBT = "";
    public String mfName = "";
    public String swRev = "";
    public String swId = "";
    public String moduleNum = "";
    public String sn = "";
    public String alias = "";

    public boolean unBind = false;

    public DeviceInfo(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    public void readJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        devType = jsonObject.optInt("devType", devType);
        devId = jsonObject.optInt("devId", devId);
        devName = jsonObject.optString("devName", devName);
        devNo = jsonObject.optString("devNo", devNo);
        devBT = jsonObject.optString("devBT", devBT);

        // Unlike the other keys, no fallback is given, so an absent "unBind" resets the flag to
        // false instead of keeping it.
        unBind = jsonObject.optBoolean("unBind");

        mfName = jsonObject.optString("mfName", mfName);
        swRev = jsonObject.optString("swRev", swRev);
        moduleNum = jsonObject.optString("moduleNum", moduleNum);
        sn = jsonObject.optString("sn", sn);
        swId = jsonObject.optString("swId", swId);
        resVersion = jsonObject.optInt("resVersion", resVersion);
        resId = jsonObject.optInt("resId", resId);

        alias = jsonObject.optString("alias", alias);
    }

    @Override
    public Map<String, Object> toMap() {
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
