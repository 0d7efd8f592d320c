/*
 * Holds one tip's id and text loaded from JSON; any missing key resets the field to -1 or an empty
 * string, and a null argument leaves the current values as they are.
 */
package app.device.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TipInfo extends BaseModel implements Serializable {
    public int id = -1;
    public String tip = "";

    public TipInfo() {
    }

    public TipInfo(JSONObject json) {
        loadFromJson(json);
    }

    public void loadFromJson(JSONObject json) {
        if(json == null) {
            return;
        }
        id = json.optInt("id", -1);
        tip = json.optString("tip", "");
    }
}
