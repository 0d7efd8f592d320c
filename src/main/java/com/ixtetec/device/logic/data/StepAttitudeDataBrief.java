/*
 * Holds a gait summary for one time span: totals, averages and five landingType values. It
 * converts between JSON and a map. The constructor reads each key using the field's current value
 * as the fallback, and ToMap writes every field back. The run/walk and item type constants are
 * declared but not read within this class.
 */
package com.ixtetec.device.logic.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StepAttitudeDataBrief extends BaseData implements Serializable {

    /*
	*	"id": -100(主键, 有就填, 没有不填),
	*	"dataId": -100(唯一键, 有就填, 没有不填),
	*	"verify": 1(启用标志),
	*	"time": 74246,(所在时间)
	*	"timeLen": 793,(该时段时长)
	*	"burning": 4466,(该时段燃烧热量)
	*	"stepNum": 5556,(该时段步数)
	*	"aveCadence": 264,(该时段平均步频)
	*	"aveStride": 485,(该时段平均步幅)
	*	"landingType0": 0,
	*	"landingType1": 0,
	*	"landingType2": 90,
	*	"landingType3": 10,
	*	"landingType4": 0,
	*	"aveForce": 52207,(平均触底力量)
	*	"aveStepTime": 256,(平均落地时长)
	*	"aveStepAngle": 29,(平均迈步角度)
	*	"aveHandringAngle": 45,
    */

    public static final int Type_Run = 0; // 跑步类型
    public static final int Type_Walk = 1; // 行走类型

    public static final int Item_Type_Step_Time = 0; // 步时
    public static final int Item_Type_Step_Force = 1; // 步力
    public static final int Item_Type_Step_Angle = 2; // 步角
    public static final int Item_Type_Leg_Angle = 3; // 腿角
    public static final int Item_Type_Step_Type = 4; // 步型
    public static final int Item_Type_Hand_Angle = 5; // 手角
    public long id = -1;
    public long dataId = -1;
    /**
     * verify defaults to 1, the enable flag from the header note, so JSON without the key leaves
     * it at 1.
     */
    public int verify = 1;
    public int time = 0;
    public int timeLen = 0;
    public int burning = 0;
    public int stepNum = 0;
    public int aveCadence = 0;
    public int aveStride = 0;
    public int landingType0 = 0;
    public int landingType1 = 0;
    public int landingType2 = 0;
    public int landingType3 = 0;
    public int landingType4 = 0;
    public int aveForce = 0;
    public int aveStepTime = 0;
    public int aveStepAngle = 0;
    public int aveHandringAngle = 0;

    public StepAttitudeDataBrief() {

    }

    public StepAttitudeDataBrief(JSONObject obj) {
        // Null input leaves every field at its declared default.
        if (obj == null) {
            return;
        }

        // Absent keys keep the defaults above: -1 for id and dataId, 1 for verify and 0 for
        // everything else.
        id = obj.optLong("id", id);
        dataId = obj.optLong("dataId", dataId);
        verify = obj.optInt("verify", verify);
        time = obj.optInt("time", time);
        timeLen = obj.optInt("timeLen", timeLen);
        burning = obj.optInt("burning", burning);
        stepNum = obj.optInt("stepNum", stepNum);

        aveCadence = obj.optInt("aveCadence", aveCadence);
        aveStride = obj.optInt("aveStride", aveStride);
        // The five landingType values are read and written independently, and nothing here checks
        // their sum.
        landingType0 = obj.optInt("landingType0", landingType0);
        landingType1 = obj.optInt("landingType1", landingType1);
        landingType2 = obj.optInt("landingType2", landingType2);
        landingType3 = obj.optInt("landingType3", landingType3);
        landingType4 = obj.optInt("landingType4", landingType4);
        aveForce = obj.optInt("aveForce", aveForce);
        aveStepTime = obj.optInt("aveStepTime", aveStepTime);
        aveStepAngle = obj.optInt("aveStepAngle", aveStepAngle);
        aveHandringAngle = obj.optInt("aveHandringAngle", aveHandringAngle);
    }

    public String ToJsonString() {
        return new JSONObject(ToMap()).toString();
    }

    public Map<String, Object> ToMap() {
        Map<String, Object> res = new HashMap<String, Object>();

        if (id != -1) {
            res.put("id", id);
        }
        if (dataId != -1) {
            res.put("dataId", dataId);
        }

        res.put("verify", verify);
        res.put("time", time);
        res.put("timeLen", timeLen);
        res.put("burning", burning);
        res.put("stepNum", stepNum);

        // Every map key matches the key the constructor reads, so the JSON of this map parses back
        // into the same values.
        res.put("aveCadence", aveCadence);
        res.put("aveStride", aveStride);
        res.put("landingType0", landingType0);
        res.put("landingType1", landingType1);
        res.put("landingType2", landingType2);
        res.put("landingType3", landingType3);
        res.put("landingType4", landingType4);
        res.put("aveForce", aveForce);
        res.put("aveStepTime", aveStepTime);
        res.put("aveStepAngle", aveStepAngle);
        res.put("aveHandringAngle", aveHandringAngle);

        return res;
    }
}
