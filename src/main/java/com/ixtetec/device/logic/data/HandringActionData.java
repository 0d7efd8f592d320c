/*
 * Holds one record of wristband action data: dataId, actionDate, an isAutoSync flag and a list of
 * Data entries. Each entry holds a time, countA, countB and a list of integer action codes. The
 * JSON form stores "datas" as a string holding either a keyed object or an array. The constructor
 * accepts both, and ToMap always writes the keyed-object form. The list is kept sorted by time
 * after parsing and after each AddData.
 */
package com.ixtetec.device.logic.data;

import com.ixtetec.framework.utils.LogUtil;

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

public class HandringActionData extends BaseData {
    public HandringActionData() {
    }

    /**
     * A null object leaves all defaults. Parsing first treats "datas" as an object. When new
     * JSONObject throws because the string is not an object, nothing has been added yet, and the
     * catch block parses the same string as an array instead.
     */
    public HandringActionData(JSONObject jo) {
        if (jo == null) {
            return;
        }
        try {
            this.dataId = jo.optLong("dataId", this.dataId);
            this.actionDate = jo.optLong("actionDate", this.actionDate);
            this.isAutoSync = jo.optInt("isAutoSync", this.isAutoSync);
            // "datas" is itself a JSON-encoded string, not a nested object. When the key is absent
            // the default "{}" yields an empty list without reaching the array fallback.
            JSONObject datsArry = new JSONObject(jo.optString("datas", "{}"));
            Iterator<String> it = datsArry.keys();
            while (it.hasNext()) {
                // Keys are read in whatever order the object returns them; only the sort
                // afterwards fixes the list order. Values that are not objects are skipped.
                JSONObject dataJo = datsArry.optJSONObject(it.next().toString());
                if (dataJo == null)
                    continue;
                Data data = new Data();
                data.time = dataJo.optInt("time", 0);
                data.countA = dataJo.optInt("countA", 0);
                data.countB = dataJo.optInt("countB", 0);
                data.actions = new ArrayList<>();
                JSONArray array = dataJo.optJSONArray("actions");
                if(array != null) {
                    int lenth = array.length();
                    for (int i = 0; i < lenth; i++) {
                        // An element that cannot be read as a number is stored as 0.
                        data.actions.add(array.optInt(i));
                    }
                }
                datas.add(data);
            }
            Collections.sort(datas, mCom);
        } catch (JSONException e) {
            try {
                // Array form: null or non-object elements are skipped, and the same per-entry
                // parsing applies.
                JSONArray datsArry = new JSONArray(jo.optString("datas", "[]"));
                int len = datsArry.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject dataJo = datsArry.optJSONObject(i);
                    if (dataJo == null)
                        continue;
                    Data data = new Data();
                    data.time = dataJo.optInt("time", 0);
                    data.countA = dataJo.optInt("countA", 0);
                    data.countB = dataJo.optInt("countB", 0);
                    data.actions = new ArrayList<>();
                    JSONArray array = dataJo.optJSONArray("actions");
                    if(array != null) {
                        int lenth = array.length();
                        for (int i2 = 0; i2 < lenth; i2++) {
                            data.actions.add(array.optInt(i2));
                        }
                    }
                    datas.add(data);
                }
                Collections.sort(datas, mCom);
            } catch (JSONException e2) {
                // If neither form parses, the error is only logged. dataId, actionDate and
                // isAutoSync already read are kept, and the list stays empty.
                LogUtil.d(TAG, String.format("Parse %s error:%s\n%s", HandringActionData.this.getClass().getSimpleName(), jo.toString(), e2.getLocalizedMessage()));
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
        for (Data data : datas) {
            Map<String, Object> datMap = new HashMap<>();
            datMap.put("time", data.time);
            datMap.put("countA", data.countA);
            datMap.put("countB", data.countB);
            datMap.put("actions", data.actions);
            // Keys are six-digit zero-padded times, so time 930 becomes "000930". Entries sharing
            // a time write to the same key, and only the last one in list order survives
            // serialization.
            datsMap.put(String.format(Locale.getDefault(), "%06d", data.time), datMap);
        }
        // -1 marks an unassigned id, so the key is left out rather than written as -1.
        if (dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("actionDate", actionDate);
        map.put("isAutoSync", isAutoSync);
        map.put("datas", (new JSONObject(datsMap)).toString());
        return map;
    }

    public static class Data {
        public int time;
        public int countA;
        public int countB;
        public ArrayList<Integer> actions;
    }

    /**
     * Appends and then re-sorts the whole list. Entries with an equal time are both kept, unlike
     * HandringSportFreeData, which merges them.
     */
    public boolean AddData(Data data){
        boolean isSuc = datas.add(data);
        Collections.sort(datas, mCom);
        return isSuc;
    }

    public int GetDataSize() {
        return datas.size();
    }

    private final Comparator<Data> mCom = new Comparator<Data>() {
        @Override
        public int compare(Data one, Data two) {
            return Integer.compare(one.time, two.time);
        }
    };
    /**
     * Returns the live list, not a copy. Callers that add or reorder entries directly bypass the
     * sort kept by AddData.
     */
    final public ArrayList<Data> GetDatas(){
        return this.datas;
    }

    public long dataId = -1;
    public long actionDate = 0;
    public int isAutoSync = 0;
    private final ArrayList<Data> datas = new ArrayList<>();
}
