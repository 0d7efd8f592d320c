/*
 * Carries a max, min and last reading together with the time of the last one. Values are loaded
 * from JSON and written back as a map in which the two ids are optional.
 */
package app.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsRecord extends BaseModel implements Serializable {

    public long id = -1;
    public int verify = 1;
    public float max = 0;
    public float min = 0;
    public float last = 0;
    public int lastTime = 0;
    public long dataId;
    public String date = "";

    public StatisticsRecord(JSONObject object) {
        readJson(object);
    }

    public StatisticsRecord() {

    }

    /**
     * Missing readings come in as -1, not the 0 that the field initializers give, and date is
     * never read here, so it keeps its empty default.
     */
    public void readJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.id = json.optLong("id", -1);
        this.verify = json.optInt("verify", 1);
        this.max = (float) json.optDouble("max", -1);
        this.min = (float) json.optDouble("min", -1);
        this.last = (float) json.optDouble("last", -1);
        this.lastTime = json.optInt("lastTime", -1);
        this.dataId = json.optLong("dataId", -1);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Each id is left out when it equals -1, which is what readJson sets for an absent key; a
        // no-arg instance starts with dataId 0, so that value is written unless it is set.
        if (dataId != -1) {
            map.put("dataId", dataId);
        }
        if (id != -1) {
            map.put("id", id);
        }
        map.put("verify", verify);
        map.put("max", max);
        map.put("min", min);
        map.put("last", last);
        map.put("lastTime", lastTime);
        map.put("date", date);
        return map;
    }
}
