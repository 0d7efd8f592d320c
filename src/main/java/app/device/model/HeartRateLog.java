/*
 * Holds timed heart-rate samples and converts them between JSON and a map. The JSON constructor
 * reads dataId first. It then parses the "datas" text as an object whose values are samples, and
 * if that text is not a JSON object it parses it as an array of samples instead, sorting by time
 * either way. toMap writes the samples back as a JSON-object string keyed by time. addItem builds
 * a sample and re-sorts, so the list stays in ascending time order.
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

public class HeartRateLog extends BaseModel {
    /**
     * Ascending by time; with the stable Collections.sort, samples with equal times keep their
     * insertion order.
     */
    public Comparator timeComparator = new Comparator<HeartRateItem>() {

        @Override
        public int compare(HeartRateItem arg0, HeartRateItem arg1) {
            if (arg0.time > arg1.time) {
                return 1;
            } else if (arg0.time < arg1.time) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public static class HeartRateItem {
        public int type;
        public int time;
        public int heartRate;
    }

    /**
     * Shared directly through getItems, so additions made there skip the sorting that addItem
     * does.
     */
    public ArrayList<HeartRateItem> items;

    public long dataId;

    public HeartRateLog() {
        dataId = -1;
        items = new ArrayList<HeartRateItem>();
    }

    public HeartRateLog(JSONObject json) {
        dataId = -1;
        items = new ArrayList<HeartRateItem>();

        if (json == null) {
            return;
        }

        try {
            // Set before datas is parsed, so it is kept even when both datas parses fail.
            dataId = json.optLong("dataId", -1);
            // A missing datas key parses as an empty object and gives no samples; text that is not
            // an object throws before any sample is added and moves on to the array fallback.
            JSONObject dataJson = new JSONObject(json.optString("datas", "{}"));
            Iterator<?> it = dataJson.keys();
            while (it.hasNext()) {
                JSONObject item = dataJson.optJSONObject(it.next().toString());
                // Values that are not objects are skipped; missing sample fields default to 0.
                if (item == null) {
                    continue;
                }
                HeartRateItem rateItem = new HeartRateItem();
                rateItem.type = item.optInt("type", 0);
                rateItem.time = item.optInt("time", 0);
                rateItem.heartRate = item.optInt("heartRate", 0);
                items.add(rateItem);
            }
            Collections.sort(items, timeComparator);

        } catch (JSONException e) {
            try {
                JSONArray dataArray = new JSONArray(json.optString("datas", "[]"));
                int len = dataArray.length();
                for (int i = 0; i < len; ++i) {

                    JSONObject item = dataArray.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    HeartRateItem rateItem = new HeartRateItem();
                    rateItem.type = item.optInt("type", 0);
                    rateItem.time = item.optInt("time", 0);
                    rateItem.heartRate = item.optInt("heartRate", 0);
                    items.add(rateItem);
                }
                Collections.sort(items, timeComparator);
            } catch (JSONException e1) {
                // When datas is in neither form, the failure is only logged and the list stays
                // empty.
                Logger.debug(tag,
                        String.format("Parse %s error:%s\n%s", HeartRateLog.class.getSimpleName(),
                                json.toString(), e1.getLocalizedMessage()));
            }
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dict = new HashMap<>();
        Map<String, Object> datas = new HashMap<>();
        for (HeartRateItem item : items) {
            Map<String, Object> ai = new HashMap<String, Object>();
            ai.put("type", item.type);
            ai.put("time", item.time);
            ai.put("heartRate", item.heartRate);
            // Keys are the unpadded time, e.g. 930 gives "930"; samples with the same time
            // collapse to the last one in list order.
            datas.put(String.valueOf(item.time), ai);
        }
        if (dataId != -1) {
            dict.put("dataId", dataId);
        }
        // Only dataId and datas are written, and dataId is left out while it is -1.
        dict.put("datas", new JSONObject(datas).toString());

        return dict;
    }

    public boolean addItem(int type, int time, int heartRate) {
        HeartRateItem rateItem = new HeartRateItem();
        rateItem.type = type;
        rateItem.time = time;
        rateItem.heartRate = heartRate;

        boolean bResult = items.add(rateItem);
        // Re-sorting after each append keeps time order, at the cost of a full sort on every call.
        Collections.sort(items, timeComparator);
        return bResult;
    }

    public HeartRateItem getItem(int index) {
        // Out-of-range indexes, including any index on an empty list, return null rather than
        // throwing.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    public int getCount() {
        return items.size();
    }

    public final ArrayList<HeartRateItem> getItems() {
        return items;
    }
}
