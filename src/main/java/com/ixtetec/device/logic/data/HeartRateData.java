/*
 * Holds a set of heart-rate samples under one dataId. Each sample has a type, a time and a
 * heart-rate value, and the list is kept sorted by time. As in the other record classes, "datas"
 * is a JSON string accepted in either keyed-object or array form and always written back as an
 * object keyed by time.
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

public class HeartRateData extends BaseData {
    public HeartRateData() {
    }

    public HeartRateData(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            // Unlike the other fields in these classes, dataId falls back to a fixed -1 rather
            // than the current value when the key is missing.
            dataId = data.optLong("dataId", -1);
            JSONObject datsArry = new JSONObject(data.optString("datas", "{}"));
            Iterator<String> it = datsArry.keys();
            while (it.hasNext()) {
                JSONObject dataJo = datsArry.optJSONObject(it.next().toString());
                if (dataJo == null)
                    continue;

                Data d = new Data();
                // Missing sample fields become 0.
                d.type = dataJo.optInt("type", 0);
                d.time = dataJo.optInt("time", 0);
                d.heartRate = dataJo.optInt("heartRate", 0);
                datas.add(d);
            }
            Collections.sort(datas, mCom);
        } catch (JSONException e) {
            try {
                // Array fallback, reached when the "datas" string is not a JSON object; non-object
                // elements are skipped.
                JSONArray datsArry = new JSONArray(data.optString("datas", "[]"));
                int len = datsArry.length();
                for (int i = 0; i < len; i++) {
                    JSONObject dataJo = datsArry.optJSONObject(i);
                    if (dataJo == null)
                        continue;

                    Data d = new Data();
                    d.type = dataJo.optInt("type", 0);
                    d.time = dataJo.optInt("time", 0);
                    d.heartRate = dataJo.optInt("heartRate", 0);
                    datas.add(d);
                }
                Collections.sort(datas, mCom);
            } catch (JSONException e2) {
                // Both forms failed: the error is logged and dataId keeps what was read, while the
                // list stays empty.
                LogUtil.d(TAG, String.format("Parse %s error:%s\n%s", HeartRateData.this.getClass().getSimpleName(), data.toString(), e2.getLocalizedMessage()));
            }
        }
    }

    @Override
    public String ToJsonString() {
        return (new JSONObject(ToMap())).toString();
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> datsMap = new HashMap<>();
        for (Data dat : datas) {
            Map<String, Object> datMap = new HashMap<>();
            datMap.put("type", dat.type);
            datMap.put("time", dat.time);
            datMap.put("heartRate", dat.heartRate);
            // The key is the unpadded time. Two samples with the same time map to one key, and the
            // later one in sorted list order overwrites the earlier.
            datsMap.put(String.valueOf(dat.time), datMap);
        }
        if (dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("datas", (new JSONObject(datsMap)).toString());
        return map;
    }

    public static final int NOR = 0;
    public static final int SLEEP = 1;
    public static final int STEP = 2;
    public static final int SPORT = 3;

    public static class Data {
        public int type;
        public int time;
        public int heartRate;

        public Data() {
        }
    }

    /**
     * Declared with the raw Comparator type, but it orders Data samples by ascending time.
     */
    private Comparator mCom = new Comparator<Data>() {
        @Override
        public int compare(Data one, Data two) {
            return Integer.compare(one.time, two.time);
        }
    };

    /**
     * Builds a sample, appends it and re-sorts the whole list. Samples with an equal time are all
     * kept in the list, though ToMap later writes only one of them.
     */
    public boolean AddData(int type, int time, int heartRate) {
        Data d = new Data();
        d.type = type;
        d.time = time;
        d.heartRate = heartRate;
        boolean isSuc = datas.add(d);
        Collections.sort(datas, mCom);
        return isSuc;
    }

    /**
     * Out-of-range indices return null; otherwise the removed sample is returned.
     */
    public Data DelData(int idx) {
        if (idx >= 0 && idx < datas.size()) {
            return datas.remove(idx);
        }
        return null;
    }

    public Data GetData(int idx) {
        if (idx >= 0 && idx < datas.size()) {
            return datas.get(idx);
        }
        return null;
    }

    public int GetDataSize() {
        return datas.size();
    }

    /**
     * Returns the live list, so external changes skip the sorting done by AddData.
     */
    final public ArrayList<Data> GetDatas() {
        return this.datas;
    }

    public long dataId = -1;
    private ArrayList<Data> datas = new ArrayList<>();
}
