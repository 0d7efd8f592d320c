/*
 * Id, name and description read from JSON; absent keys keep current values, and toMap is not
 * overridden, so it returns null.
 */
package app.device.model;

import org.json.JSONObject;

public class NamedItem extends BaseModel {
    public int id = 0;
    public String name = "";
    public String desc = "";


    public NamedItem(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    public void readJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        id = jsonObject.optInt("id", id);
        name = jsonObject.optString("name", name);
        desc = jsonObject.optString("desc", desc);
    }
}
