/*
 * Holds the totals of one sport session, including the heart-rate average, the maximum and six
 * level fields, and converts them between JSON and a map. Both constructors start from the same
 * defaults, and the JSON constructor then lays each key that is present over them. toMap writes
 * every field back under the same key names, leaving out id and dataId while they are -1.
 */
package app.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SportSummary extends BaseModel implements Serializable {

    /**
     * -1 means no id yet, and toMap then omits the key.
     */
    public long id;
    public long dataId;
    /**
     * Defaults to 1, not 0, and stays 1 when the JSON lacks the key.
     */
    public int verify;
    public int time;
    public int timeLen;
    public int burning;
    public int stepNum;
    public int walkLen;
    public int aveHeartRate;
    public int maxHeartRate;
    public int aveSpeed;
    public int heartRateLevel1;
    public int heartRateLevel2;
    public int heartRateLevel3;
    public int heartRateLevel4;
    public int heartRateLevel5;
    public int heartRateLevel6;

    public SportSummary() {
        id = -1;
        dataId = -1;
        verify = 1;
        time = 0;
        timeLen = 0;
        burning = 0;
        stepNum = 0;
        walkLen = 0;
        aveHeartRate = 0;
        maxHeartRate = 0;
        aveSpeed = 0;
        heartRateLevel1 = 0;
        heartRateLevel2 = 0;
        heartRateLevel3 = 0;
        heartRateLevel4 = 0;
        heartRateLevel5 = 0;
        heartRateLevel6 = 0;
    }

    /**
     * The defaults are repeated here instead of being shared with the no-arg constructor, so a
     * change to one set must be matched in the other.
     */
    public SportSummary(JSONObject json) {
        id = -1;
        dataId = -1;
        verify = 1;
        time = 0;
        timeLen = 0;
        burning = 0;
        stepNum = 0;
        walkLen = 0;
        aveHeartRate = 0;
        maxHeartRate = 0;
        aveSpeed = 0;
        heartRateLevel1 = 0;
        heartRateLevel2 = 0;
        heartRateLevel3 = 0;
        heartRateLevel4 = 0;
        heartRateLevel5 = 0;
        heartRateLevel6 = 0;

        // A null json returns the plain defaults, the same as the no-arg constructor.
        if (json == null) {
            return;
        }
        // Each field keeps its default when its key is missing or its value cannot be read as a
        // number.
        id = json.optLong("id", id);
        dataId = json.optLong("dataId", dataId);
        verify = json.optInt("verify", verify);
        time = json.optInt("time", time);
        timeLen = json.optInt("timeLen", timeLen);
        burning = json.optInt("burning", burning);
        stepNum = json.optInt("stepNum", stepNum);
        walkLen = json.optInt("walkLen", walkLen);
        aveHeartRate = json.optInt("aveHeartRate", aveHeartRate);
        maxHeartRate = json.optInt("maxHeartRate", maxHeartRate);
        aveSpeed = json.optInt("aveSpeed", aveSpeed);
        heartRateLevel1 = json.optInt("heartRateLevel1", heartRateLevel1);
        heartRateLevel2 = json.optInt("heartRateLevel2", heartRateLevel2);
        heartRateLevel3 = json.optInt("heartRateLevel3", heartRateLevel3);
        heartRateLevel4 = json.optInt("heartRateLevel4", heartRateLevel4);
        heartRateLevel5 = json.optInt("heartRateLevel5", heartRateLevel5);
        heartRateLevel6 = json.optInt("heartRateLevel6", heartRateLevel6);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dict = new HashMap<>();

        // id and dataId appear only when known; the other fifteen fields are always written.
        if (id != -1) {
            dict.put("id", id);
        }
        if (dataId != -1) {
            dict.put("dataId", dataId);
        }
        dict.put("verify", verify);
        dict.put("time", time);
        dict.put("timeLen", timeLen);
        dict.put("burning", burning);
        dict.put("stepNum", stepNum);
        dict.put("walkLen", walkLen);
        dict.put("aveHeartRate", aveHeartRate);
        dict.put("maxHeartRate", maxHeartRate);
        dict.put("aveSpeed", aveSpeed);
        dict.put("heartRateLevel1", heartRateLevel1);
        dict.put("heartRateLevel2", heartRateLevel2);
        dict.put("heartRateLevel3", heartRateLevel3);
        dict.put("heartRateLevel4", heartRateLevel4);
        dict.put("heartRateLevel5", heartRateLevel5);
        dict.put("heartRateLevel6", heartRateLevel6);

        return dict;
    }
}
