/*
 * Holds a list of timed action records and converts it between JSON and a map. The JSON
 * constructor reads the header fields first. It then parses the "datas" text as an object whose
 * values are records, and if that text is not a JSON object it parses it as an array of records
 * instead; both paths sort the result by time. toMap writes the records back as a JSON-object
 * string keyed by zero-padded time. addItem re-sorts after each append, so the list stays in
 * ascending time order.
 */
package app.device.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class ActionLog extends BaseModel {
    /**
     * Orders items by ascending time; Collections.sort is stable, so items with equal time keep
     * their relative order.
     */
    public final Comparator<ActionItem> timeComparator = new Comparator<ActionItem>() {

        @Override
        public int compare(ActionItem arg0, ActionItem arg1) {
            if(arg0.time == arg1.time){
                return 0;
            }else if(arg0.time > arg1.time){
                return 1;
            }else{
                return -1;
            }
        }
    };

    public static class ActionItem {
        public int time;
        public int countA;
        public int countB;
        /**
         * Null on a freshly created ActionItem; the JSON constructor always sets it to a list,
         * which may be empty.
         */
        public ArrayList<Integer> actions;
    }

    /**
     * Kept sorted by time by the parsing constructor and by addItem; getItems hands out this same
     * list, and items added through it directly are not re-sorted.
     */
    public final ArrayList<ActionItem> items;

    public long dataId;
    public long actionDate;
    public int isAutoSync;

    public ActionLog() {
        // -1 marks an unknown id; toMap leaves dataId out while it stays -1.
        dataId = -1;

        actionDate = 0;
        isAutoSync = 0;

        items = new ArrayList<>();
    }

    public ActionLog(JSONObject json) {
        dataId = -1;

        actionDate = 0;
        isAutoSync = 0;

        items = new ArrayList<>();

        // A null argument leaves the same empty state as the no-arg constructor.
        if (json == null) {
            return;
        }

        try {
            // Header fields are read before datas is parsed, so they are kept even if both parse
            // attempts fail; missing keys keep the defaults set above.
            dataId = json.optLong("dataId", dataId);
            actionDate = json.optLong("actionDate", actionDate);
            isAutoSync = json.optInt("isAutoSync", isAutoSync);
            // datas holds JSON text, and a missing key parses as an empty object that yields no
            // items; text that is not an object throws here, before any item is added, and sends
            // control to the array fallback.
            JSONObject dataJson = new JSONObject(json.optString("datas", "{}"));
            Iterator<?> it = dataJson.keys();
            while (it.hasNext()) {
                JSONObject item = dataJson.optJSONObject(it.next().toString());
                // Values that are not objects are skipped.
                if (item == null) {
                    continue;
                }
                ActionItem actionItem = new ActionItem();
                actionItem.time = item.optInt("time", 0);
                actionItem.countA = item.optInt("countA", 0);
                actionItem.countB = item.optInt("countB", 0);
                actionItem.actions = new ArrayList<>();
                JSONArray actions = item.optJSONArray("actions");
                if (actions != null) {
                    int len = actions.length();
                    for (int i = 0; i < len; ++i) {
                        // optInt yields 0 for entries that are not numbers.
                        actionItem.actions.add(actions.optInt(i));
                    }
                }
                items.add(actionItem);
            }
            // JSONObject key order does not follow time, so this sort restores time order.
            Collections.sort(items, timeComparator);
        } catch (JSONException e) {

            try {
                // Same record layout as above, read from an array instead of an object.
                JSONArray dataArray = new JSONArray(json.optString("datas", "[]"));
                int len = dataArray.length();
                for (int i = 0; i < len; ++i) {

                    JSONObject item = dataArray.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    ActionItem actionItem = new ActionItem();
                    actionItem.time = item.optInt("time", 0);
                    actionItem.countA = item.optInt("countA", 0);
                    actionItem.countB = item.optInt("countB", 0);
                    actionItem.actions = new ArrayList<>();
                    JSONArray actions = item.optJSONArray("actions");
                    if (actions != null) {
                        int length = actions.length();
                        for (int j = 0; j < length; ++j) {
                            actionItem.actions.add(actions.optInt(j));
                        }
                    }
                    items.add(actionItem);
                }
                Collections.sort(items, timeComparator);
            } catch (JSONException e1) {
                // If datas is neither an object nor an array, only a debug line is logged; items
                // stays empty and the header fields keep what was read.
                Logger.debug(tag,
                        String.format("Parse %s error:%s\n%s", ActionLog.class.getSimpleName(),
                                json.toString(), e1.getLocalizedMessage()));
            }
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dict = new HashMap<>();
        Map<String, Object> datas = new HashMap<>();

        for (ActionItem item : items) {
            Map<String, Object> am = new HashMap<>();
            am.put("time", item.time);
            am.put("countA", item.countA);
            am.put("countB", item.countB);
            am.put("actions", item.actions);
            // Each record is keyed by its time padded to six digits, e.g. time 930 gives "000930";
            // records that share a time share a key, so the later one in list order replaces the
            // earlier.
            datas.put(String.format(Locale.getDefault(), "%06d", item.time), am);
        }
        if (dataId != -1) {
            dict.put("dataId", dataId);
        }
        dict.put("actionDate", actionDate);
        dict.put("isAutoSync", isAutoSync);
        // datas is stored as JSON text, the same form the JSON constructor parses back.
        dict.put("datas", new JSONObject(datas).toString());

        return dict;
    }

    public boolean addItem(final ActionItem item) {
        boolean bResult = items.add(item);
        // Sorting the whole list on every add keeps time order; the returned value comes from
        // ArrayList.add, which always gives true.
        Collections.sort(items, timeComparator);
        return bResult;
    }

    public final ArrayList<ActionItem> getItems() {
        return items;
    }
}
