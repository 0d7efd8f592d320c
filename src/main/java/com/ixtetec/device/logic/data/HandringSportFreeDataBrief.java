/*
 * Holds a flat summary of one free-sport session: ids, verify, start time, duration, burning,
 * steps, walking length, average and maximum heart rate, average speed and six heart-rate level
 * values. The fields are read from a JSON object, with missing keys keeping their defaults, and
 * written back into a map of the same key names. Instances can be passed through Java
 * serialization because the class implements Serializable.
 */
package com.ixtetec.device.logic.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HandringSportFreeDataBrief extends BaseData implements Serializable{
    public HandringSportFreeDataBrief(){}
    /**
     * A null object leaves every default. Each missing key leaves its field unchanged, so a
     * partial object only overrides the keys it contains.
     */
    public HandringSportFreeDataBrief(JSONObject jo){
        if(jo == null){
            return;
        }
        id = jo.optLong("id", id);
        dataId = jo.optLong("dataId", dataId);
        verify = jo.optInt("verify", verify);
        time = jo.optInt("time", time);
        timeLen = jo.optInt("timeLen", timeLen);
        burning = jo.optInt("burning", burning);
        stepNum = jo.optInt("stepNum", stepNum);
        walkLen = jo.optInt("walkLen", walkLen);
        aveHeartRate = jo.optInt("aveHeartRate", aveHeartRate);
        maxHeartRate = jo.optInt("maxHeartRate", maxHeartRate);
        aveSpeed = jo.optInt("aveSpeed", aveSpeed);
        heartRateLevel1 = jo.optInt("heartRateLevel1", heartRateLevel1);
        heartRateLevel2 = jo.optInt("heartRateLevel2", heartRateLevel2);
        heartRateLevel3 = jo.optInt("heartRateLevel3", heartRateLevel3);
        heartRateLevel4 = jo.optInt("heartRateLevel4", heartRateLevel4);
        heartRateLevel5 = jo.optInt("heartRateLevel5", heartRateLevel5);
        heartRateLevel6 = jo.optInt("heartRateLevel6", heartRateLevel6);
    }

    @Override
    public String ToJsonString() {
        return (new JSONObject(ToMap())).toString();
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        // id and dataId of -1 mean unassigned and are omitted. Reading such a map back yields -1
        // again through the defaults.
        if (id!=-1) {
            map.put("id", Long.valueOf(this.id));
        }
        if (dataId!= -1) {
            map.put("dataId", Long.valueOf(this.dataId));
        }
        // All remaining fields are written even when 0, so the output always carries the full set
        // of statistics keys.
        map.put("verify", verify);
        map.put("time", time);
        map.put("timeLen", timeLen);
        map.put("burning", burning);
        map.put("stepNum", stepNum);
        map.put("walkLen", walkLen);
        map.put("aveHeartRate", aveHeartRate);
        map.put("maxHeartRate", maxHeartRate);
        map.put("aveSpeed", aveSpeed);
        map.put("heartRateLevel1", heartRateLevel1);
        map.put("heartRateLevel2", heartRateLevel2);
        map.put("heartRateLevel3", heartRateLevel3);
        map.put("heartRateLevel4", heartRateLevel4);
        map.put("heartRateLevel5", heartRateLevel5);
        map.put("heartRateLevel6", heartRateLevel6);
        return map;
    }

    /**
     * -1 is the unassigned marker tested in ToMap; verify starts at 1 and every statistic at 0.
     */
    public long id = -1;
    public long dataId = -1;
    public int verify = 1;
    public int time = 0;
    public int timeLen = 0;
    public int burning = 0;
    public int stepNum = 0;
    public int walkLen = 0;
    public int aveHeartRate = 0;
    public int maxHeartRate = 0;
    public int aveSpeed = 0;
    public int heartRateLevel1 = 0;
    public int heartRateLevel2 = 0;
    public int heartRateLevel3 = 0;
    public int heartRateLevel4 = 0;
    public int heartRateLevel5 = 0;
    public int heartRateLevel6 = 0;
}
