/*
 * Holds a daily running summary: time, duration, calories, steps, averages, and five landing-type
 * counters. It is built from JSON and written back as a map. Each key is read and written under
 * the same name. The one difference is that id and dataId are left out of the map while they are
 * still -1.
 */
package app.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DailySummary extends BaseModel implements Serializable {
    /**
     * -1 means unset, and toMap skips both ids in that case.
     */
    public long id = -1;
    public long dataId = -1;
    public int verify = 1;
    public int time = 0;
    public int timeLen = 0; //日锻炼时长
    public int burning = 0; //日卡路里消耗
    public int stepNum = 0; //日跑步步数
    public int aveCadence = 0; //平均步频
    public int aveStride = 0; //平均步幅
    /**
     * The five landingType values are copied one to one under keys of the same names, with no
     * further processing.
     */
    public int landingType0 = 0;
    public int landingType1 = 0;
    public int landingType2 = 0;
    public int landingType3 = 0;
    public int landingType4 = 0;
    public int aveForce = 0; //平均着地力
    public int aveStepTime = 0; //平均脚触地时间
    public int aveStepAngle = 0; //平均步角
    public int aveHandringAngle = 0; //平均甩手角

    public DailySummary() {
    }

    /**
     * Each optInt and optLong call uses the field's own default as the fallback, so a missing key
     * leaves that field unchanged.
     */
    public DailySummary(JSONObject json) {
        if(json == null) {
            return;
        }
        id = json.optLong("id", id);
        dataId = json.optLong("dataId", dataId);
        verify = json.optInt("verify", verify);
        time = json.optInt("time", time);
        timeLen = json.optInt("timeLen", timeLen);
        burning = json.optInt("burning", burning);
        stepNum = json.optInt("stepNum", stepNum);
        aveCadence = json.optInt("aveCadence", aveCadence);
        aveStride = json.optInt("aveStride", aveStride);
        landingType0 = json.optInt("landingType0", landingType0);
        landingType1 = json.optInt("landingType1", landingType1);
        landingType2 = json.optInt("landingType2", landingType2);
        landingType3 = json.optInt("landingType3", landingType3);
        landingType4 = json.optInt("landingType4", landingType4);
        aveForce = json.optInt("aveForce", aveForce);
        aveStepTime = json.optInt("aveStepTime", aveStepTime);
        aveStepAngle = json.optInt("aveStepAngle", aveStepAngle);
        aveHandringAngle = json.optInt("aveHandringAngle", aveHandringAngle);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (id != -1) {
            map.put("id", id);
        }
        if(dataId != -1) {
            map.put("dataId", dataId);
        }
        // The keys match the constructor's keys exactly, so passing this map through JSON into the
        // constructor restores every field. Ids that were -1 come back as -1 because they are
        // missing.
        map.put("verify", verify);
        map.put("time", time);
        map.put("timeLen", timeLen);
        map.put("burning", burning);
        map.put("stepNum", stepNum);
        map.put("aveCadence", aveCadence);
        map.put("aveStride", aveStride);
        map.put("landingType0", landingType0);
        map.put("landingType1", landingType1);
        map.put("landingType2", landingType2);
        map.put("landingType3", landingType3);
        map.put("landingType4", landingType4);
        map.put("aveForce", aveForce);
        map.put("aveStepTime", aveStepTime);
        map.put("aveStepAngle", aveStepAngle);
        map.put("aveHandringAngle", aveHandringAngle);
        return map;
    }
}
