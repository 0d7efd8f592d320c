/*
 * Holds one day's gait segments. Each Data carries step count, calories and gait averages for a
 * span keyed by begin. The JSON constructor reads "datas" as a string holding either an object or
 * an array of segments, then sorts them by begin. ToMap writes them back as the text of an object
 * keyed by begin. AddData inserts in place and relies on the list already being in begin order.
 */
package com.ixtetec.device.logic.data;

import com.ixtetec.framework.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepAttitudeData extends BaseData implements Serializable {

    /*
    *   "dataId": -100(主键, 有就填, 没有不填),
    *   "date": 55930304(步态所在那天, unix 秒),
    *   "datas": { //时段数据, 以 begin 为键
    *           "2448": {
    *			"begin": 2448, //时段开始时间
    *			"end": 3650, //时段结束时间
    *			"type": 0, //时段类型
    *			"burning": 444, //时段燃烧卡路里
    *			"stepNum": 555, //时段步数
    *			"timeLen": 252, //时段时长
    *			"cadence": 152, //步频
    *			"stride": 78, //步幅
    *			"force": 141, //平均落地力量
    *			"stepTime": 208, //平均落地时间
    *			"stepAngle": 24, //平均迈步角度
    *			"handringAngle": 45
    *           },
    *		    ......
    *       }
    * */
    public long dataId = -1;
    /**
     * verify starts at 1 and isEnd at 0, and both keep these values when the JSON lacks their
     * keys.
     */
    public int verify = 1;
    public int isEnd = 0;
    public long date = 0;
    /**
     * Sorted by begin. GetDatas returns this same list, not a copy.
     */
    private ArrayList<Data> datas = new ArrayList<Data>();

    public StepAttitudeData() {

    }

    public StepAttitudeData(JSONObject obj) {
        if (obj == null) {
            return;
        }

        // Local comparator ordering segments by begin, shared by both parse paths below.
        Comparator comparator = new Comparator<Data>() {

            public int compare(Data lhs, Data rhs) {
                return Integer.compare(lhs.begin, rhs.begin);
            }
        };

        try {
            // Each fallback is the field's current value, so missing keys keep the defaults
            // declared above.
            dataId = obj.optLong("dataId", dataId);
            verify = obj.optInt("verify", verify);
            isEnd = obj.optInt("isEnd", isEnd);
            date = obj.optLong("date", date);

            // A missing key gives "{}", which parses to no segments. Text that is not a JSON
            // object throws here, before any segment is read, so the array fallback starts with an
            // empty list.
            JSONObject dqdata = new JSONObject(obj.optString("datas", "{}"));
            Iterator iterator = dqdata.keys();
            while (iterator.hasNext()) {
                JSONObject chlds = dqdata.optJSONObject(iterator.next().toString());
                if (chlds == null) {
                    continue;
                }
                Data data = new Data();
                // Missing keys keep the Data defaults of 0.
                data.begin = chlds.optInt("begin", data.begin);
                data.end = chlds.optInt("end", data.end);
                data.type = chlds.optInt("type", data.type);
                data.burning = chlds.optInt("burning", data.burning);
                data.stepNum = chlds.optInt("stepNum", data.stepNum);
                data.timeLen = chlds.optInt("timeLen", data.timeLen);
                data.cadence = chlds.optInt("cadence", data.cadence);
                data.stride = chlds.optInt("stride", data.stride);
                data.force = chlds.optInt("force", data.force);
                data.stepTime = chlds.optInt("stepTime", data.stepTime);
                data.stepAngle = chlds.optInt("stepAngle", data.stepAngle);
                data.handringAngle = chlds.optInt("handringAngle", data.handringAngle);
                datas.add(data);
            }

            // JSON object keys come back in no set order, so sorting restores begin order.
            Collections.sort(datas, comparator);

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
                    data.begin = chlds.optInt("begin", data.begin);
                    data.end = chlds.optInt("end", data.end);
                    data.type = chlds.optInt("type", data.type);
                    data.burning = chlds.optInt("burning", data.burning);
                    data.stepNum = chlds.optInt("stepNum", data.stepNum);
                    data.timeLen = chlds.optInt("timeLen", data.timeLen);
                    data.cadence = chlds.optInt("cadence", data.cadence);
                    data.stride = chlds.optInt("stride", data.stride);
                    data.force = chlds.optInt("force", data.force);
                    data.stepTime = chlds.optInt("stepTime", data.stepTime);
                    data.stepAngle = chlds.optInt("stepAngle", data.stepAngle);
                    data.handringAngle = chlds.optInt("handringAngle", data.handringAngle);
                    datas.add(data);
                }

                Collections.sort(datas, comparator);

            } catch (JSONException e2) {
                // Both forms failed. Only a debug log is written, and the object keeps its scalar
                // fields with no segments.
                LogUtil.d(
                        TAG,
                        String.format("Parse %s error:%s\n%s", getClass()
                                .getSimpleName(), obj.toString(), e2.getLocalizedMessage()));
            }
        }
    }

    public String ToJsonString() {
        return new JSONObject(ToMap()).toString();
    }

    public Map<String, Object> ToMap() {
        Map<String, Object> res = new HashMap<String, Object>();

        Map<String, Object> datas_map = new HashMap<>();
        for (Data data : datas) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("begin", data.begin);
            map.put("end", data.end);
            map.put("type", data.type);
            map.put("burning", data.burning);
            map.put("stepNum", data.stepNum);
            map.put("timeLen", data.timeLen);
            map.put("cadence", data.cadence);
            map.put("stride", data.stride);
            map.put("force", data.force);
            map.put("stepTime", data.stepTime);
            map.put("stepAngle", data.stepAngle);
            map.put("handringAngle", data.handringAngle);
            // Keyed by begin as text, matching the object form the constructor reads back.
            datas_map.put(String.valueOf(data.begin), map);
        }

        if (dataId != -1) {
            res.put("dataId", dataId);
        }
        res.put("verify", verify);
        res.put("isEnd", isEnd);
        res.put("date", date);
        // datas is nested as a JSON string rather than as an object, which is the form the
        // constructor parses with optString.
        res.put("datas", new JSONObject(datas_map).toString());

        return res;
    }

    // Keeps datas ordered by begin; an entry with the same begin is overwritten
    public boolean AddData(Data data) {
        int i = 0;
        for (Data dat : datas) {

            // Example: with begins 10 and 30, adding begin 20 passes 10, so i becomes 1. 30 is
            // greater, so the new Data is inserted at index 1, giving 10, 20, 30.
            if (dat.begin > data.begin) {
                // The caller's Data object itself is stored, so later changes to it show up in the
                // list. Returning right after the insert also stops iteration over a list that was
                // just modified.
                datas.add(i, data);
                return true;
            }
            // On an equal begin, the existing object is updated field by field and the caller's
            // object is not stored.
            if (dat.begin == data.begin) {
                dat.begin = data.begin;
                dat.end = data.end;
                dat.type = data.type;
                dat.burning = data.burning;
                dat.stepNum = data.stepNum;
                dat.timeLen = data.timeLen;
                dat.cadence = data.cadence;
                dat.stride = data.stride;
                dat.force = data.force;
                dat.stepTime = data.stepTime;
                dat.stepAngle = data.stepAngle;
                dat.handringAngle = data.handringAngle;
                return true;
            }
            i++;
        }

        // Reached when the list is empty or every begin is smaller, so appending keeps the order.
        // The method returns true on every path.
        datas.add(data);
        return true;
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

    /**
     * One gait segment. All fields are plain ints defaulting to 0, and no ranges or units are
     * enforced here.
     */
    public static class Data implements Serializable {
        public int begin = 0;
        public int end = 0;
        public int type = 0;
        public int burning = 0;
        public int stepNum = 0;
        public int timeLen = 0;
        public int cadence = 0;
        public int stride = 0;
        public int force = 0;
        public int stepTime = 0;
        public int stepAngle = 0;
        public int handringAngle = 0;
    }
}
