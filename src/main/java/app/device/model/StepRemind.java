/*
 * Walk reminder settings read from JSON with fixed defaults and written as a map; toSendMap builds
 * the device form on top of toMap. The two flags travel as 1/0 ints in both directions.
 */
package app.device.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StepRemind extends BaseModel {
    public boolean open; //开启走路提醒
    public int interval; //走路提醒间隔
    public int stepnum; //走路提醒步数
    public int begintime; //走路提醒开始时间(小时,24小时制)
    public int endtime; //走路提醒结束时间(小时,24小时制)
    public boolean noonOpen; //是否开启中午的提醒
    public byte dayflag = 0; // 表示星期的标志位

    public StepRemind() {

    }

    public StepRemind(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    public void readJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // Absent keys reset each field to 0 instead of keeping the old value.
        dayflag = (byte) jsonObject.optInt("dayflag", 0);
        stepnum = jsonObject.optInt("stepnum", 0);
        interval = jsonObject.optInt("interval", 0);
        begintime = jsonObject.optInt("begintime", 0);
        endtime = jsonObject.optInt("endtime", 0);
        // Only the value 1 turns a flag on; an absent key gives 0, so false.
        open = jsonObject.optInt("open") == 1;
        noonOpen = jsonObject.optInt("noonOpen") == 1;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("open", open ? 1 : 0);
        map.put("stepnum", stepnum);
        map.put("interval", interval);
        map.put("begintime", begintime);
        map.put("endtime", endtime);
        map.put("dayflag", dayflag);
        map.put("noonOpen", noonOpen ? 1 : 0);

        return map;
    }

    /**
     * Starts from toMap and replaces "dayflag" with a one-byte array shifted left one bit, e.g.
     * 127 becomes 0xFE; the other keys end up with the same values as toMap gives.
     */
    public Map<String, Object> toSendMap() {
        Map<String, Object> map = toMap();
        map.put("open", open ? 1 : 0);
        map.put("noonOpen", noonOpen ? 1 : 0);
        map.put("stepnum", stepnum);
        map.put("interval", interval);
        map.put("begintime", begintime);
        map.put("endtime", endtime);

        byte[] dayflagBytes = new byte[1];
        dayflagBytes[0] = (byte) (dayflag << 1);

        map.put("dayflag", dayflagBytes);

        return map;
    }
}
