/*
 * Holds one sleep record: stage durations, begin and end, state, ids, and the record date. It is
 * built from JSON and written back as a map. The date text is derived from dataDate during JSON
 * parsing, not read from the JSON.
 */
package app.device.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.util.DateUtils;
import org.json.JSONObject;

public class SleepRecord extends BaseModel implements Serializable {
    public int sleepLen = 0; //睡眠时长
    public int deepLen = 0; //深睡时长
    public int shallowLen = 0; //浅睡时长
    public int kuaiLen = 0;
    public int soberLen = 0; //清醒时长
    /**
     * -1 marks begin and end as unset, and toMap still writes them.
     */
    public int begin = -1; //开始时间
    public int end = -1; //结束时间
    public int state = 0;
    /**
     * -1 means unset, and toMap skips both ids in that case.
     */
    public long id = -1;
    public long dataId = -1;
    public long dataDate = 0; //睡眠日期(秒)
    public String date = ""; //睡眠日期(yyyy-MM-dd)

    public SleepRecord() {
    }

    public SleepRecord(JSONObject json) {
        if(json == null) {
            return;
        }
        sleepLen = json.optInt("sleepLen", sleepLen);
        deepLen = json.optInt("deepLen", deepLen);
        shallowLen = json.optInt("shallowLen", shallowLen);
        kuaiLen = json.optInt("kuaiLen", kuaiLen);
        soberLen = json.optInt("soberLen", soberLen);
        begin = json.optInt("begin", begin);
        end = json.optInt("end", end);
        state = json.optInt("state", state);
        id = json.optLong("id", id);
        dataId = json.optLong("dataId", dataId);
        dataDate = json.optLong("dataDate", dataDate);
        // Any "date" key in the JSON is ignored; the date is always rebuilt from dataDate.
        // dataDate holds seconds, so it is multiplied by 1000 for milliseconds: 86400 becomes
        // 86,400,000. If dataDate is missing, it stays 0, and the formatted date is that of time
        // 0.
        date = DateUtils.formatDate("yyyy-MM-dd", dataDate * 1000);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (id != -1) {
            map.put("id", id);
        }
        if (dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("sleepLen", sleepLen);
        map.put("deepLen", deepLen);
        map.put("shallowLen", shallowLen);
        map.put("kuaiLen", kuaiLen);
        map.put("soberLen", soberLen);
        map.put("begin", begin);
        map.put("end", end);
        map.put("state", state);
        // Both dataDate and the formatted date are written. Reading the map back recomputes the
        // date from dataDate.
        map.put("dataDate", dataDate);
        map.put("date", date);
        return map;
    }
}
