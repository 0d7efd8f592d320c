/*
 * Holds a walk reminder setting: on/off, step count, interval, active time window, a per-day flag
 * byte and a noon switch. ToMap gives the stored form with 0/1 flags, and ToBtData reuses it but
 * replaces dayflag with a shifted one-byte array.
 */
package com.ixtetec.device.logic.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalkRemindData extends BaseData {
    public byte flag = 0;           // 周循环标识
    public boolean open;            // 打开或关闭
    public int stepnum;             // 步数
    public int interval;            // 间隔
    public int begin;              // 开始时间
    public int end;                // 结束时间
    public boolean noonOpen;

    public WalkRemindData() {
    }

    public WalkRemindData(JSONObject jo) {
        Set(jo);
    }

    public WalkRemindData(WalkRemindData other) {
        flag = other.flag;
        open = other.open;
        stepnum = other.stepnum;
        interval = other.interval;
        begin = other.begin;
        end = other.end;
        noonOpen = other.noonOpen;
    }

    /**
     * open and noonOpen become true only for the value 1. Missing keys set every field to 0 or
     * false, so Set fully overwrites the object.
     */
    public void Set(JSONObject jo) {
        if (jo == null)
            return;
        flag = (byte) jo.optInt("dayflag", 0);
        stepnum = jo.optInt("stepnum", 0);
        interval = jo.optInt("interval", 0);
        begin = jo.optInt("begintime", 0);
        end = jo.optInt("endtime", 0);
        open = jo.optInt("open") == 1;
        noonOpen = jo.optInt("noonOpen") == 1;
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("open", open ? 1 : 0);
        map.put("stepnum", stepnum);
        map.put("interval", interval);
        map.put("begintime", begin);
        map.put("endtime", end);
        map.put("dayflag", flag);
        map.put("noonOpen", noonOpen ? 1 : 0);

        return map;
    }

    /**
     * The day bits move up one place, e.g. flag 0x05 becomes 0x0A; the cast to byte drops the
     * flag's bit 7.
     */
    public Map<String, Object> ToBtData() {
        Map<String, Object> map = ToMap();
        byte[] dayflag = {(byte) (flag << 1)};
        map.put("open", open ? 1 : 0);
        map.put("noonOpen", noonOpen ? 1 : 0);
        map.put("stepnum", stepnum);
        map.put("interval", interval);
        map.put("begintime", begin);
        map.put("endtime", end);
        map.put("dayflag", dayflag);

        return map;
    }


}
