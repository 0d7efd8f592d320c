/*
 * Builds settings requests under command 2 and hands each one to the BlueToothRunSprite singleton
 * with the caller's callback. The requests set the clock, send the user profile and read a mode.
 * TimeToBtData is public and static, so the same time layout is available outside this class.
 */
package com.ixtetec.bluetooth.runspirit;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.proto.SettingProto;
import com.ixtetec.framework.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BTRSSetting extends BTBase{
    public BTRSSetting(int command) {
        super(command);
    }

    private static BTRSSetting mInstance = null;

    public static BTRSSetting GetInstance(){
        if (mInstance == null){
            mInstance = new BTRSSetting(SettingProto.COMMAND);
        }

        return mInstance;
    }

    public void SendSetTime(long time, final BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        btData.key = SettingProto.KEYS.SET_TIME;

        Map<String, Object> params = TimeToBtData(time);
        btData.params = params;

        BlueToothRunSprite.GetInstance().Request(btData, callback);
    }

    public void SendSetUserProfile(boolean isMale, long birthDay, int height, int weight, final BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        btData.key = SettingProto.KEYS.SET_USER_PROFILE;

        // Integer division keeps everything above the last four digits, so a yyyyMMdd-style value
        // such as 19900515 gives 1990.
        int nBirYear = (int) (birthDay / 10000);
        int nCurrYear = Integer.parseInt(DateUtil.timeToDate("yyyy", System.currentTimeMillis()));

        Map<String, Object> params = new HashMap<>();
        params.put("sex", isMale);
        // Age is the current year minus the birth year, ignoring month and day, so a birthday
        // still to come this year is already counted.
        params.put("age", nCurrYear - nBirYear);
        // Height is sent doubled and weight divided by 500 with truncation: 170 becomes 340, and
        // 70000 becomes 140.
        params.put("height", height * 2);
        params.put("weight", weight / 500);
        params.put("reserved", 0);

        btData.params = params;

        BlueToothRunSprite.GetInstance().Request(btData, callback);
    }

    public void SendGetMod(final BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        // Key 43 goes out with an empty params map rather than none.
        btData.key = SettingProto.KEYS.GET_ALL_MOD;
        Map<String, Object> params = new HashMap<>();
        btData.params = params;

        BlueToothRunSprite.GetInstance().Request(btData, callback);
    }

    public static Map<String, Object> TimeToBtData(long time){
        Map<String, Object> params = new HashMap<>();
        // Calendar.getInstance uses the default time zone, so the fields below are local time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        int nYear = cal.get(Calendar.YEAR);
        int nMonth = cal.get(Calendar.MONTH);
        // Calendar months count from 0, so January becomes 1.
        nMonth += 1;
        int nDay = cal.get(Calendar.DAY_OF_MONTH);
        int nHour = cal.get(Calendar.HOUR_OF_DAY);
        int nMinute = cal.get(Calendar.MINUTE);
        int nSecond = cal.get(Calendar.SECOND);

        // The year is sent as an offset from 2000, so 2025 becomes 25.
        params.put("Year", nYear - 2000);
        params.put("Month", nMonth);
        params.put("Day", nDay);
        params.put("Hour", nHour);
        params.put("Minute", nMinute);
        params.put("Second", nSecond);
        return params;
    }


}
