/*
 * Sends settings to the handring under command 2: clock, alarms, user profile, PreLoss level, step
 * target, walk reminder, wearing hand, phone OS, on/off switches, sport targets and reminders,
 * mode order, reset and a mode query. Each method builds a fresh BlueToothData with its own key,
 * fills a param map and hands it, with the caller's callback, to BlueToothHandring's Request.
 * Nothing is stored between calls. Several methods pass a map built by the caller straight
 * through, so there the caller picks the param names and values.
 */
package com.ixtetec.bluetooth.handring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.proto.SettingProto;
import com.ixtetec.framework.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BTSetting extends BTBase{

    //静态单例
    private static BTSetting mInstance = null;

    /**
     * Shared instance with command 2, the number BTMgr registers it under.
     */
    public static BTSetting GetInstance() {
        if (mInstance == null) {
            mInstance = new BTSetting(SettingProto.COMMAND);
        }
        return mInstance;
    }

    public BTSetting(int command){
        super(command);
    }


    /**
     * Splits an epoch-millisecond time into six clock fields using the default time zone. Month is
     * shifted by one because Calendar.MONTH counts from 0, so a March time sends Month 3. Year is
     * sent as an offset from 2000, so a YEAR of 2019 sends Year 19. Being public and static, it
     * needs no instance.
     */
    public static Map<String, Object> TimeToBtData(long time) {
        Map<String, Object> params = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        params.put("Year",year - 2000);
        params.put("Month",month);
        params.put("Day",day);
        params.put("Hour",hour);
        params.put("Minute",min);
        params.put("Second",sec);

        return params;
    }

    public void SendSetTime(long time,  BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_TIME;


        data.params = TimeToBtData(time);

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    /**
     * alarmInfoList must be non-null. Each entry is a map built by the caller and passed through
     * unchanged.
     */
    public void SendSetAlarm(List<Map<String, Object>> alarmInfoList, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_ALARM;



        Map<String, Object> params = new HashMap<>();

        // At most 8 alarms are sent, so with 10 alarms only the first 8 go out, copied into an
        // ArrayList as ParamMapToByte expects.
        if (alarmInfoList.size() > 8) {
            alarmInfoList = new ArrayList<>(alarmInfoList.subList(0, 8));
        }
        params.put("alarms", alarmInfoList);
        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendGetAlarm( BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.GET_ALARM;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetUserProfile(boolean isMale, long birthday, int stature, int weight, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_USER_PROFILE;

        // birthday is read as a yyyyMMdd-style number, so dividing by 10000 keeps the leading year
        // digits: 12345678 / 10000 = 1234.
        int birthYear = (int) (birthday / 10000);
        // The current year comes from DateUtil.getCurServerDate formatted as "yyyy" and parsed.
        // Age is therefore the difference in year numbers only, and month and day are ignored.
        int currentYear = Integer.parseInt(DateUtil.timeToDate("yyyy", DateUtil.getCurServerDate()));

        Map<String, Object> params = new HashMap<>();
        params.put("sex", isMale); // 男为true，女为false
        params.put("age", currentYear - birthYear);
        // Height is doubled and weight is integer-divided by 500 before sending. For example,
        // stature 170 gives 340 and weight 65400 gives 130; any weight under 500 becomes 0.
        params.put("height", stature * 2);
        params.put("weight", weight / 500);
        params.put("reserved", 0);

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetPreLoss(int flag, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_PRE_LOSS;

        Map<String, Object> params = new HashMap<>();
        params.put("reserved", 0);
        // flag is sent unchanged as "level", beside a fixed zero "reserved" field.
        params.put("level", flag);

        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetStepTarget(int stepTarget, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_STEP_TARGET;


        Map<String, Object> params = new HashMap<>();
        params.put("target", stepTarget);

        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    /**
     * The caller's map becomes the params as it is.
     */
    public void SendSetWalkRemind(Map<String, Object> params, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_WALK_REMIND;

        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetHandWear(int hand, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_HAND_WEAR;


        Map<String, Object> params = new HashMap<>();
        params.put("hand", hand);

        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetPhoneOs(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_PHONE_OS;

        Map<String, Object> params = new HashMap<>();
        // The os value is always the fixed 2; callers cannot choose it.
        params.put("os", 2);
        params.put("reserved", 0);
        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);

    }

    public void SendSetScreenOn(boolean isOn, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_SCREEN_ON;

        Map<String, Object> params = new HashMap<>();
        // Booleans go out as 1 or 0 under "open", the same encoding the other on/off setters use.
        params.put("open", isOn ? 1 : 0);


        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetTurnOn(boolean isOn, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_TURN_ON;

        Map<String, Object> params = new HashMap<>();
        params.put("open", isOn ? 1 : 0);

        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetHeartOn(boolean isOn, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_HEART_ON;

        // The interval is fixed at 6 whether the switch is turned on or off; callers only choose
        // the switch.
        int interval = 6;
        Map<String, Object> params = new HashMap<>();
        params.put("open", isOn ? 1 : 0);
        params.put("interval", interval);
        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetSportOutdoorTarget(Map<String, Object> params, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_SPORT_TARGET;

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    /**
     * Uses key 38, like SendSetSportOutdoorTarget, so the two requests differ only in the map the
     * caller passes.
     */
    public void SendSetSportFreeTarget(Map<String, Object> params, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_SPORT_TARGET;

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetSportOutdoorRemind(Map<String, Object> params, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_SPORT_REMIND;

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    /**
     * Key 39 is shared with SendSetSportOutdoorRemind; again only the caller's map tells them
     * apart.
     */
    public void SendSetSportFreeRemind(Map<String, Object> params, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_SPORT_REMIND;

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetSortMod(ArrayList<Integer> mods, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_SORT_MOD;

        // 不足16个时补0
        List<Integer> modList = new ArrayList<>(mods);
        // Padding works on a copy, so the caller's list is left unchanged. For example, 5 mods
        // gain 11 zeros, while a list of 16 or more is sent as it is.
        for(int i = modList.size();i < 16;i++){
            modList.add(0);
        }

        Map<String, Object> params = new HashMap<>();
        // modCount is the count before padding (5 in that example), while mods always holds at
        // least 16 entries.
        params.put("modCount", mods.size());
        params.put("mods", modList);

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetReset(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_RESET;

        // An empty map is set instead of leaving params as constructed; SendGetMod does the same.
        data.params = new HashMap<>();
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendSetTemperatureOn(boolean isOn, BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.SET_TEMPERATURE;

        Map<String, Object> params = new HashMap<>();
        params.put("open", isOn ? 1 : 0);
        // The temperature interval is fixed at 2 whether the switch is turned on or off.
        params.put("interval", 2);
        data.params = params;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendGetMod(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SettingProto.KEYS.GET_ALL_MOD;

        data.params = new HashMap<>();
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    
}
