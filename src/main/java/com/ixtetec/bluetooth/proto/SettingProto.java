/*
 * Describes the parameter layout of every message under settings command value 0x2. KEYS names the
 * sub-keys. Protos maps each sub-key to an ordered list of BaseProto.ParamType entries; each entry
 * is a field name with a number, and grouped fields also carry a nested list and a flag. The map
 * is filled once, during class initialization, and getProtos hands every caller that same
 * instance. Nothing in this class reads or writes bytes itself.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingProto {
    /**
     * Groups every KEYS value below. SportProto uses 0x5 and TestProto 0x6 with overlapping
     * sub-key numbers, so a sub-key only identifies a layout together with this command value.
     */
    public static final int COMMAND = 0x2;

    /**
     * The sub-key numbers jump (9 to 16, 16 to 32, 35 to 38). A new constant must not reuse an
     * existing number, because a second put for the same key in Protos silently replaces the
     * earlier layout.
     */
    public static class KEYS {
        public static final int SET_TIME =  1;// 设置时间
        public static final int SET_ALARM =  2;// 设置闹铃
        public static final int GET_ALARM =  3;// 获取闹铃
        public static final int GET_ALARM_RET =  4;// 闹铃状态返回
        public static final int SET_STEP_TARGET =  5;// 设置计划
        public static final int SET_TIME_REQUEST =  6;// 请求时间

        public static final int SET_SCREEN_ON =  7;// 手机屏幕控制
        public static final int SET_HEART_ON =  8;// 心率控制
        public static final int SET_TURN_ON =  9;// 翻转控制


        public static final int SET_USER_PROFILE =  16;// 设置用户参数

        public static final int SET_PRE_LOSS =  32;// 设置预警参数
        public static final int SET_WALK_REMIND =  33;// 久坐提醒参数
        public static final int SET_HAND_WEAR =  34;// 佩戴方式
        public static final int SET_PHONE_OS =  35;// 手机系统


        public static final int SET_SPORT_TARGET =  38;// 运动目标
        public static final int SET_SPORT_REMIND =  39;// 运动提醒
        public static final int SET_SORT_MOD =  40;// 运动分类

        public static final int SET_RESET =  41;// 恢复出场
        public static final int SET_TEMPERATURE =  42;// 设置温度
        public static final int GET_ALL_MOD =  43;// 获取全部模式
        public static final int GET_ALL_MOD_RET =  44;// 全部模式返回
    }


    /**
     * Layout of one alarm, used as the nested list of both SET_ALARM and GET_ALARM_RET. Editing
     * this list changes both layouts at once. Reassigning the field after class load does not,
     * because Protos already holds the old reference.
     */
    public static ArrayList<BaseProto.ParamType> TYPEALARM = new ArrayList<BaseProto.ParamType>(){{
        add(new BaseProto.ParamType("Year",5));
        add(new BaseProto.ParamType("Month",3));
        add(new BaseProto.ParamType("Day",4));
        add(new BaseProto.ParamType("Hour",4));
        add(new BaseProto.ParamType("Minute",5));

        add(new BaseProto.ParamType("id",2));
        add(new BaseProto.ParamType("fond",0));
        add(new BaseProto.ParamType("reserve",2));
        add(new BaseProto.ParamType("dayflags",40));
    }};

    /**
     * Double-brace initialization makes each map and list an anonymous subclass whose initializer
     * runs the put and add calls, so the whole table exists once the class is loaded. As a
     * HashMap, it iterates in no fixed order, and get for a sub-key that was never put returns
     * null rather than an empty list.
     */
    static Map<Integer,ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer,ArrayList<BaseProto.ParamType>>(){ {
        // Each list keeps its add order, so moving a line changes which name sits at which
        // position. Year through Minute here match the order of the first five TYPEALARM entries.
        put(KEYS.SET_TIME,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Year",5));
            add(new BaseProto.ParamType("Month",3));
            add(new BaseProto.ParamType("Day",4));
            add(new BaseProto.ParamType("Hour",4));
            add(new BaseProto.ParamType("Minute",5));
            add(new BaseProto.ParamType("Second",5));
        }});
        put(KEYS.SET_ALARM,new ArrayList<BaseProto.ParamType>(){{
            // Wraps TYPEALARM with 99999 and true. GET_ALARM_RET uses exactly the same entry, so
            // the set message and the RET message share one alarm layout.
            add(new BaseProto.ParamType("alarms",99999, TYPEALARM,true));
        }});
        // An empty list means GET_ALARM lists no parameters. That is different from an absent key,
        // which get would report as null.
        put(KEYS.GET_ALARM,new ArrayList<BaseProto.ParamType>(){{
        }});
        put(KEYS.GET_ALARM_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("alarms",99999,TYPEALARM,true));
        }});
        put(KEYS.SET_USER_PROFILE,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("sex",0));
            add(new BaseProto.ParamType("age",6));
            add(new BaseProto.ParamType("height",8));
            add(new BaseProto.ParamType("weight",9));
            add(new BaseProto.ParamType("reserved",4));
        }});
        // 设置预警参数
        put(KEYS.SET_PRE_LOSS,new ArrayList<BaseProto.ParamType>(){{//防丢器参数
            add(new BaseProto.ParamType("reserved",3));
            add(new BaseProto.ParamType("level",3));
        }});

        // 设置计划
        put(KEYS.SET_STEP_TARGET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("target",31));
        }});
        // 请求时间
        put(KEYS.SET_TIME_REQUEST,new ArrayList<BaseProto.ParamType>(){{

        }});

        // 久坐提醒参数
        put(KEYS.SET_WALK_REMIND,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("noonOpen",7));
            add(new BaseProto.ParamType("open",7));
            add(new BaseProto.ParamType("stepnum",15));
            add(new BaseProto.ParamType("interval",7));
            add(new BaseProto.ParamType("begintime",7));
            add(new BaseProto.ParamType("endtime",7));
            // dayflag uses 41, while TYPEALARM's dayflags uses 40, so the two day-flag fields are
            // not described the same way.
            add(new BaseProto.ParamType("dayflag",41));
        }});
        // 佩戴方式
        put(KEYS.SET_HAND_WEAR,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("hand",7));
        }});
        // 手机系统
        put(KEYS.SET_PHONE_OS,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("os",7));
            add(new BaseProto.ParamType("reserved",7));
        }});
        // 手机屏幕控制
        put(KEYS.SET_SCREEN_ON,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("open",7));
        }});
        // 心率控制
        put(KEYS.SET_HEART_ON,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("open",7));
            add(new BaseProto.ParamType("interval",7));

        }});
        // 翻转控制
        put(KEYS.SET_TURN_ON,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("open",7));
        }});
        // 运动目标
        put(KEYS.SET_SPORT_TARGET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("sportType",7));//运动种类
            add(new BaseProto.ParamType("sportTargetType",7));//目标类型
            add(new BaseProto.ParamType("targetNum",24));//目标数值
        }});

        // 运动提醒
        put(KEYS.SET_SPORT_REMIND,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("sportType",7));//运动种类
            add(new BaseProto.ParamType("sportRemindType",7));//提醒类型
            add(new BaseProto.ParamType("remindNum",24));//提醒数值
        }});

        // 运动分类
        put(KEYS.SET_SORT_MOD,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("modCount",7));//有效数量目标
            // mods uses the three-argument form with true but no nested list, right after
            // modCount. SportProto's USER_ACTION_RET and SPORT_TEMPERATURE_RET Datas entries have
            // the same shape.
            add(new BaseProto.ParamType("mods",3,true));

        }});

        // 恢复出场
        put(KEYS.SET_RESET,new ArrayList<BaseProto.ParamType>(){{

        }});
        // 设置温度
        put(KEYS.SET_TEMPERATURE,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("open",7));
            add(new BaseProto.ParamType("interval",7));//采样间隔
        }});

        // 获取全部模式
        put(KEYS.GET_ALL_MOD,new ArrayList<BaseProto.ParamType>(){{

        }});
        // 全部模式返回
        put(KEYS.GET_ALL_MOD_RET,new ArrayList<BaseProto.ParamType>(){{
            // Sixteen entries named by their index as strings, "0" to "15", all with 0. Their list
            // positions match their names, so dropping or reordering one breaks that match.
            add(new BaseProto.ParamType("0",0));
            add(new BaseProto.ParamType("1",0));
            add(new BaseProto.ParamType("2",0));
            add(new BaseProto.ParamType("3",0));
            add(new BaseProto.ParamType("4",0));
            add(new BaseProto.ParamType("5",0));
            add(new BaseProto.ParamType("6",0));
            add(new BaseProto.ParamType("7",0));
            add(new BaseProto.ParamType("8",0));
            add(new BaseProto.ParamType("9",0));
            add(new BaseProto.ParamType("10",0));
            add(new BaseProto.ParamType("11",0));
            add(new BaseProto.ParamType("12",0));
            add(new BaseProto.ParamType("13",0));
            add(new BaseProto.ParamType("14",0));
            add(new BaseProto.ParamType("15",0));
        }});

    }};


    /**
     * Returns the static map itself, not a copy, so a put or remove by any caller changes the
     * layouts every other caller sees.
     */
    public static Map<Integer,ArrayList<BaseProto.ParamType>> getProtos() {
        return Protos;
    }
}
