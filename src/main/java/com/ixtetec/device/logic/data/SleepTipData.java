/*
 * Holds one sleep tip, an id and its text. It is read from JSON with -1 and empty-text fallbacks,
 * and ToMap writes both fields back unconditionally.
 */
package com.ixtetec.device.logic.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SleepTipData extends BaseData implements Serializable {

    /*
    *   "id": -100, //id值
    *   "tip": "",
    *
    * */

    public int id = -1;
    public String tip = "";

    public SleepTipData() {

    }

    public SleepTipData(JSONObject obj) {
        Set(obj);
    }

    /**
     * Null input leaves both fields as they are.
     */
    public void Set(JSONObject obj) {
        if (obj == null) {
            return;
        }

        id = obj.optInt("id", -1);
        tip = obj.optString("tip", "");
    }

    public Map<String, Object> ToMap() {
        Map<String, Object> res = new HashMap<String, Object>();
        res.put("id", id);
        res.put("tip", tip);
        return res;
    }
}
