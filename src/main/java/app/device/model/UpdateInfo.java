/*
 * Holds update package details read from JSON, and splits a dotted version string into integers.
 */
package app.device.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateInfo extends BaseModel {
    public int id = 0;
    public int size = 0;
    public int crc = 0;
    public int versionCode = 0;
    public int downloadNum = 0;

    public String url = "";
    public String name = "";
    public String desc = "";
    public String versionName = "";
    public String versionDesc = "";

    public UpdateInfo(JSONObject dict){
        readJson(dict);
    }

    /**
     * Parses each dot-separated part in turn, e.g. "1.2.3" gives [1, 2, 3]; parsing stops at the
     * first part that is not a number and keeps the parts before it, so "1.x.3" gives [1].
     */
    static public ArrayList<Integer> splitToIntList(String version) {
        String[] versionSet = version.split("\\."); //以'.'分割
        ArrayList<Integer> intList = new ArrayList<>();
        try {
            for (String item : versionSet) {
                intList.add(Integer.valueOf(item));
            }
        }catch (Exception ignore) {
        }
        return intList;
    }

    public void readJson(JSONObject dict){
        if(dict == null){
            return;
        }
        // Missing keys keep the field defaults of 0 and empty strings, and a null dict keeps all
        // of them.
        id = dict.optInt("id", id);
        size = dict.optInt("size", size);
        crc = dict.optInt("crc", crc);
        versionCode = dict.optInt("versionCode", versionCode);
        downloadNum = dict.optInt("downloadNum", downloadNum);
        url = dict.optString("url", url);
        name = dict.optString("name", name);
        desc = dict.optString("desc", desc);
        versionName = dict.optString("versionName", versionName);
        versionDesc = dict.optString("versionDesc", versionDesc);
    }
}
