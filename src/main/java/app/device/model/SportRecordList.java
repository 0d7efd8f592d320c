/*
 * Holds a list of sport segments ordered by start time and converts it between JSON and a map. The
 * JSON constructor reads the header fields first. It then parses the "datas" text as an object of
 * segment records, and if that text is not a JSON object it parses it as an array, sorting by
 * begin either way. addItem keeps that order by inserting each new segment in place or by
 * overwriting the segment with the same begin. toMap writes the segments back as a JSON-object
 * string keyed by begin, and getTypeName returns the JSON text of toMap.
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

public class SportRecordList extends BaseModel {
    /**
     * Ascending by begin; addItem relies on the list already being in this order.
     */
    public final Comparator<SportItem> sortComparator = new Comparator<SportItem>() {

        @Override
        public int compare(SportItem arg0, SportItem arg1) {
            if (arg0.begin == arg1.begin) {
                return 0;
            } else if (arg0.begin > arg1.begin) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    public static class SportItem {
        public int type;
        public int begin;
        public int end;
        public int burning;
        public int stepNum;
        public int walkLen;
        public int heartRate;
        public int timeLen;
    }

    /**
     * Sorted by begin only while changes go through the parsing constructor and addItem; getItems
     * exposes this same list.
     */
    public ArrayList<SportItem> items;

    public long dataId;
    public int verify;

    public int isEnd;
    public long date;

    public SportRecordList() {
        dataId = -1;
        // verify starts at 1 and keeps that value when the JSON lacks it.
        verify = 1;
        isEnd = 0;
        date = 0;

        items = new ArrayList<>();
    }

    public SportRecordList(JSONObject json) {
        dataId = -1;
        verify = 1;
        isEnd = 0;
        date = 0;

        items = new ArrayList<>();

        if (json == null) {
            return;
        }

        try {
            // Header fields are read before datas, so they are kept if both datas parses fail.
            dataId = json.optLong("dataId", dataId);
            verify = json.optInt("verify", verify);
            isEnd = json.optInt("isEnd", isEnd);
            date = json.optLong("date", date);
            // A missing datas key parses as an empty object and yields no segments; text that is
            // not an object throws before any segment is added and falls through to the array
            // parse.
            JSONObject dataJson = new JSONObject(json.optString("datas", "{}"));
            Iterator<?> it = dataJson.keys();
            while (it.hasNext()) {
                JSONObject item = dataJson.optJSONObject(it.next().toString());
                if (item == null) {
                    continue;
                }
                SportItem sportItem = new SportItem();
                // Each field falls back to the new item's current value, 0, when its key is
                // absent.
                sportItem.type = item.optInt("type", sportItem.type);
                sportItem.begin = item.optInt("begin", sportItem.begin);
                sportItem.end = item.optInt("end", sportItem.end);
                sportItem.burning = item.optInt("burning", sportItem.burning);
                sportItem.stepNum = item.optInt("stepNum", sportItem.stepNum);
                sportItem.walkLen = item.optInt("walkLen", sportItem.walkLen);
                sportItem.heartRate = item.optInt("heartRate", sportItem.heartRate);
                sportItem.timeLen = item.optInt("timeLen", sportItem.timeLen);
                items.add(sportItem);
            }
            Collections.sort(items, sortComparator);

        } catch (JSONException e) {

            try {
                JSONArray dataArray = new JSONArray(json.optString("datas", "[]"));
                int len = dataArray.length();
                for (int i = 0; i < len; ++i) {

                    JSONObject item = dataArray.optJSONObject(i);
                    // Entries that are not objects are skipped.
                    if (item == null) {
                        continue;
                    }
                    SportItem sportItem = new SportItem();
                    sportItem.type = item.optInt("type", sportItem.type);
                    sportItem.begin = item.optInt("begin", sportItem.begin);
                    sportItem.end = item.optInt("end", sportItem.end);
                    sportItem.burning = item.optInt("burning", sportItem.burning);
                    sportItem.stepNum = item.optInt("stepNum", sportItem.stepNum);
                    sportItem.walkLen = item.optInt("walkLen", sportItem.walkLen);
                    sportItem.heartRate = item.optInt("heartRate", sportItem.heartRate);
                    sportItem.timeLen = item.optInt("timeLen", sportItem.timeLen);
                    items.add(sportItem);
                }
                Collections.sort(items, sortComparator);
            } catch (JSONException e1) {
                // If datas is neither an object nor an array, only a debug log is written and the
                // list stays empty.
                Logger.debug(tag,
                        String.format("Parse %s error:%s\n%s", SportRecordList.class.getSimpleName(),
                                json.toString(), e1.getLocalizedMessage()));
            }
        }
    }

    @Override
    public String getTypeName() {
        // Overridden to return the full JSON text of toMap rather than a fixed name.
        return new JSONObject(toMap()).toString();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dict = new HashMap<>();
        Map<String, Object> datas = new HashMap<>();
        for (SportItem item : items) {
            Map<String, Object> ai = new HashMap<>();
            ai.put("type", item.type);
            ai.put("begin", item.begin);
            ai.put("end", item.end);
            ai.put("burning", item.burning);
            ai.put("stepNum", item.stepNum);
            ai.put("walkLen", item.walkLen);
            ai.put("heartRate", item.heartRate);
            ai.put("timeLen", item.timeLen);
            // Keys are begin as text, e.g. 3600 gives "3600"; segments with the same begin
            // collapse to the last one in list order.
            datas.put(String.valueOf(item.begin), ai);
        }
        if (dataId != -1) {
            dict.put("dataId", dataId);
        }
        dict.put("verify", verify);
        dict.put("isEnd", isEnd);
        dict.put("date", date);
        // datas is written as JSON text, matching what the constructor parses.
        dict.put("datas", new JSONObject(datas).toString());

        return dict;
    }

    public boolean addItem(SportItem sportItem) {
        // i tracks the index of the current item, so a new segment can be inserted before the
        // first item with a larger begin.
        int i = 0;
        boolean isCover = false;
        for (SportItem item : items) {
            if (item.begin > sportItem.begin) {
                // Each insert inside the for-each is followed at once by break, so the iterator is
                // never advanced after the list changes.
                items.add(i, sportItem);
                isCover = true;
                break;
            } else if (item.begin == sportItem.begin) {
                // On a matching begin the stored item's fields are overwritten, and the passed
                // object itself is not kept.
                item.type = sportItem.type;
                item.begin = sportItem.begin;
                item.end = sportItem.end;
                item.burning = sportItem.burning;
                item.stepNum = sportItem.stepNum;
                item.walkLen = sportItem.walkLen;
                item.heartRate = sportItem.heartRate;
                item.timeLen = sportItem.timeLen;
                isCover = true;
                break;
            }

            ++i;
        }

        // Worked example with begins [10, 30]: adding 20 inserts at index 1, adding 30 overwrites
        // the second item, and adding 40 reaches this point and is appended.
        if (!isCover) {
            items.add(sportItem);
        }

        // Always true, whether the segment was inserted, merged or appended.
        return true;
    }

    public SportItem getItem(int index) {
        // Out-of-range indexes return null.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    public int getCount() {
        return items.size();
    }

    public final ArrayList<SportItem> getItems() {
        return items;
    }
}
