/*
 * Holds one heart-rate summary and converts it between JSON and a map, with -1 marking an unknown
 * id or dataId so that toMap can leave those keys out.
 */
package app.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeartRateSummary extends BaseModel implements Serializable {

    public int staticRate;
    public int maxRate;
    public long id;
    public long dataId;
    public String date;

    public HeartRateSummary() {
        staticRate = 0;
        maxRate = 0;
        id = -1;
        dataId = -1;
        date = "";
    }

    public HeartRateSummary(JSONObject dict) {
        staticRate = 0;
        maxRate = 0;
        id = -1;
        dataId = -1;
        date = "";

        readJson(dict);
    }

    public void readJson(JSONObject dict) {
        if (dict == null) {
            return;
        }
        // When these keys are missing the rates become -1, unlike the 0 the constructors start
        // with; a null argument leaves every field unchanged.
        staticRate = dict.optInt("staticRate", -1);
        maxRate = dict.optInt("maxRate", -1);
        id = dict.optLong("id", -1);
        dataId = dict.optLong("dataId", -1);
        date = dict.optString("date", "");
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dict = new HashMap<>();
        // id and dataId are written only when known, while the rates and the date are always
        // written.
        if (dataId != -1) {
            dict.put("dataId", dataId);
        }

        if (id != -1) {
            dict.put("id", id);
        }

        dict.put("staticRate", staticRate);
        dict.put("maxRate", maxRate);
        dict.put("date", date);

        return dict;
    }
}
