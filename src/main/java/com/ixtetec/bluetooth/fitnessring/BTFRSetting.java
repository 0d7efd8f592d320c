/*
 * Encodes group 2 settings requests (clock, user profile and mode query), each sent asynchronously
 * with the caller's callback. TimeToBtData turns epoch milliseconds into the field map that the
 * clock request carries. SendSetUserProfile converts birthday, height and weight into the values
 * the request sends.
 */
package com.ixtetec.bluetooth.fitnessring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.proto.SettingProto;
import com.ixtetec.framework.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BTFRSetting extends BTBase{
    private static BTFRSetting mInstance = null;
    public static BTFRSetting GetInstance()
    {
        if(mInstance == null)
        {
            mInstance = new BTFRSetting(SettingProto.COMMAND);
        }
        return mInstance;
    }

    public BTFRSetting(int group) { super(group); }

    /**
     * Fields come from a Calendar in the default time zone, so one instant can give different
     * hours on phones set to different zones.
     */
    public static Map<String,Object> TimeToBtData(long time)
    {
        //蓝牙格式的日期
        Map<String ,Object> map = new HashMap<String , Object>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding 1 gives 1 for January through 12 for
        // December.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        //蓝牙端，支持到100年， year + 2000格式
        map.put("Year", year - 2000);
        map.put("Month", month);
        map.put("Day", day);
        map.put("Hour", hour);
        map.put("Minute", minute);
        map.put("Second", second);
        return map;
    }

    //设置时间
        public void SendSetTime(long time, final BlueToothBase.Callback callback)
        {
            BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
            data.command = mCommand;
            data.key = SettingProto.KEYS.SET_TIME;
            data.params = BTFRSetting.TimeToBtData(time);
            BlueToothFitnessRing.GetInstance().Request(data, callback);

        }

        //@ male 设置用户资料
        //male：true=男  false=女
        //birthday，生日，如19900327
        //@height 身高 单位cm
        //@weight 体重 单位g，发送时换算为500g
        public void SendSetUserProfile(boolean male, long birthday, int height, int weight, BlueToothBase.Callback callback)
        {
            BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
            data.command = mCommand;
            data.key = SettingProto.KEYS.SET_USER_PROFILE;

            //年龄
            int birthyear = (int)(birthday /10000);//19900327 / 10000 = 1990
            // The current year is read from DateUtil.getCurServerDate, formatted as "yyyy", and
            // parsed.
            int yearNow = Integer.parseInt(DateUtil.timeToDate("yyyy", DateUtil.getCurServerDate()));
            //计算相差的年数
            int diff = yearNow - birthyear;

            Map<String ,Object> params = new HashMap<String , Object>();
            params.put("sex", male);
            params.put("age", diff);
            // Height is sent doubled, so 175 cm becomes 350.
            params.put("height", height * 2);
            // Integer division truncates, so both 70000 g and 70499 g become 140.
            params.put("weight", weight  / 500);
            params.put("reserved", 0);
            data.params = params;

            BlueToothFitnessRing.GetInstance().Request(data, callback);
        }

        /**
         * 获取模式
         * @param callback
         */
        public void SendGetMod(BlueToothBase.Callback callback)
        {
            BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
            data.command = mCommand;
            data.key = SettingProto.KEYS.GET_ALL_MOD;

            Map<String, Object> params = new HashMap<String, Object>();
            // An empty map is attached instead of leaving params unset.
            data.params = params;

            BlueToothFitnessRing.GetInstance().Request(data, callback);
        }

}
