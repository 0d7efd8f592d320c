/*
 * Holds the parameter layouts for messages under sport command value 0x5. These cover sync
 * requests and the records returned for sport, sleep, heart rate, free sport, gait and
 * temperature. Reusable sub-layouts (a date, a date-time and per-record item lists) are built
 * first as private static lists. Protos then maps each KEYS value to a list that refers to them,
 * usually a Date header, one or more count fields and a Datas entry wrapping an item list.
 * getProtos returns that single map for lookup by sub-key.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SportProto  {
    public static final int COMMAND = 0x5;


    /**
     * Sub-keys 1 to 21 run without gaps, and DATA_9SIX stands apart at 0xff (255). Every constant
     * here has an entry in Protos, so a lookup by any of them returns a list rather than null.
     */
    public static class KEYS {
        public static final int GET_DATA =  1;
        public static final int SPORT_DATA_RET =  2;
        public static final int SLEEP_DATA_RET =  3;
        public static final int MORE_SPORT_DATA =  4;
        public static final int DEVICE_SLEEP =  5;
        public static final int HEART_RATE_DATA_RET =  6;
        public static final int BEGIN_SYNC_H =  7;
        public static final int END_SYNC_H =  8;
        public static final int SYNC_TODAY_SPORT =  9;
        public static final int SYNC_LAST_SPORT =  10;

        public static final int OPEN_9SIX =  11;
        public static final int CLOSE_9SIX =  12;

        public static final int GET_HEARTRATE_ONCE =  13;
        public static final int GET_HEARTRATE_ONCE_RET =  14;

        public static final int USER_ACTION_RET =  15;
        public static final int SPORT_FREE_RET = 16;

        public static final int SPORT_GAIT = 17;// 开启步态算法
        public static final int SPORT_GAIT_RUN = 18;// 步态算法结果上报
        public static final int SPORT_GAIT_RET = 19;// 步态算法上次汇总

        public static final int SPORT_TEMPERATURE_RET = 20;// 温度上报
        public static final int SPORT_CTRL = 21;    //运动控制

        public static final int DATA_9SIX =  0xff;


    }


    /**
     * Date header shared by seven layouts: SPORT_DATA_RET, SLEEP_DATA_RET, DEVICE_SLEEP,
     * HEART_RATE_DATA_RET, SPORT_FREE_RET, SPORT_GAIT_RET and SPORT_TEMPERATURE_RET. It starts
     * with a Reserve entry before Year, Month and Day, and any edit here changes all seven.
     */
    private static final ArrayList<BaseProto.ParamType> SDate = new ArrayList<BaseProto.ParamType>(){{
        add(new BaseProto.ParamType("Reserve",0));
        add(new BaseProto.ParamType("Year",5));
        add(new BaseProto.ParamType("Month",3));
        add(new BaseProto.ParamType("Day",4));
    }};
    /**
     * Used only by USER_ACTION_RET. Unlike SDate it has no leading Reserve and adds Hour, Min and
     * Sec after Day.
     */
    private static final ArrayList<BaseProto.ParamType> SDateTime = new ArrayList<BaseProto.ParamType>(){{
        add(new BaseProto.ParamType("Year",5));
        add(new BaseProto.ParamType("Month",3));
        add(new BaseProto.ParamType("Day",4));
        add(new BaseProto.ParamType("Hour",4));
        add(new BaseProto.ParamType("Min",5));
        add(new BaseProto.ParamType("Sec",5));
    }};

    /**
     * One record of the Datas list in SPORT_DATA_RET. The add order here is the order in which a
     * record's fields are listed.
     */
    private static final ArrayList<BaseProto.ParamType> SportItem = new ArrayList<BaseProto.ParamType>(){{
        add(new BaseProto.ParamType("Offset",10));
        add(new BaseProto.ParamType("Mode",1));
        add(new BaseProto.ParamType("Step",11));
        add(new BaseProto.ParamType("ActiveTime",3));
        add(new BaseProto.ParamType("Calory",18));
        add(new BaseProto.ParamType("Distance",15));
    }};

    private static final ArrayList<BaseProto.ParamType> SleepItem = new ArrayList<BaseProto.ParamType>(){{
        add(new BaseProto.ParamType("Minutes",15));
        add(new BaseProto.ParamType("Reserve",11));
        add(new BaseProto.ParamType("Mode",3));
    }};

    /**
     * Holds the same three entries as SleepItem but is a separate list. Changing SleepItem for
     * SLEEP_DATA_RET leaves the DEVICE_SLEEP layout unchanged, and the reverse also holds.
     */
    private static final ArrayList<BaseProto.ParamType> DeviceSleepItem = new ArrayList<BaseProto.ParamType>(){{
        add(new BaseProto.ParamType("Minutes",15));
        add(new BaseProto.ParamType("Reserve",11));
        add(new BaseProto.ParamType("Mode",3));
    }};


    /**
     * Record layout used only by HEART_RATE_DATA_RET, an Offset followed by a HeartRate.
     */
    private static final ArrayList<BaseProto.ParamType> HeartRateItem = new ArrayList<BaseProto.ParamType>(){{
        add(new BaseProto.ParamType("Offset",7));
        add(new BaseProto.ParamType("HeartRate",7));
    }};

    private static final ArrayList<BaseProto.ParamType> SportFreeItem = new ArrayList<BaseProto.ParamType>(){{
        add(new BaseProto.ParamType("Offset",10));
        add(new BaseProto.ParamType("ActionTime",4));
        add(new BaseProto.ParamType("StepCount",10));
        add(new BaseProto.ParamType("Calory",17));
        add(new BaseProto.ParamType("Distance",10));
        add(new BaseProto.ParamType("HeartRate",7));
    }};

    /**
     * Shared by SPORT_GAIT_RUN and SPORT_GAIT_RET, so any edit changes both the single gait result
     * and the summary records.
     */
    private static final ArrayList<BaseProto.ParamType> StepAttitudeItem = new ArrayList<BaseProto.ParamType>(){{
        add(new BaseProto.ParamType("Offset",9));
        add(new BaseProto.ParamType("Calory",12));
        add(new BaseProto.ParamType("Stride",5));
        add(new BaseProto.ParamType("Type",2));
        add(new BaseProto.ParamType("Cadence",6));
        add(new BaseProto.ParamType("Force",6));
        add(new BaseProto.ParamType("StepTime",6));
        add(new BaseProto.ParamType("StepAngle",4));
        add(new BaseProto.ParamType("HandringAngle",5));
        add(new BaseProto.ParamType("ActiveTime",4));
        add(new BaseProto.ParamType("Step",10));
    }};


    /**
     * Static initializers run in source order, so SDate, SDateTime and the item lists above are
     * already built when this map refers to them. If this field were moved above them, the nested
     * entries would receive null instead of those lists.
     */
    static Map<Integer,ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer,ArrayList<BaseProto.ParamType>>(){{
        put(KEYS.GET_DATA,new ArrayList<BaseProto.ParamType>(){{
        }});
        put(KEYS.SPORT_DATA_RET,new ArrayList<BaseProto.ParamType>(){{
            // Date wraps a whole sub-layout with 99999 and no flag. Datas wraps its item list with
            // 99999 and true, after separate Reserve and Count fields.
            add(new BaseProto.ParamType("Date",99999,SDate));
            add(new BaseProto.ParamType("Reserve",7));
            add(new BaseProto.ParamType("Count",7));
            add(new BaseProto.ParamType("Datas",99999,SportItem,true));
        }});
        put(KEYS.SLEEP_DATA_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Date",99999,SDate));
            add(new BaseProto.ParamType("Count",15));
            add(new BaseProto.ParamType("Datas",99999, SleepItem,true));
        }});
        //0x4 更多清单
        put(KEYS.MORE_SPORT_DATA,new ArrayList<BaseProto.ParamType>(){{
        }});
        //0x5 新增睡眠
        put(KEYS.DEVICE_SLEEP,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Date",99999,SDate));
            add(new BaseProto.ParamType("Count",15));
            add(new BaseProto.ParamType("Datas",99999, DeviceSleepItem,true));
        }});
        //心率返回
        put(KEYS.HEART_RATE_DATA_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Date",99999,SDate));
            add(new BaseProto.ParamType("Count",15));
            add(new BaseProto.ParamType("Datas",99999, HeartRateItem,true));
        }});
        put(KEYS.BEGIN_SYNC_H,new ArrayList<BaseProto.ParamType>(){{
        }});
        put(KEYS.END_SYNC_H,new ArrayList<BaseProto.ParamType>(){{
        }});
        put(KEYS.SYNC_TODAY_SPORT,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Open",7));
        }});
        put(KEYS.SYNC_LAST_SPORT,new ArrayList<BaseProto.ParamType>(){{
            // Three separate 31 entries, listed in the order Step, Distance, Calory.
            add(new BaseProto.ParamType("Step",31));
            add(new BaseProto.ParamType("Distance",31));
            add(new BaseProto.ParamType("Calory",31));
        }});
        put(KEYS.OPEN_9SIX,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Flag",31));
        }});
        put(KEYS.CLOSE_9SIX,new ArrayList<BaseProto.ParamType>(){{
        }});
        put(KEYS.GET_HEARTRATE_ONCE,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Open",7));
        }});
        put(KEYS.GET_HEARTRATE_ONCE_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("State",7));
            add(new BaseProto.ParamType("HeartRate",7));
        }});
        put(KEYS.USER_ACTION_RET,new ArrayList<BaseProto.ParamType>(){{
            // Takes SDateTime rather than SDate and has two count fields, CountA and CountB. Its
            // Datas entry uses the three-argument form with 7 and true and no nested list.
            add(new BaseProto.ParamType("Date",99999,SDateTime));
            add(new BaseProto.ParamType("CountA",7));
            add(new BaseProto.ParamType("CountB",7));
            add(new BaseProto.ParamType("Datas",7, true));
        }});

        // 自由运动数据返回
        put(KEYS.SPORT_FREE_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Date",99999,SDate));
            add(new BaseProto.ParamType("StartOffset",10));
            add(new BaseProto.ParamType("Count",4));
            add(new BaseProto.ParamType("Datas",99999, SportFreeItem,true));
        }});

        // 开启步态算法
        put(KEYS.SPORT_GAIT,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Open",7));
        }});
        // 步态算法运行结果上报
        put(KEYS.SPORT_GAIT_RUN,new ArrayList<BaseProto.ParamType>(){{
            // The only entry that wraps an item list without the true flag. SPORT_GAIT_RET wraps
            // the same StepAttitudeItem with true.
            add(new BaseProto.ParamType("Data",99999, StepAttitudeItem));
        }});
        // 步态算法上次汇总
        put(KEYS.SPORT_GAIT_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Date",99999,SDate));
            add(new BaseProto.ParamType("Time",10));
            add(new BaseProto.ParamType("Count",4));
            add(new BaseProto.ParamType("Datas",99999, StepAttitudeItem,true));
        }});

        // 上报温度数据
        put(KEYS.SPORT_TEMPERATURE_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Date",99999,SDate));
            // StartOffset here uses 15, while the StartOffset of SPORT_FREE_RET uses 10. A TimeDur
            // field also sits before Count.
            add(new BaseProto.ParamType("StartOffset",15));
            add(new BaseProto.ParamType("TimeDur",7));
            add(new BaseProto.ParamType("Count",7));
            add(new BaseProto.ParamType("Datas",7, true));
        }});
        // 运动控制
        put(KEYS.SPORT_CTRL,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Open",7));
        }});
        put(KEYS.DATA_9SIX,new ArrayList<BaseProto.ParamType>(){{
            // A single Data entry with 100, the same number TestProto gives its Echo fields.
            add(new BaseProto.ParamType("Data",100));
        }});

    }};


    /**
     * Returns the live static map, so changes made through it are shared by every caller.
     */
    public static Map<Integer,ArrayList<BaseProto.ParamType>> getProtos() {
        return Protos;
    }


}
