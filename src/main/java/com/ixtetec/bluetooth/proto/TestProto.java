/*
 * Lists the parameter layouts for messages under test command value 0x6. KEYS names them as echo,
 * battery, screen and vibration tests, serial number and flag read and write, sensor readout,
 * token handling, key reports and two older triggers. Several requests pair with a RET key of the
 * same shape, and getProtos exposes the one static map.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TestProto {
    public static final int COMMAND = 0x6;

    /**
     * Sub-keys fall into groups: 1 to 14, then 16 and 17, then 33, then 49 and 50. Numbers between
     * groups, such as 15, have no entry in Protos, so a lookup returns null.
     */
    public static class KEYS {
        public static final int GET_ECHO =  1;// 回显获取
        public static final int GET_ECHO_RET =  2;// 回显返回
        public static final int GET_CHARGE =  3;// 获取电池状态
        public static final int GET_CHARGE_RET =  4;// 电池状态
        public static final int SCREEN_ON =  5;// 手机屏幕测试
        public static final int VIBRATE =  6;// 震动测试
        public static final int WRITE_SN =  7;// 写入sn
        public static final int READ_SN =  8;// 读取sn
        public static final int SN_RET =  9;// sn返回
        public static final int WRITE_FLAG =  10;// 写入标签
        public static final int READ_FLAG =  11;// 读取标签
        public static final int FLAG = 12;// 标签返回
        public static final int GET_SENSOR =  13;// 获取传感器数据
        public static final int GET_SENSOR_RET =  14;// 传感器数据返回



        public static final int GET_SUPER_KEY =  16;// 获取SUPER-TOKEN
        public static final int OUT_SUPER_KEY =  17;// 退出SUPER-TOKEN

        public static final int KEY_DOWN_TEST =  33;// 上报物理按键

        public static final int OLD_VIBRATE =  49;// 触发老的震动
        public static final int OLD_SCREEN =  50;// 触发老的屏幕

    }


    /**
     * Built by double-brace initialization when the class loads. It is a HashMap, so iteration
     * order does not follow the put order.
     */
    static Map<Integer,ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer,ArrayList<BaseProto.ParamType>>(){{
        put(KEYS.GET_ECHO,new ArrayList<BaseProto.ParamType>(){{
            // GET_ECHO and GET_ECHO_RET carry identical Echo entries, so the request layout and
            // the reply layout match.
            add(new BaseProto.ParamType("Echo",100));
        }});
        put(KEYS.GET_ECHO_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Echo",100));
        }});
        // Empty lists, here and for VIBRATE, READ_SN, READ_FLAG and GET_SENSOR, mean these
        // requests list no parameters.
        put(KEYS.GET_CHARGE,new ArrayList<BaseProto.ParamType>(){{
        }});
        put(KEYS.GET_CHARGE_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Voltage",7));
            add(new BaseProto.ParamType("Current",7));
        }});
        put(KEYS.SCREEN_ON,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Mode",7));
        }});
        put(KEYS.VIBRATE,new ArrayList<BaseProto.ParamType>(){{
        }});

        put(KEYS.WRITE_SN,new ArrayList<BaseProto.ParamType>(){{
            // WRITE_SN and SN_RET both hold one SN entry with 50. WRITE_FLAG and FLAG likewise
            // share one Flag entry with 41.
            add(new BaseProto.ParamType("SN",50));
        }});

        put(KEYS.READ_SN,new ArrayList<BaseProto.ParamType>(){{
        }});

        put(KEYS.SN_RET,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("SN",50));
        }});

        put(KEYS.WRITE_FLAG,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Flag",41));
        }});

        put(KEYS.READ_FLAG,new ArrayList<BaseProto.ParamType>(){{
        }});

        put(KEYS.FLAG,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Flag",41));
        }});

        put(KEYS.GET_SENSOR,new ArrayList<BaseProto.ParamType>(){{
        }});

        put(KEYS.GET_SENSOR_RET,new ArrayList<BaseProto.ParamType>(){{
            // Nine entries in three groups, AX to AZ, GX to GZ and WX to WZ, all with 15. Their
            // positions follow this add order.
            add(new BaseProto.ParamType("AX",15));
            add(new BaseProto.ParamType("AY",15));
            add(new BaseProto.ParamType("AZ",15));

            add(new BaseProto.ParamType("GX",15));
            add(new BaseProto.ParamType("GY",15));
            add(new BaseProto.ParamType("GZ",15));

            add(new BaseProto.ParamType("WX",15));
            add(new BaseProto.ParamType("WY",15));
            add(new BaseProto.ParamType("WZ",15));
        }});

        put(KEYS.GET_SUPER_KEY,new ArrayList<BaseProto.ParamType>(){{
            // GET_SUPER_KEY and OUT_SUPER_KEY each take one Token entry with 50, the same number
            // used for SN.
            add(new BaseProto.ParamType("Token",50));
        }});

        put(KEYS.OUT_SUPER_KEY,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Token",50));
        }});

        put(KEYS.KEY_DOWN_TEST, new ArrayList<BaseProto.ParamType>(){{
            // Four fields in fixed order: Code, Id, a Reserved 15 and a Timestamp with 31.
            add(new BaseProto.ParamType("Code",7));
            add(new BaseProto.ParamType("Id",7));
            add(new BaseProto.ParamType("Reserved",15));
            add(new BaseProto.ParamType("Timestamp",31));
        }});

        put(KEYS.OLD_VIBRATE,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Value",7));
        }});
        put(KEYS.OLD_SCREEN,new ArrayList<BaseProto.ParamType>(){{
            add(new BaseProto.ParamType("Value",7));
        }});
    }};

    /**
     * Returns the shared static map itself, so a put or remove by one caller is seen by all.
     */
    public static Map<Integer,ArrayList<BaseProto.ParamType>> getProtos() {
        return Protos;
    }

}
