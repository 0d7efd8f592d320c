/*
 * Describes one alarm, read from and written to JSON under the same keys by readJson and toMap,
 * plus toDisplayMap, which builds the field set shown on the watch. readJson falls back to fixed
 * defaults, so absent keys reset fields rather than keep them.
 */
package app.device.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Alarm extends BaseModel implements Serializable {
    public boolean open = false; //是否开启
    public int id = -1;
    public byte dayflags = 0;
    public boolean fond = false;

    public long time = 0;


    public Alarm() {
    }

    public Alarm(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    public void readJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        id = jsonObject.optInt("id", -1);
        // The int is cut to its low 8 bits.
        dayflags = (byte) jsonObject.optInt("dayflags", 0);
        time = jsonObject.optLong("time", 0);
        open = jsonObject.optBoolean("open", false);
        fond = jsonObject.optBoolean("fond", false);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("time", time);
        map.put("id", id);
        map.put("dayflags", dayflags);
        map.put("open", open);
        map.put("fond", fond);
        return map;
    }

    /**
     * 用于手表显示的闹钟信息
     */
    public Map<String, Object> toDisplayMap() {
        Map<String, Object> map = new HashMap<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // The year is sent as an offset from 2000, and Calendar months are zero-based, hence the
        // +1; all fields use the default time zone.
        int y = calendar.get(Calendar.YEAR) - 2000;
        int mon = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        map.put("Year", y);
        map.put("Month", mon);
        map.put("Day", d);
        map.put("Hour", h);
        map.put("Minute", min);


        map.put("id", id);
        map.put("fond", fond);
        map.put("reserve", 0);

        byte[] dayflagBytes = new byte[1];
        // Shifts the flags left one bit into a single byte, e.g. 127 (0x7F) becomes 0xFE, so bit 0
        // is always clear.
        dayflagBytes[0] = (byte) (dayflags << 1);
        map.put("dayflags", dayflagBytes);

        return map;
    }
}
