/*
 * Holds a day's action counts keyed by time, with a cloud dataId and a date. The JSON constructor
 * reads "datas" as an object keyed by time or as an array, then sorts entries by time. ToMap
 * writes the entries back keyed by time inside a JSON text. AddData adds counts into the entry for
 * a given time, so a list built only through it stays sorted with one entry per time.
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

public class UserActionData extends BaseData {

    public static class Data {
        public int time;
        public int action;
    }


    public long dataId = -1;    // 云端数据id
    public String date = "";
    /**
     * The list is private, but GetDatas hands out this same list, so changes made outside reach
     * it.
     */
    private ArrayList<Data> datas = new ArrayList<>();
    public UserActionData() {
    }

    public UserActionData(JSONObject jo) {
        if (jo == null)
            return;
        try {
            dataId = jo.optLong("dataId", -1);
            // A missing date gives the empty string.
            date = jo.optString("date");
            // Object text is tried first; array text makes the JSONObject constructor throw, and
            // parsing falls to the array branch. Entries that are not objects are skipped.
            JSONObject object = new JSONObject(jo.optString("datas", "{}"));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                JSONObject temp = object.optJSONObject(keys.next().toString());
                if (temp == null)//未检测到动作数据
                    continue;
                Data data = new Data();
                data.time = temp.optInt("time", 0);
                data.action = temp.optInt("action", 0);
                datas.add(data);
            }
            Collections.sort(datas, mCom);

        } catch (JSONException e1) {
            try {
                JSONArray jsonArray = new JSONArray(jo.optString("datas", "[]"));
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject temp = jsonArray.optJSONObject(i);
                    if (temp == null)//未检测到动作数据
                        continue;
                    Data data = new Data();
                    data.time = temp.optInt("time", 0);
                    data.action = temp.optInt("action", 0);
                    datas.add(data);
                }
                Collections.sort(datas, mCom);
            } catch (JSONException e2) {
                LogUtil.d(TAG, String.format("Parse %s error:%s\n%s", this.getClass().getSimpleName(),
                        jo.toString(), e2.getLocalizedMessage()));
            }
        }

    }

    @Override
    public String ToJsonString() {
        return new JSONObject(ToMap()).toString();
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> datas = new HashMap<>();
        for (Data data : this.datas) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("time", data.time);
            obj.put("action", data.action);
            datas.put(String.valueOf(data.time), obj);
        }
        if (dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("datas", new JSONObject(datas).toString());
        map.put("date", date);
        return map;
    }

    private final Comparator<Data> mCom = new Comparator<Data>() {
        @Override
        public int compare(Data o1, Data o2) {
            return Integer.compare(o1.time, o2.time);
        }
    };

    /**
     * Adds to the count at an existing time and returns that entry, or inserts a new entry and
     * re-sorts. For example, AddData(600, 2) then AddData(600, 3) leaves one entry with action 5.
     * A negative add lowers the count.
     */
    public Data AddData(int time, int add) {
        for (Data data : datas) {
            if (data.time == time) {
                data.action += add;
                return data;
            }
        }
        Data data = new Data();
        data.time = time;
        data.action = add;
        datas.add(data);
        Collections.sort(datas, mCom);
        return data;
    }

    /**
     * Indexes follow the time-sorted order; an out-of-range index gives null.
     */
    public Data DelData(int idx) {
        if (idx < 0 || idx >= datas.size())
            return null;
        return datas.remove(idx);

    }

    public Data GetData(int idx) {
        if (idx < 0 || idx >= datas.size())
            return null;
        return datas.get(idx);

    }

    public int GetDataSize() {
        return datas.size();
    }

    public final ArrayList<Data> GetDatas(){
        return datas;
    }
}
