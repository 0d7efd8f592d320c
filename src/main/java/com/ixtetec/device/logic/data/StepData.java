/*
 * Holds one record of step segments, each with begin and end times, calories, steps, distance,
 * floors and duration, plus a cloud dataId and a verify flag. The JSON constructor reads "datas"
 * as a string holding either an object keyed by begin time or an array, then sorts segments by
 * begin. ToMap writes them back as an object keyed by begin, nested as a JSON string. The add
 * methods update the segment with the same begin or append a new one.
 */
package com.ixtetec.device.logic.data;

import com.ixtetec.framework.utils.LogUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepData extends BaseData {

    /**
     * Source-only marker for ints that should be one of the STEP_DATA_FROM_* constants; the
     * compiler discards it and nothing is checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    public @interface StepDataFrom {

    }

    public static final int STEP_DATA_FROM_APP = 0;          //app

    public static final int STEP_DATA_FROM_HAND_RING = 1;

    public static final int STEP_DATA_FROM_RUN_SPIRIT = 2;    //runspirit

    /**
     * begin is a segment's identity: addData matches on it and ToMap keys by it, so segments
     * sharing a begin collapse into one on output.
     */
    public static class Data {
        public int type = 0;
        public int begin = 0;
        public int end = 0;
        public int burning = 0;   // 卡路里
        public int stepNum = 0;         // 步数
        public int walkLen = 0;         // 距离
        public int floor = 0;          // 楼层
        public int timeLen = 0;         //时间长度
    }

    @Override
    public String ToJsonString() {
        return new JSONObject(ToMap()).toString();
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> datas = listToMap(this.datas);
        if (dataId != -1) {
            map.put("dataId", dataId);
        }
        map.put("verify", verify);
        map.put("datas", new JSONObject(datas).toString());

        return map;
    }

    /**
     * Keys each segment by String.valueOf(begin), e.g. begin 28800 becomes "28800"; for duplicate
     * begins the later one in the list wins, and the HashMap keeps no order.
     */
    private Map<String, Object> listToMap(List<Data> datas){
        Map<String, Object> dataMap = new HashMap<>();
        for(Data data: datas){
            Map<String, Object> map = new HashMap<>();
            map.put("type", data.type);
            map.put("begin", data.begin);
            map.put("end", data.end);
            map.put("burning", data.burning);
            map.put("stepNum", data.stepNum);
            map.put("walkLen", data.walkLen);
            map.put("floor", data.floor);
            map.put("timeLen", data.timeLen);

            dataMap.put(String.valueOf(data.begin), map);
        }
        return dataMap;
    }

    public StepData() {
    }

    public StepData(JSONObject jo) {
        if (jo == null)
            return;
        try {
            dataId = jo.optLong("dataId", dataId);
            verify = jo.optInt("verify", verify);
            // new JSONObject throws JSONException for array text such as "[{...}]", which sends
            // parsing to the array branch; entries that are not objects are skipped in both
            // branches.
            JSONObject obj = new JSONObject(jo.optString("datas", "{}"));
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                JSONObject temp = obj.optJSONObject(keys.next());
                if (temp == null)//未检测到步数数据
                    continue;
                Data data = new Data();
                data.type = temp.optInt("type", 0);
                data.begin = temp.optInt("begin", 0);
                data.end = temp.optInt("end", 0);
                data.burning = temp.optInt("burning", 0);
                data.stepNum = temp.optInt("stepNum", 0);
                data.walkLen = temp.optInt("walkLen", 0);
                data.floor = temp.optInt("floor", 0);
                data.timeLen = temp.optInt("timeLen", 0);
                datas.add(data);
            }
            // Sorting by begin restores time order, so getData(0) is the earliest segment; mCom is
            // already set because field initializers run before the constructor body.
            Collections.sort(datas, mCom);
        } catch (JSONException e1) {
            try {
                JSONArray arrays = new JSONArray(jo.optString("datas", "[]"));
                int length = arrays.length();
                for (int i = 0; i < length; i++) {
                    JSONObject temp = arrays.optJSONObject(i);
                    if (temp == null)//未检测到步数数据
                        continue;
                    Data data = new Data();
                    data.type = temp.optInt("type", 0);
                    data.begin = temp.optInt("begin", 0);
                    data.end = temp.optInt("end", 0);
                    data.burning = temp.optInt("burning", 0);
                    data.stepNum = temp.optInt("stepNum", 0);
                    data.walkLen = temp.optInt("walkLen", 0);
                    data.floor = temp.optInt("floor", 0);
                    data.timeLen = temp.optInt("timeLen", 0);
                    datas.add(data);
                }
                Collections.sort(datas, mCom);
            } catch (JSONException e2) {
                LogUtil.d(TAG, String.format("Parse %s error:%s\n%s", this.getClass().getSimpleName(),
                        jo.toString(), e2.getLocalizedMessage()));
            }
        }
    }

    private final Comparator<Data> mCom = new Comparator<Data>() {
        @Override
        public int compare(Data d1, Data d2) {
            return Integer.compare(d1.begin, d2.begin);
        }
    };

    /**
     * Upserts by start: a segment with the same begin has all its other fields overwritten, giving
     * true; otherwise a new one is appended unsorted, so later adds follow insertion order.
     */
    private boolean addData(int type,int start, int end, int burning, int stepNum, int walkLen,
                            int floor, int timeLen,@StepDataFrom int from) {
        for (Data data : datas) {
            if (data.begin == start) {
                data.type = type;
                data.end = end;
                data.burning = burning;
                data.stepNum = stepNum;
                data.walkLen = walkLen;
                data.floor = floor;
                data.timeLen = timeLen;
                return true;
            }
        }
        Data data = new Data();
        data.type = type;
        data.begin = start;
        data.end = end;
        data.burning = burning;
        data.stepNum = stepNum;
        data.walkLen = walkLen;
        data.floor = floor;
        data.timeLen = timeLen;

        return datas.add(data);
    }

    /**
     * The three public adders differ only in the source value passed: 0 app, 1 hand ring, 2 run
     * spirit, matching STEP_DATA_FROM_*.
     */
    public boolean addAppData(int type,int start, int end, int burning, int stepNum, int walkLen, int floor, int timelen) {
        return addData(type,start,end,burning,stepNum,walkLen,floor,timelen,0);
    }

    public boolean addHandRingData(int type,int start, int end, int burning, int stepNum, int walkLen, int floor, int timelen) {
        return addData(type,start,end,burning,stepNum,walkLen,floor,timelen,1);
    }

    public boolean addRunSpiritData(int type,int start, int end, int burning, int stepNum, int walkLen, int floor, int timelen) {
        return addData(type,start,end,burning,stepNum,walkLen,floor,timelen,2);
    }

    public Data getData(int idx) {
        if (idx < 0 || idx >= datas.size())
            return null;
        return datas.get(idx);
    }

    public int getDatasSize() {
        return datas.size();
    }

    private void pick(List<Data> list, Map<Integer, Data> map) {
        for (Data d : list) {
            map.put(d.begin, d);
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it change this record and what ToMap
     * writes.
     */
    public final ArrayList<Data> getDatas() {
        return datas;
    }

    public long dataId = -1; // 云端数据id
    public int verify = 1;
    public final ArrayList<Data> datas = new ArrayList<>(); // 步数的数据
}
