/*
 * Holds one day's action counts as a list of time/action entries kept in ascending time order, and
 * converts it to and from the server's JSON form. The constructor reads "datas" first as a JSON
 * object of entries and, if that text is not an object, as an array. toMap writes the list back as
 * an object keyed by each entry's time. addActionCount merges new counts into the list, and the
 * getters expose it by position.
 */
package app.device.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

/**
 * 用户当天的动作记录，{@link #dataId}是服务器中该数据模型的id
 */
public class ActionDay extends BaseModel {
    /**
     * -1 means no server record yet; toMap then leaves the "dataId" key out.
     */
    public long dataId = -1; //云上记录的id
    public String date = "";

    public ArrayList<ActionEntry> entries = new ArrayList<>();//时间从小到大

    public ActionDay() {
    }


    public ActionDay(JSONObject jsonObject) {
        if (jsonObject == null) return;
        try {
            dataId = jsonObject.optLong("dataId", -1);
            date = jsonObject.optString("date");

            // optString also returns the text of a nested object, so "datas" may arrive as a
            // string or as an object; when the key is absent, "{}" yields no entries.
            JSONObject actionData = new JSONObject(jsonObject.optString("datas", "{}"));

            Iterator<String> keys = actionData.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                JSONObject data = actionData.optJSONObject(key);
                if (data != null) {
                    ActionEntry actionEntry = new ActionEntry();
                    actionEntry.time = data.optInt("time", 0);
                    actionEntry.action = data.optInt("action", 0);
                    entries.add(actionEntry);
                }
            }

            // Object key order is not defined, so sorting restores ascending time; two entries
            // with the same time are both kept here.
            Collections.sort(entries, timeComparator);
        } catch (JSONException e) {
            // "datas" 不是对象时按数组解析
            try {
                // Only reached when the "datas" text failed to parse as an object; if it is not an
                // array either, the error is logged and entries stays empty.
                JSONArray actionData = new JSONArray(jsonObject.optString("datas", "[]"));
                int length = actionData.length();
                for (int i = 0; i < length; i++) {
                    JSONObject data = actionData.optJSONObject(i);
                    if (data != null) {
                        ActionEntry actionEntry = new ActionEntry();
                        actionEntry.time = data.optInt("time", 0);
                        actionEntry.action = data.optInt("action", 0);
                        entries.add(actionEntry);
                    }
                }

                Collections.sort(entries, timeComparator);
            } catch (JSONException e1) {
                Logger.debug(tag, String.format("Parse %s error:%s\n%s"
                        , ActionDay.class.getSimpleName(), jsonObject.toString(), e1.getLocalizedMessage()));
            }
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        for (ActionEntry entry : entries) {
            Map<String, Object> item = new HashMap<>();
            item.put("time", entry.time);
            item.put("action", entry.action);
            // Keying by time means entries with the same time collapse to the last one written,
            // e.g. two entries at time 60 become one.
            data.put(String.valueOf(entry.time), item);
        }

        if (dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("datas", new JSONObject(data).toString());
        map.put("date", date);

        return map;
    }

    /**
     * 添加动作记录，同一时间的记录累加
     *
     * @param time  记录时间
     * @param count 累加的动作数
     * @return 更新或新增的记录
     */
    public ActionEntry addActionCount(int time, int count) {
        // Linear scan. With times [60, 120], addActionCount(60, 2) adds 2 to the first entry,
        // while addActionCount(90, 5) appends a new entry and the sort gives [60, 90, 120].
        for (ActionEntry entry : entries) {
            if (entry.time == time) {
                entry.action += count;
                return entry;
            }
        }

        ActionEntry entry = new ActionEntry();
        entry.time = time;
        entry.action = count;
        entries.add(entry);
        Collections.sort(entries, timeComparator);
        return entry;
    }

    public ActionEntry getEntry(int position) {
        // Out-of-range positions return null instead of throwing.
        return position < 0 || position >= entries.size() ? null : entries.get(position);
    }

    public final ArrayList<ActionEntry> getEntries() {
        // Returns the live list, not a copy; changes made through it bypass the sorting the other
        // methods keep.
        return entries;
    }

    public int entryCount() {
        return entries.size();
    }


    /**
     * Although declared below the constructor, field initializers run before the constructor body,
     * so the constructor can already sort with it.
     */
    public final Comparator<ActionEntry> timeComparator = new Comparator<ActionEntry>() {
        @Override
        public int compare(ActionEntry lhs, ActionEntry rhs) {
            return Integer.compare(lhs.time, rhs.time);
        }
    };

    public static class ActionEntry {
        public int time;
        public int action;
    }
}
