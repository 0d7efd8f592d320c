/*
 * Holds call, SMS and app notification switches plus the call vibration delay, and converts them
 * to and from JSON. Set overwrites every field from a JSON object, and ToMap writes them back
 * under the same keys. The copy constructor duplicates another instance, including its own copy of
 * the app list. The app list travels under the key "appRemindArd", not "appRemind".
 */
package com.ixtetec.device.logic.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRemindData extends BaseData {

    /*
    *  "phoneRemind": true, //来电提醒
    *   "phoneName": true, //来电联系人提醒
    *   "phoneStrange": true, //陌生来电提醒
    *   "SMSRemind": true, //短信提醒
    *   "SMSStrange": true, //陌生短信提醒
    *   "SMSName": true, //短信联系人提醒
    *   "appRemindOpen": true,
    *   "appRemindScreenOff": true,
    *   "phoneDelay": 1, //来电振动延时
    *   "appRemindArd": [],
    * */

    public boolean phoneRemind = false;
    public boolean phoneName = false;
    /**
     * phoneStrange and SMSStrange start true here, but Set turns them false when their keys are
     * absent.
     */
    public boolean phoneStrange = true;
    public boolean SMSRemind = false;
    public boolean SMSName = false;
    public boolean SMSStrange = true;
    public int phoneDelay = 0;

    public boolean appRemindOpen = false;
    public boolean appRemindScreenOff = false;
    public ArrayList<String> appRemind = new ArrayList<>();

    public PhoneRemindData() {
    }

    public PhoneRemindData(JSONObject obj) {
        Set(obj);
    }

    /**
     * Copies every field and gives appRemind its own elements, so later changes to either list do
     * not affect the other. A null argument throws NullPointerException.
     */
    public PhoneRemindData(PhoneRemindData data) {
        phoneRemind = data.phoneRemind;
        phoneStrange = data.phoneStrange;
        phoneName = data.phoneName;

        phoneDelay = data.phoneDelay;

        SMSRemind = data.SMSRemind;
        SMSName = data.SMSName;
        SMSStrange = data.SMSStrange;

        appRemindOpen = data.appRemindOpen;
        appRemindScreenOff = data.appRemindScreenOff;
        appRemind.addAll(data.appRemind);
    }

    public void Set(JSONObject obj) {
        if (obj == null) {
            return;
        }

        try {

            phoneRemind = obj.optBoolean("phoneRemind", false);
            phoneName = obj.optBoolean("phoneName", false);
            phoneStrange = obj.optBoolean("phoneStrange", false);

            SMSRemind = obj.optBoolean("SMSRemind", false);
            SMSStrange = obj.optBoolean("SMSStrange", false);
            SMSName = obj.optBoolean("SMSName", false);

            appRemindOpen = obj.optBoolean("appRemindOpen", false);
            appRemindScreenOff = obj.optBoolean("appRemindScreenOff", false);
            phoneDelay = obj.optInt("phoneDelay", 0);

            // Cleared first so that a repeated Set replaces the list instead of appending to it.
            appRemind.clear();
            // optString turns a stored array value into its text, which is then parsed again. A
            // missing key gives an empty list. Unparseable text goes to the catch after the
            // boolean and delay fields are already set, leaving the list empty.
            JSONArray arr = new JSONArray(obj.optString("appRemindArd", "[]"));
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                appRemind.add(arr.optString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Map<String, Object> ToMap() {
        Map<String, Object> res = new HashMap<String, Object>();

        res.put("phoneRemind", phoneRemind);
        res.put("phoneName", phoneName);
        res.put("phoneStrange", phoneStrange);
        res.put("phoneDelay", phoneDelay);

        res.put("SMSRemind", SMSRemind);
        res.put("SMSName", SMSName);
        res.put("SMSStrange", SMSStrange);

        res.put("appRemindOpen", appRemindOpen);
        res.put("appRemindScreenOff", appRemindScreenOff);
        // Wrapped in a JSONArray so that the value serializes as a JSON array when the map is
        // turned into a JSONObject.
        res.put("appRemindArd", new JSONArray(appRemind));

        return res;
    }
}
