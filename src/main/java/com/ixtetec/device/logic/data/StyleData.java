/*
 * Holds a display style of three ints, read from JSON and written as one flat map that serves both
 * ToMap and ToBtData.
 */
package com.ixtetec.device.logic.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StyleData extends BaseData {


    public int color;
    public int timeStyle;           // 时间样式
    public int stepStyle;           // 步数样式

    public StyleData() {
    }


    public StyleData(JSONObject jo) {
        Set(jo);
    }

    public StyleData(StyleData other){
        color = other.color;
        timeStyle = other.timeStyle;
        stepStyle = other.stepStyle;
    }

    /**
     * Missing keys become 1, while the no-argument constructor leaves all three at 0; a null
     * object changes nothing.
     */
    public void Set(JSONObject jo) {
        if (jo == null)
            return;
        color = jo.optInt("color", 1);
        timeStyle = jo.optInt("timeStyle", 1);
        stepStyle = jo.optInt("stepStyle", 1);
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("color", color);
        map.put("timeStyle", timeStyle);
        map.put("stepStyle", stepStyle);
        return map;
    }

    public Map<String, Object> ToBtData() {
        return ToMap();
    }
}
