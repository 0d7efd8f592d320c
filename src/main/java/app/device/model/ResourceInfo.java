/*
 * Resource metadata merged from JSON. Absent keys keep a field's current value, so String fields
 * stay null on a fresh object; payload and extraFlag are never read from JSON, and toMap is not
 * overridden.
 */
package app.device.model;

import org.json.JSONObject;

public class ResourceInfo extends BaseModel {
    public long id;
    public int resType;//资源类型
    public int resId; //资源id
    public int resVersion;//资源版本
    public int crc;
    public int size;
    public int extraFlag = 0;

    public String watchIcon; //手表显示的图标
    public String watchName; //手表显示的名称

    public byte[] payload = null;
    public String updateTime;
    public String name; //资源名称
    public String url; //资源获取地址

    public ResourceInfo() {
    }

    public ResourceInfo(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    /**
     * Can be called again with a partial object to update only the keys present.
     */
    public void readJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        id = jsonObject.optLong("id", id);
        resVersion = jsonObject.optInt("resVersion", resVersion);
        resId = jsonObject.optInt("resId", resId);
        resType = jsonObject.optInt("resType", resType);
        size = jsonObject.optInt("size", size);
        crc = jsonObject.optInt("crc", crc);
        updateTime = jsonObject.optString("updateTime", updateTime);
        name = jsonObject.optString("name", name);
        url = jsonObject.optString("url", url);
        watchIcon = jsonObject.optString("watchIcon", watchIcon);
        watchName = jsonObject.optString("watchName", watchName);
    }
}
