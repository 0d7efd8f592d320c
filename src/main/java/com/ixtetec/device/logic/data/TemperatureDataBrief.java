/*
 * Holds a temperature summary of maximum, minimum and last value and the last sample's time
 * offset, plus local and cloud ids, mapped to and from the JSON keys max, min, last and lastTime.
 */
package com.ixtetec.device.logic.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TemperatureDataBrief extends BaseData implements Serializable {

    public long id = -1;                   // 数据ID
    public int verify = 1;                 // 是否校验
    public float maxTemperature = 0;
    public float minTemperature = 0;
    public float lastTemperature = 0;
    public int lastTimeOffset = 0;
    public long dataId;             // 云端的数据id
    public String date = "";        // 日期

    public TemperatureDataBrief() {
    }

    public TemperatureDataBrief(JSONObject jo) {
        Set(jo);
    }

    /**
     * Unlike the field defaults of 0, any key missing here becomes -1, except verify, which falls
     * back to 1. Temperatures are read as floating-point values and id and dataId as longs; the
     * other values are read as ints.
     */
    public void Set(JSONObject jo){
        if(jo == null)
            return;
        id = jo.optLong("id", -1);
        verify = jo.optInt("verify",1);
        maxTemperature = (float) jo.optDouble("max",-1);
        minTemperature = (float) jo.optDouble("min",-1);
        lastTemperature = (float) jo.optDouble("last",-1);
        lastTimeOffset = jo.optInt("lastTime",-1);
        dataId = jo.optLong("dataId",-1);
    }

    @Override
    public String ToJsonString() {
        return new JSONObject(ToMap()).toString();
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        if(dataId != -1){
            map.put("dataId", dataId);
        }
        if (id != -1) {
            map.put("id", id);
        }
        map.put("verify", verify);
        map.put("max", maxTemperature);
        map.put("min", minTemperature);
        map.put("last", lastTemperature);
        map.put("lastTime", lastTimeOffset);
        map.put("date", date);
        return map;
    }
}
