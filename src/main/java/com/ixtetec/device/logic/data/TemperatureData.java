/*
 * Holds a record of temperature samples, each a time and a value, with a cloud dataId and a verify
 * flag. The JSON constructor reads "datas" as a string holding an object keyed by time or, failing
 * that, an array, and sorts samples by time. ToMap writes them back keyed by time inside a JSON
 * text. addData keeps the list sorted, so index 0 is the earliest sample and getLastData gives the
 * latest.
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

public class TemperatureData extends BaseData{

    public static class Data{
        public int time;
        public float temperature;
    }
    public long dataId = -1; // 云端数据id
    /**
     * Set to true only when the JSON verify value is exactly 1.
     */
    public boolean verify = false;          // 是否校验
    public ArrayList<Data> datas = new ArrayList<>(); // 数据
    public TemperatureData() {
    }

    public TemperatureData(JSONObject jo) {
        if (jo == null)
            return;
        try {
            dataId = jo.optLong("dataId",-1);
            verify = jo.optInt("verify",0) == 1;
            // Parsing array text as an object throws JSONException, which moves parsing to the
            // array branch; entries that are not objects are skipped in both branches.
            JSONObject object = new JSONObject(jo.optString("datas", "{}"));
            Iterator<String> keys = object.keys();
            while(keys.hasNext()){
                JSONObject temp = object.optJSONObject(keys.next().toString());
                if (temp == null)//未检测到温度数据
                    continue;
                Data data = new Data();
                data.time = temp.optInt("time", 0);
                data.temperature = (float) temp.optDouble("temperature", 0);
                datas.add(data);
            }
            Collections.sort(datas,mCom);
        } catch (JSONException e1) {
            try {
                JSONArray jsonArray = new JSONArray(jo.optString("datas", "[]"));
                int length = jsonArray.length();
                for(int i = 0; i < length; i++){
                    JSONObject temp = jsonArray.optJSONObject(i);
                    if (temp == null)//未检测到温度数据
                        continue;
                    Data data = new Data();
                    data.time = temp.optInt("time", 0);
                    data.temperature = (float) temp.optDouble("temperature", 0);
                    datas.add(data);
                }
                Collections.sort(datas,mCom);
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
        for(Data data: this.datas){
            Map<String, Object> obj = new HashMap<>();
            obj.put("time", data.time);
            obj.put("temperature", data.temperature);
            datas.put(String.valueOf(data.time), obj);
        }
        if (dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("datas", new JSONObject(datas).toString());
        return map;
    }

    /**
     * Orders samples by ascending time.
     */
    private final Comparator<Data> mCom = new Comparator<Data>() {
        @Override
        public int compare(Data o1, Data o2) {
            if(o1.time > o2.time)
                return 1;
            return o1.time < o2.time ? -1 : 0;
        }
    };

    /**
     * Appends and then re-sorts the whole list on every call, so each add costs a full sort;
     * samples with duplicate times are kept as separate entries.
     */
    public boolean addData(int time,float temperature) {
        Data data = new Data();
        data.time = time;
        data.temperature = temperature;
        boolean result = datas.add(data);
        Collections.sort(datas,mCom);
        return result;
    }

    /**
     * Indexes refer to the time-sorted order; an out-of-range index returns null.
     */
    public Data deleteData(int idx){
        if (idx < 0 || idx >= datas.size())
            return null;
        return datas.remove(idx);

    }

    public Data getData(int idx) {
        if (idx < 0 || idx >= datas.size())
            return null;
        return datas.get(idx);

    }

    public Data getLastData(){
        if (datas == null || datas.isEmpty())
            return null;
        return datas.get(datas.size() - 1);
    }

    public final ArrayList<Data> getDatas(){
        return datas;
    }
}
