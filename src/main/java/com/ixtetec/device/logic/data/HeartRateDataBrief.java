/*
 * Holds one day's heart-rate summary and converts it between JSON and a map. Set reads each key
 * with a fallback value. ToMap writes the fields back, leaving out id and dataId while they hold
 * -1.
 */
package com.ixtetec.device.logic.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeartRateDataBrief extends BaseData implements Serializable {

    /*
        *      "dataId": -100(主键, 有就填, 没有不填),
  	    *      "staticRate": 88(平均心率)
  	    *      "maxRate": 88(最大心率)
  	    *      "date": "2016-06-05(日期, yyyy-MM-dd 格式)"
    * */
    public int staticRate = 0;
    public int maxRate = 0;
    public long id = -1;
    public long dataId = -1;
    public String date = "";

    public HeartRateDataBrief() {

    }

    public HeartRateDataBrief(JSONObject obj) {
        Set(obj);
    }

    /**
     * Null input leaves every field unchanged, whether it was called from the JSON constructor or
     * on an existing object.
     */
    public void Set(JSONObject obj) {
        if (obj == null) {
            return;
        }

        // Missing rate keys become -1 here rather than the field default of 0, so a summary read
        // from incomplete JSON differs from a freshly built one.
        staticRate = obj.optInt("staticRate", -1);
        maxRate = obj.optInt("maxRate", -1);
        id = obj.optLong("id", -1);
        dataId = obj.optLong("dataId", -1);
        date = obj.optString("date", "");
    }

    public String ToJsonString() {
        return new JSONObject(ToMap()).toString();
    }

    public Map<String, Object> ToMap() {
        Map<String, Object> res = new HashMap<String, Object>();

        // -1 marks an unset key, so the key is omitted instead of being written as -1.
        if (dataId != -1) {
            res.put("dataId", dataId);
        }
        if (id != -1) {
            res.put("id", id);
        }
        res.put("staticRate", staticRate);
        res.put("maxRate", maxRate);
        res.put("date", date);

        return res;
    }
}
