/*
 * Product description read from JSON with fixed defaults, written back as a map, and copied into a
 * Session object. readJson must set the scalar fields first, because its final block copies them
 * into settings. "models" travels as JSON text: readJson parses it through DataUtil and toMap
 * serializes it back. extraModels is touched by neither.
 */
package app.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.bluetooth.Session;
import app.util.DataUtil;

public class ProductInfo extends BaseModel implements Serializable {
    public int id = 0;
    public int typeId = 0;

    public int seachTagId = 0, macTagId = 0, mac2TagId = 0;

    public int connectBG = 1;//连接背景

    public String name = "";
    public String desc = "", imgUrl = "", iconUrl = "";
    public String uuid = "", seachTag = "";
    public String sportSettingBgUrl = "";

    public Map<String, Object> models = new HashMap<>();
    public Map<String, Object> extraModels = new HashMap<>();
    public Session settings = new Session();


    public ProductInfo(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    public void readJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // Each key falls back to a fixed value, so an absent key resets its field: connectBG to 1,
        // the others to 0 or "".
        id = jsonObject.optInt("id", 0);
        typeId = jsonObject.optInt("typeId", 0);
        seachTagId = jsonObject.optInt("seachTagId", 0);
        macTagId = jsonObject.optInt("macTagId", 0);
        mac2TagId = jsonObject.optInt("mac2TagId", 0);
        connectBG = jsonObject.optInt("connectBG", 1);

        name = jsonObject.optString("name", "");
        desc = jsonObject.optString("desc", "");
        imgUrl = jsonObject.optString("imgUrl", "");
        iconUrl = jsonObject.optString("iconUrl", "");
        uuid = jsonObject.optString("uuid", "");
        seachTag = jsonObject.optString("seachTag", "");
        sportSettingBgUrl = jsonObject.optString("sportSettingBgUrl", "");

        // The unchecked cast takes the parsed result as a map; if it is null, toMap leaves
        // "models" out.
        models = (Map<String, Object>) DataUtil.parseJson(jsonObject.optString("models", "{}"));

        // These copy the current values once; later changes to the fields do not reach settings
        // until readJson runs again.
        settings.handler = seachTagId;
        settings.mode = macTagId;
        settings.count = mac2TagId;
        settings.level = connectBG;

        settings.name = name;
        settings.label = uuid;
        settings.description = seachTag;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("typeId", typeId);

        map.put("seachTagId", seachTagId);
        map.put("macTagId", macTagId);
        map.put("mac2TagId", mac2TagId);

        map.put("connectBG", connectBG);

        map.put("name", name);
        map.put("desc", desc);
        map.put("imgUrl", imgUrl);
        map.put("iconUrl", iconUrl);
        map.put("uuid", uuid);
        map.put("seachTag", seachTag);
        map.put("sportSettingBgUrl", sportSettingBgUrl);
        if (this.models != null)
            map.put("models", new JSONObject(this.models).toString());
        return map;
    }
}
