/*
 * Holds three integer display options, read from a JSON object with each one defaulting to 1 when
 * its key is missing, and written back as a map under the same three keys.
 */
package app.device.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DisplaySettings extends BaseModel {

    public int color;
    public int timeStyle;
    public int stepStyle;

    public DisplaySettings(JSONObject json) {
        readJson(json);
    }

    public DisplaySettings() {
    }

    public void readJson(JSONObject json) {
        // A null object leaves the fields as they are, which is 0 on a new instance rather than
        // the JSON default of 1.
        if (json == null) {
            return;
        }
        color = json.optInt("color", 1);
        timeStyle = json.optInt("timeStyle", 1);
        stepStyle = json.optInt("stepStyle", 1);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("color", color);
        map.put("timeStyle", timeStyle);
        map.put("stepStyle", stepStyle);
        return map;
    }
}
