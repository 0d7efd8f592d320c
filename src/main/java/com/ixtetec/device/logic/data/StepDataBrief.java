/*
 * Holds one day's step totals together with a local id, a cloud dataId, a date and a goal
 * percentage, read from and written to a flat JSON map. recalculateData rebuilds the totals from a
 * list of StepData segments.
 */
package com.ixtetec.device.logic.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StepDataBrief extends BaseData implements Serializable {



    public StepDataBrief() {
    }

    /**
     * Each missing key keeps the field's default, so an empty object leaves both ids at -1 and the
     * totals at 0.
     */
    public StepDataBrief(JSONObject jo) {
        if (jo == null)
            return;

        id = jo.optLong("id", id);
        dataId = jo.optLong("dataId",dataId);
        date = jo.optString("date", date);
        percent = jo.optInt("percent", percent);                // 目标达成%
        timeLen = jo.optInt("timeLen", timeLen);                // 运动时间
        burning = jo.optInt("burning", burning);                // 卡路里
        stepNum = jo.optInt("stepNum", stepNum);                // 步数
        walkLen = jo.optInt("walkLen", walkLen);                // 步行距离
        floor = jo.optInt("floor", floor);
    }

    public long id = -1;                        // 数据ID
    public long dataId = -1;                    // 云端的数据id
    public String date = "";                // 日期
    public int percent = 0;                // 目标达成%
    public int timeLen = 0;                    // 运动时间
    public int burning = 0;                    // 卡路里
    public int stepNum = 0;                    // 步数
    public int walkLen = 0;                    // 步行距离
    public int floor = 0;                    // 爬楼梯层数

    @Override
    public String ToJsonString() {
        return new JSONObject(ToMap()).toString();
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        if (id != -1) {
            map.put("id", id);
        }
        if(dataId != -1){
            map.put("dataId", dataId);
        }
        map.put("date", date);
        map.put("percent", percent);
        map.put("timeLen", timeLen);
        map.put("burning", burning);
        map.put("stepNum", stepNum);
        map.put("walkLen", walkLen);
        map.put("floor", floor);

        return map;
    }

    /**
     * Resets the five totals and then sums them over the segments, so repeated calls give the same
     * result; e.g. segments with stepNum 1200 and 800 give 2000. id, dataId, date and percent are
     * left unchanged.
     */
    public void recalculateData(int timezone, List<StepData.Data> datas){
        timeLen = 0;
        burning = 0;
        stepNum = 0;
        walkLen = 0;
        floor = 0;
        for(StepData.Data data: datas){
            burning += data.burning;
            timeLen += data.timeLen;
            floor += data.floor;
            walkLen += data.walkLen;
            stepNum += data.stepNum;
        }
    }
}
