/*
 * Holds one record of health values and three lists of longs, converted between server JSON and a
 * map. The constructor reads the scalar fields, turns dataDate from seconds into milliseconds and
 * parses each list from its key; toMap reverses the date conversion. A parse error is logged and
 * leaves whatever fields were already set.
 */
package app.device.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class HealthData extends BaseModel {
    /**
     * -1 means not yet stored on the server; toMap then omits "id".
     */
    public long id = -1; //云上记录的

    public long stepData = -1;
    public ArrayList<Long> stepAttitudeData = new ArrayList<>();
    public ArrayList<Long> handringSportFreeData = new ArrayList<>();
    public ArrayList<Long> handringSportOutData = new ArrayList<>();

    public long actionData = -1;
    /**
     * Held in milliseconds, while the JSON carries seconds.
     */
    public long dataDate = -1; //毫秒

    public long sleepData = -1;
    public long heartData = -1;
    public long temperature = -1;

    public HealthData() {
    }

    public HealthData(JSONObject jsonObject) {
        if (jsonObject == null) return;
        try {
            id = jsonObject.optLong("id", -1);

            sleepData = jsonObject.optLong("sleepData", -1);
            stepData = jsonObject.optLong("stepData", -1);
            heartData = jsonObject.optLong("heartData", -1);
            temperature = jsonObject.optLong("temperature", -1);
            actionData = jsonObject.optLong("actionData", -1);

            // Seconds to milliseconds, e.g. 86400 becomes 86400000; when the key is absent the
            // result is 0, not -1. The l suffix keeps the multiply in long.
            dataDate = jsonObject.optLong("dataDate", 0) * 1000l;

            // optString gives an array's text if the key holds a real array and "[]" when absent;
            // text that is not an array throws and jumps to the catch, so the later lists stay
            // empty.
            JSONArray stepAttitudeDataJson = new JSONArray(jsonObject.optString("stepAttitudeData", "[]"));
            stepAttitudeData.clear();
            int length = stepAttitudeDataJson.length();
            for (int i = 0; i < length; i++) {
                // Null elements are skipped instead of stored as 0, so the list can be shorter
                // than the JSON array.
                if (!stepAttitudeDataJson.get(i).equals(JSONObject.NULL))
                    stepAttitudeData.add(stepAttitudeDataJson.optLong(i));
            }

            JSONArray handringSportFreeDataJson = new JSONArray(jsonObject.optString("handringSportFreeData", "[]"));
            handringSportFreeData.clear();
            length = handringSportFreeDataJson.length();
            for (int i = 0; i < length; i++) {
                if (!handringSportFreeDataJson.get(i).equals(JSONObject.NULL))
                    handringSportFreeData.add(handringSportFreeDataJson.optLong(i));
            }

            JSONArray handringSportOutDataJson = new JSONArray(jsonObject.optString("handringSportOutData", "[]"));
            handringSportOutData.clear();
            length = handringSportOutDataJson.length();
            for (int i = 0; i < length; i++) {
                if (!handringSportOutDataJson.get(i).equals(JSONObject.NULL))
                    handringSportOutData.add(handringSportOutDataJson.optLong(i));
            }
        } catch (JSONException e) {
            Logger.debug(tag, String.format("Parse %s error:%s\n%s"
                    , HealthData.class.getSimpleName(), jsonObject.toString(), e.getLocalizedMessage()));
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("sleepData", sleepData);
        map.put("stepData", stepData);
        map.put("heartData", heartData);
        map.put("temperature", temperature);

        // The lists go into the map as list objects, not as JSON text.
        map.put("stepAttitudeData", stepAttitudeData);
        map.put("handringSportFreeData", handringSportFreeData);
        map.put("handringSportOutData", handringSportOutData);
        map.put("actionData", actionData);

        // Back to seconds; integer division drops any remainder, e.g. 1500 ms becomes 1.
        map.put("dataDate", dataDate / 1000);

        if (id != -1) map.put("id", this.id);
        return map;
    }
}
