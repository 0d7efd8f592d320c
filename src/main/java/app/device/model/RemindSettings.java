/*
 * Holds reminder settings for calls, messages and app notifications. They load from JSON and are
 * written back as a map. loadFromJson overwrites every field, and toMap writes the same keys,
 * including the capitalised "SMS" ones. The app list travels as a JSON array.
 */
package app.device.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindSettings extends BaseModel {
    public boolean phoneRemind = false; //来电提醒
    public boolean phoneName = false;
    /**
     * Defaults to true when built with the no-argument constructor. loadFromJson uses false when
     * the key is missing, so the two ways of building differ.
     */
    public boolean phoneStrange = true; //陌生来电
    public boolean smsRemind = false; //短信提醒
    public boolean smsName = false;
    public boolean smsStrange = true; //陌生短信
    public int phoneDelay = 0; //来电延时
    public boolean appRemindOpen = false; //app提醒
    public boolean appRemindScreenOff = false;
    public ArrayList<String> appRemindArd = new ArrayList<>();

    public RemindSettings() {
    }

    public RemindSettings(JSONObject json) {
        loadFromJson(json);
    }

    /**
     * Sets every field from the JSON and uses false or 0 for missing keys rather than keeping the
     * current values. A null argument leaves the object unchanged.
     */
    public void loadFromJson(JSONObject json) {
        if(json == null) {
            return;
        }
        try {
            phoneRemind = json.optBoolean("phoneRemind", false);
            phoneName = json.optBoolean("phoneName", false);
            phoneStrange = json.optBoolean("phoneStrange", false);
            // The message keys start with "SMS" in capitals, and toMap writes them the same way.
            smsRemind = json.optBoolean("SMSRemind", false);
            smsStrange = json.optBoolean("SMSStrange", false);
            smsName = json.optBoolean("SMSName", false);
            appRemindOpen = json.optBoolean("appRemindOpen", false);
            appRemindScreenOff = json.optBoolean("appRemindScreenOff", false);
            phoneDelay = json.optInt("phoneDelay", 0);
            // Cleared first so repeated loads replace the list instead of adding to it. If the
            // parse below throws, the list stays empty, while the flags above are already set.
            appRemindArd.clear();
            // Read as text and parsed again. This also accepts a nested array, because optString
            // returns the array's JSON text.
            JSONArray array = new JSONArray(json.optString("appRemindArd", "[]"));
            int len = array.length();
            for(int i = 0; i < len; i++) {
                appRemindArd.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneRemind", phoneRemind);
        map.put("phoneName", phoneName);
        map.put("phoneStrange", phoneStrange);
        map.put("phoneDelay", phoneDelay);
        map.put("SMSRemind", smsRemind);
        map.put("SMSName", smsName);
        map.put("SMSStrange", smsStrange);
        map.put("appRemindOpen", appRemindOpen);
        map.put("appRemindScreenOff", appRemindScreenOff);
        // Written as a JSONArray object, not text. The loader's optString call turns it back into
        // text before parsing.
        map.put("appRemindArd", new JSONArray(appRemindArd));
        return map;
    }

}
