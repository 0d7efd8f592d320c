/*
 * Holds one night's sleep as stage segments kept in a list sorted by begin. The JSON constructor
 * reads "datas" as a string holding either an object of segments or an array of them. AddData
 * inserts a segment or overwrites one with the same begin, then re-sorts. ToMap writes the
 * segments back as an object keyed by begin, so parse and write round-trip.
 */
package com.ixtetec.device.logic.data;

import com.ixtetec.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepData extends BaseData {

    /**
     * One stage segment: type is one of the stage constants below, and begin and end are its
     * bounds.
     */
    public static class Data {
        public int type = 0;
        public int begin = 0;
        public int end = 0;
    }

    public static final int DEEPSLEEP = 1; // 深度睡眠
    public static final int SHALLOWSLEEP = 2; // 浅度睡眠
    public static final int KUAISLEEP = 3; // 快速眼动
    public static final int SOBER = 4; // 清醒
    public long dataId = -1;
    /**
     * Sorted by begin. GetDatas hands out this same list, so edits made through it bypass that
     * ordering.
     */
    private ArrayList<Data> datas = new ArrayList<Data>();

    public SleepData() {

    }

    /**
     * Rebuilds the list through AddData, so the copy owns new Data objects and keeps only one
     * segment per begin.
     */
    public SleepData(SleepData data) {

        dataId = data.dataId;

        for (Data it : data.datas) {
            AddData(it.type, it.begin, it.end);
        }

    }

    public SleepData(JSONObject obj) {

        if (obj == null) {
            return;
        }

        try {
            dataId = obj.optLong("dataId", -1);
            // Text that is not a JSON object throws here, before any segment is added, so the
            // array fallback below starts from an empty list.
            JSONObject dqdata = new JSONObject(obj.optString("datas", "{}"));
            Iterator iterator = dqdata.keys();
            while (iterator.hasNext()) {
                JSONObject chlds = dqdata.optJSONObject(iterator.next().toString());
                if (chlds == null) {
                    continue;
                }
                Data data = new Data();
                // A segment without a type is read as 2, SHALLOWSLEEP.
                data.type = chlds.optInt("type", 2);
                data.begin = chlds.optInt("begin", 0);
                data.end = chlds.optInt("end", 0);

                datas.add(data);
            }

            // JSON object keys come back in no defined order, so sorting restores begin order.
            Collections.sort(datas, mCom);

        } catch (JSONException e) {

            // "datas" may also be stored as a JSON array
            try {
                JSONArray argjson = new JSONArray(obj.optString("datas", "[]"));
                int len = argjson.length();
                for (int i = 0; i < len; i++) {
                    JSONObject chlds = argjson.optJSONObject(i);
                    if (chlds == null) {
                        continue;
                    }
                    Data data = new Data();
                    data.type = chlds.optInt("type", 2);
                    data.begin = chlds.optInt("begin", 0);
                    data.end = chlds.optInt("end", 0);

                    datas.add(data);
                }

                Collections.sort(datas, mCom);

            } catch (JSONException e2) {
                // Both forms failed. The error is only logged, and the object keeps its dataId
                // with no segments.
                LogUtil.d(
                        TAG,
                        String.format("Parse %s error:%s\n%s", getClass()
                                .getSimpleName(), obj.toString(), e2.getLocalizedMessage()));
            }
        }
    }

    /**
     * Instance initializers run before any constructor body, so this comparator is set when the
     * constructors sort.
     */
    private Comparator mCom = new Comparator<Data>() {

        public int compare(Data lhs, Data rhs) {
            return Integer.compare(lhs.begin, rhs.begin);
        }
    };

    public String ToJsonString() {
        return new JSONObject(ToMap()).toString();
    }

    public Map<String, Object> ToMap() {
        Map<String, Object> res = new HashMap<String, Object>();

        Map<String, Object> map = new HashMap<String, Object>();
        for (Data data : datas) {
            Map<String, Object> chlds = new HashMap<String, Object>();
            chlds.put("type", data.type);
            chlds.put("begin", data.begin);
            chlds.put("end", data.end);
            // Keyed by begin as text, so two segments sharing a begin would collapse into the last
            // one written.
            map.put(String.valueOf(data.begin), chlds);
        }
        if (dataId != -1) {
            res.put("dataId", dataId);
        }
        res.put("datas", new JSONObject(map).toString());
        return res;
    }

    /**
     * Example: with begins 100 and 300, AddData(1, 200, 250) appends the segment, sorts to 100,
     * 200, 300 and returns true. AddData(3, 300, 400) then rewrites the 300 segment in place and
     * returns true without sorting.
     */
    public boolean AddData(int type, int begin, int end) {
        for (Data data : datas) {
            if (data.begin == begin) {
                data.type = type;
                data.begin = begin;
                data.end = end;
                return true;
            }
        }
        Data data = new Data();
        data.type = type;
        data.begin = begin;
        data.end = end;
        boolean ret = datas.add(data);

        Collections.sort(datas, mCom);

        return ret;
    }

    /**
     * An out-of-range index returns null and leaves the list unchanged. GetData below follows the
     * same rule.
     */
    public Data DelData(int index) {
        if (index < 0 || index >= datas.size()) {
            return null;
        }
        return datas.remove(index);
    }

    public Data GetData(int index) {
        if (index < 0 || index >= datas.size()) {
            return null;
        }
        return datas.get(index);
    }

    public int GetDataSize() {
        return datas.size();
    }

    public final ArrayList<Data> GetDatas() {
        return datas;
    }
}
