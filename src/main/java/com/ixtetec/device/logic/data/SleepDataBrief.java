/*
 * Holds a night's sleep totals and time bounds, reads them from JSON and writes them back through
 * ToMap. Each key falls back to the field's current default. The date text is rebuilt from
 * dataDate rather than read from the JSON.
 */
package com.ixtetec.device.logic.data;

import com.ixtetec.framework.utils.DateUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SleepDataBrief extends BaseData implements Serializable {

    /*
    *	    "sleepLen": 600(总体睡眠时长)
    *		"deepLen": 50(深度睡眠时长)
    *		"shallowLen": 60(浅度睡眠时长)
    *		"kuaiLen": 234(快速眼动时长)
    *		"soberLen": 41(清醒时长)
    *		"begin": 8614844(起始时间, unix秒)
    *		"end": 8614844(结束时间, unix秒)
    */

    public static final int SleepTimeBegin = 12 * 60 * 60; // 判定为一天的开始时间

    public int sleepLen = 0;
    public int deepLen = 0;
    public int shallowLen = 0;
    public int kuaiLen = 0;
    public int soberLen = 0;
    /**
     * begin and end stay -1 when the JSON has no bounds, and ToMap still writes them as -1.
     */
    public int begin = -1;
    public int end = -1;

    public int state = 0;
    public long id = -1;
    public long dataId = -1; // 主键 有就填, 没有不填
    public long dataDate = 0; // 所在日期,unix秒
    public String date = "";//（日期, yyyy-MM-dd 格式)

    public SleepDataBrief() {

    }

    public SleepDataBrief(JSONObject obj) {
        if (obj == null) {
            return;
        }

        sleepLen = obj.optInt("sleepLen", sleepLen);
        deepLen = obj.optInt("deepLen", deepLen);
        shallowLen = obj.optInt("shallowLen", shallowLen);
        kuaiLen = obj.optInt("kuaiLen", kuaiLen);
        soberLen = obj.optInt("soberLen", soberLen);
        begin = obj.optInt("begin", begin);
        end = obj.optInt("end", end);

        state = obj.optInt("state", state);
        id = obj.optLong("id", id);
        dataId = obj.optLong("dataId", dataId);
        dataDate = obj.optLong("dataDate", dataDate);
        // dataDate is in Unix seconds and is multiplied by 1000L for a millisecond formatter. Any
        // "date" key in the JSON is ignored, and a missing dataDate formats time 0.
        date = DateUtil.timeToDate("yyyy-MM-dd", dataDate * 1000L);
    }

    public String ToJsonString() {
        return new JSONObject(ToMap()).toString();
    }

    public Map<String, Object> ToMap() {
        Map<String, Object> res = new HashMap<String, Object>();

        // id and dataId are left out while they hold -1. Every other field is always written.
        if (id != -1) {
            res.put("id", id);
        }
        if (dataId != -1) {
            res.put("dataId", dataId);
        }

        res.put("sleepLen", sleepLen);
        res.put("deepLen", deepLen);
        res.put("shallowLen", shallowLen);
        res.put("kuaiLen", kuaiLen);
        res.put("soberLen", soberLen);
        res.put("begin", begin);
        res.put("end", end);
        res.put("state", state);
        res.put("dataDate", dataDate);
        res.put("date", date);

        return res;
    }
}
