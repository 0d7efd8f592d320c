/*
 * Holds one free-sport record: dataId, verify, isEnd, date and a list of Data segments. Each
 * segment has a type, begin and end, burning, stepNum, walkLen, heartRate and timeLen. The
 * constructor reads "datas" as a JSON string in either keyed-object or array form and sorts
 * segments by begin. AddData keeps that order by inserting in place and merges a segment whose
 * begin already exists. ToMap writes segments back keyed by begin.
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

public class HandringSportFreeData extends BaseData {
    public HandringSportFreeData() {}
    /**
     * A null object keeps all defaults. The object form is tried first, and its JSONException,
     * raised before any segment is added, switches to the array form.
     */
    public HandringSportFreeData(JSONObject data) {
        if(data==null){
            return;
        }
        try{
            dataId = data.optLong("dataId", dataId);
            verify = data.optInt("verify", verify);
            isEnd = data.optInt("isEnd", isEnd);
            date = data.optLong("date", date);
            JSONObject datsArry = new JSONObject(data.optString("datas", "{}"));
            Iterator<String> it = datsArry.keys();
            while(it.hasNext()){
                JSONObject dataJo = datsArry.optJSONObject(it.next().toString());
                if(dataJo == null)
                    continue;
                Data d = new Data();
                // Each missing key keeps the Data default, which is 0 for every field.
                d.type = dataJo.optInt("type", d.type);
                d.begin = dataJo.optInt("begin", d.begin);
                d.end = dataJo.optInt("end", d.end);
                d.burning = dataJo.optInt("burning", d.burning);
                d.stepNum = dataJo.optInt("stepNum", d.stepNum);
                d.walkLen = dataJo.optInt("walkLen", d.walkLen);
                d.heartRate = dataJo.optInt("heartRate", d.heartRate);
                d.timeLen = dataJo.optInt("timeLen", d.timeLen);
                datas.add(d);
            }
            Collections.sort(datas, mCom);
        }catch(JSONException e){
            // Array form of "datas"; non-object elements are skipped.
            try {
                JSONArray datsArry = new JSONArray(data.optString("datas", "[]"));
                int len = datsArry.length();
                for(int i=0; i < len; ++i){
                    JSONObject dataJo = datsArry.optJSONObject(i);
                    if(dataJo ==null)
                        continue;
                    Data d = new Data();
                    d.type = dataJo.optInt("type", d.type);
                    d.begin = dataJo.optInt("begin", d.begin);
                    d.end = dataJo.optInt("end", d.end);
                    d.burning = dataJo.optInt("burning", d.burning);
                    d.stepNum = dataJo.optInt("stepNum", d.stepNum);
                    d.walkLen = dataJo.optInt("walkLen", d.walkLen);
                    d.heartRate = dataJo.optInt("heartRate", d.heartRate);
                    d.timeLen = dataJo.optInt("timeLen", d.timeLen);
                    datas.add(d);
                }
                Collections.sort(datas, mCom);
            } catch (JSONException e2) {
                // When both forms fail, only a log line is written. Scalar fields read earlier are
                // kept and the segment list stays empty.
                LogUtil.d(TAG, String.format("Parse %s error:%s\n%s", HandringSportFreeData.this.getClass().getSimpleName(), data.toString(), e2.getLocalizedMessage()));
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
            datMap.put("begin", dat.begin);
            datMap.put("end", dat.end);
            datMap.put("burning", dat.burning);
            datMap.put("stepNum", dat.stepNum);
            datMap.put("walkLen", dat.walkLen);
            datMap.put("heartRate", dat.heartRate);
            datMap.put("timeLen", dat.timeLen);
            // Keys are the unpadded begin value, so segments with equal begin collapse into one
            // key.
            datsMap.put(String.valueOf(dat.begin), datMap);
        }
        // An unassigned id (-1) is omitted; verify, isEnd and date are always written.
        if (dataId != -1L) {
            map.put("dataId", Long.valueOf(this.dataId));
        }
        map.put("verify", this.verify);
        map.put("isEnd", this.isEnd);
        map.put("date", this.date);
        map.put("datas", (new JSONObject(datsMap)).toString());
        return map;
    }

    public static class Data {
        public int type;
        public int begin;
        public int end;
        public int burning;
        public int stepNum;
        public int walkLen;
        public int heartRate;
        public int timeLen;
        public Data(){}
    }
    /**
     * Assumes the list is already sorted by begin. It walks the list and inserts before the first
     * segment with a larger begin. A segment with an equal begin has its fields overwritten in
     * place, so the passed object itself is not stored. Otherwise the segment is appended. For
     * begins [100, 300], adding 200 inserts at index 1, while adding 300 overwrites the second
     * entry. It always returns true.
     */
    public boolean AddData(Data data){
        int cur = 0;
        for(Data one : datas){
            if(one.begin > data.begin){
                datas.add(cur,  data);
                return true;
            }else if(one.begin == data.begin){
                one.type= data.type;
                one.begin = data.begin;
                one.end = data.end;
                one.burning = data.burning;
                one.stepNum = data.stepNum;
                one.walkLen = data.walkLen;
                one.heartRate = data.heartRate;
                one.timeLen = data.timeLen;
                return true;
            }
            cur ++;
        }

        datas.add(data);
        return true;
    }
    /**
     * Out-of-range indices return null instead of throwing.
     */
    public Data DelData(int idx){
        if(idx >= 0 && idx < datas.size()){
            return datas.remove(idx);
        }
        return null;
    }
    /**
     * Out-of-range indices return null; a valid index returns the stored object itself, so changes
     * to it affect this record.
     */
    public Data GetData(int idx){
        if(idx >= 0 && idx < datas.size()){
            return datas.get(idx);
        }
        return null;
    }
    public int GetDataSize(){
        return datas.size();
    }
    private final Comparator<Data> mCom = new Comparator<Data>() {
        @Override
        public int compare(Data one, Data two) {
            return Integer.compare(one.begin, two.begin);
        }
    };
    /**
     * Returns the live list; direct edits can break the begin ordering that AddData relies on.
     */
    final public ArrayList<Data> GetDatas(){
        return this.datas;
    }

    /**
     * -1L marks an id not yet assigned and keeps it out of ToMap; verify starts at 1.
     */
    public long dataId = -1L;
    public int verify = 1;
    public int isEnd = 0;
    public long date = 0;
    private ArrayList<Data> datas = new ArrayList<>();
}
