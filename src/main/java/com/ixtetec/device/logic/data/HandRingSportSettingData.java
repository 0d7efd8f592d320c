/*
 * Stores a wristband's sport goal and reminder settings for two modes: outdoor (sent as sportType
 * 1) and free (sent as sportType 2). Settings are loaded from JSON, copied, or written back as a
 * flat map. The toSport* methods turn the stored values into band-side maps, converting units on
 * the way. sendOutdoor and sendFree push one mode's reminder map to the band through BTSetting.
 * Only when the band answers with err 0 is the full settings map uploaded through LogicMine. The
 * remind-position methods map a stored reminder value to its index in a fixed option list.
 */
package com.ixtetec.device.logic.data;

import android.content.Context;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.framework.utils.TipsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HandRingSportSettingData extends BaseData {
    public final static int Sport_Target_Distance = 1;
    public final static int Sport_Target_Time = 2;
    public final static int Sport_Target_Burning = 3;
    public final static int Sport_Target_None = 4;
    public int targetType;
    public HandRingSportSettingData() {};
    /**
     * Starts from the field defaults and then overlays whatever keys the JSON supplies.
     */
    public HandRingSportSettingData(JSONObject jo) {
        Set(jo);
    }
    /**
     * Copies the twelve outdoor and free fields one by one, and targetType, the mode the sport
     * setting pages edit.
     */
    public HandRingSportSettingData(HandRingSportSettingData other) {
        this.targetType = other.targetType;
        this.outdoorTargetType = other.outdoorTargetType;
        this.outdoorTargetDistance = other.outdoorTargetDistance;
        this.outdoorTargetTime = other.outdoorTargetTime;
        this.outdoorTargetBurning = other.outdoorTargetBurning;
        this.outdoorRemindType = other.outdoorRemindType;
        this.outdoorRemind = other.outdoorRemind;
        this.freeTargetType = other.freeTargetType;
        this.freeTargetTime = other.freeTargetTime;
        this.freeTargetBurning = other.freeTargetBurning;
        this.freeRemind = other.freeRemind;
        this.freeTargetDistance = other.freeTargetDistance;
        this.freeRemindType = other.freeRemindType;
    }

    /**
     * A null object changes nothing. Each key that is missing keeps the field's current value, so
     * Set works as a partial update over existing settings rather than a reset.
     */
    public void Set(JSONObject jo) {
        if (jo == null) {
            return;
        }
        outdoorTargetType = jo.optInt("outdoorTargetType", outdoorTargetType);
        outdoorTargetDistance = jo.optInt("outdoorTargetDistance", outdoorTargetDistance);
        outdoorTargetTime = jo.optInt("outdoorTargetTime", outdoorTargetTime);
        outdoorTargetBurning = jo.optInt("outdoorTargetBurning", outdoorTargetBurning);
        outdoorRemindType = jo.optInt("outdoorRemindType", outdoorRemindType);
        outdoorRemind = jo.optInt("outdoorRemind", outdoorRemind);
        freeTargetType = jo.optInt("freeTargetType", freeTargetType);
        freeTargetTime = jo.optInt("freeTargetTime", freeTargetTime);
        freeTargetBurning = jo.optInt("freeTargetBurning", freeTargetBurning);
        freeRemind = jo.optInt("freeRemind", freeRemind);
        freeTargetDistance = jo.optInt("freeTargetDistance", freeTargetDistance);
        freeRemindType = jo.optInt("freeRemindType", freeRemindType);
    }

    @Override
    public String ToJsonString() {
        // Serializes exactly the keys ToMap writes, so the output can be fed back into Set or the
        // JSON constructor.
        return (new JSONObject(ToMap())).toString();
    }

    @Override
    public Map<String, Object> ToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("outdoorTargetType", outdoorTargetType);
        map.put("outdoorTargetDistance", outdoorTargetDistance);
        map.put("outdoorTargetTime", outdoorTargetTime);
        map.put("outdoorTargetBurning", outdoorTargetBurning);
        map.put("outdoorRemindType", outdoorRemindType);
        map.put("outdoorRemind", outdoorRemind);
        map.put("freeTargetType", freeTargetType);
        map.put("freeTargetTime", freeTargetTime);
        map.put("freeTargetBurning", freeTargetBurning);
        map.put("freeRemind", freeRemind);
        map.put("freeTargetDistance", freeTargetDistance);
        map.put("freeRemindType", freeRemindType);
        return map;
    }

    /**
     * The type codes here match the Sport_Target_* constants. targetNum is derived per type.
     * Distance (1) is passed unchanged. Time (2) is divided by 60 with integer division, so 1830
     * becomes 30. Burning (3) is multiplied by 1000, so 25 becomes 25000. Every other type,
     * including Sport_Target_None (4), sends 0.
     */
    public Map<String, Object> toSportOutdoorTarget(){
        Map<String, Object> map = new HashMap<>();
        map.put("sportType", 1);
        map.put("sportTargetType", outdoorTargetType);
        if (outdoorTargetType == 1) {
            map.put("targetNum", outdoorTargetDistance);
        } else if (outdoorTargetType == 2) {
            map.put("targetNum", outdoorTargetTime / 60);
        } else if (outdoorTargetType == 3) {
            map.put("targetNum", outdoorTargetBurning * 1000);
        } else {
            map.put("targetNum", 0);
        }
        return map;
    }

    /**
     * Same conversion as toSportOutdoorTarget but reads the free-mode fields and tags the map with
     * sportType 2.
     */
    public Map<String, Object> toSportFreeTarget(){
        Map<String, Object> map = new HashMap<>();
        map.put("sportType", 2);
        map.put("sportTargetType", freeTargetType);
        if (freeTargetType == 1) {
            map.put("targetNum", freeTargetDistance);
        } else if (freeTargetType == 2) {
            map.put("targetNum", freeTargetTime / 60);
        } else if (freeTargetType == 3) {
            map.put("targetNum", freeTargetBurning * 1000);
        } else {
            map.put("targetNum", 0);
        }
        return map;
    }

    /**
     * Only remind type 1 (distance) passes the value unchanged. Every other type, including
     * Sport_Target_None, is divided by 60 with integer division, so 900 becomes 15 and 59 becomes
     * 0.
     */
    public Map<String, Object> toSportOutdoorRemind(){
        Map<String, Object> map = new HashMap<>();
        map.put("sportType", 1);
        map.put("sportRemindType", outdoorRemindType);
        if (outdoorRemindType == 1) {
            map.put("remindNum", outdoorRemind);
        } else {
            map.put("remindNum", outdoorRemind / 60);
        }
        return map;
    }

    public Map<String, Object> toSportFreeRemind(){
        Map<String, Object> map = new HashMap<>();
        map.put("sportType", 2);
        map.put("sportRemindType", freeRemindType);
        if (freeRemindType == 1) {
            map.put("remindNum", freeRemind);
        } else {
            map.put("remindNum", freeRemind / 60);
        }
        return map;
    }

    /**
     * Fresh objects have every type set to Sport_Target_None and every value set to 0, so their
     * target maps carry targetNum 0.
     */
    public int outdoorTargetType = Sport_Target_None;
    public int outdoorTargetDistance = 0;
    public int outdoorTargetTime = 0;
    public int outdoorTargetBurning = 0;
    public int outdoorRemindType = Sport_Target_None;
    public int outdoorRemind = 0;
    public int freeTargetType = Sport_Target_None;
    public int freeTargetDistance = 0;
    public int freeTargetTime = 0;
    public int freeTargetBurning = 0;
    public int freeRemindType = Sport_Target_None;
    public int freeRemind = 0;

    public final static int Target_Type_outdoor = 5;
    public final static int Target_Type_free = 6;

    /**
     * Sends only the outdoor reminder map to the band; the target map is not sent here. The
     * callback runs once the band replies. The caller's context is captured so a tip can be shown
     * on failure.
     */
    public void sendOutdoor(final Context context){
        BTSetting.GetInstance().SendSetSportOutdoorRemind(toSportOutdoorRemind(), new BlueToothBase.Callback() {
            @Override
            public void back(int err) {
                if(err == 0){
                    Map<String, Object> map = new HashMap<>();
                    // On success the upload carries ToMap(), which holds both outdoor and free
                    // settings, not just the outdoor part that was sent to the band.
                    map.put("sportSettingData", ToMap());
                    LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(map);
                } else {
                    TipsUtil.show(context, "同步手环失败");
                }
            }
        });
    }

    /**
     * Mirror of sendOutdoor for the free mode: the free reminder map goes to the band, and on err
     * 0 the full settings map is uploaded.
     */
    public void sendFree(final Context context){
        BTSetting.GetInstance().SendSetSportFreeRemind(toSportFreeRemind(), new BlueToothBase.Callback() {
            @Override
            public void back(int err) {
                if(err == 0){
                    Map<String, Object> map = new HashMap<>();
                    map.put("sportSettingData", ToMap());
                    LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(map);
                } else {
                    TipsUtil.show(context, "同步手环失败");
                }
            }
        });
    }

    /**
     * One shared list of reminder values, searched by value, so a value's position is its index in
     * this insertion order. For example, 500 is at 1, 300 is at 5 and 1200 is at 7. Distance-style
     * and time-style values sit in the same list.
     */
    private final List<Integer> outdoorRemindArray = new ArrayList<Integer>(){
        {
            add(0);
            add(500);
            add(1000);
            add(2000);
            add(3000);
            add(300);
            add(900);
            add(1200);
        }};

    /**
     * Both type branches search the same list. A value not in the list gives indexOf -1, which is
     * clamped to 0. Types other than time or distance also return 0. For example, distance type
     * with outdoorRemind 2000 returns 3.
     */
    public int getOutdoorRemindPosition(){
        if(outdoorRemindType == HandRingSportSettingData.Sport_Target_Time) {
            return Math.max(0, outdoorRemindArray.indexOf(outdoorRemind));
        } else if (outdoorRemindType == HandRingSportSettingData.Sport_Target_Distance) {
            return Math.max(0, outdoorRemindArray.indexOf(outdoorRemind));
        }
        return 0;
    }

    /**
     * Free mode also searches outdoorRemindArray, so both modes share one set of reminder
     * positions. Missing values and other types fall back to 0.
     */
    public int getFreeRemindPosition(){
        if(freeRemindType == HandRingSportSettingData.Sport_Target_Time) {
            return Math.max(0, outdoorRemindArray.indexOf(freeRemind));
        } else if (freeRemindType == HandRingSportSettingData.Sport_Target_Distance) {
            return Math.max(0, outdoorRemindArray.indexOf(freeRemind));
        }
        return 0;
    }
}
