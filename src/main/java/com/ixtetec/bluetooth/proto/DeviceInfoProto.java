/*
 * Defines command 11. GET_POWER has no fields, GET_POWER_RET has one TYPE_INT8 field named power,
 * and GET_DEVICE_INFO has one TYPE_INT8 field named id; BaseProto.Protos registers the map under
 * COMMAND.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoProto {
    public final static int COMMAND = 11;
    public static class KEYS
    {
        public final static int GET_POWER               = 1;
        public final static int GET_POWER_RET           = 2;
        public final static int GET_DEVICE_INFO         = 3;
        public final static int GET_DEVICE_INFO_RET     = 4;
    }
    public static Map<Integer, ArrayList<BaseProto.ParamType>> getProtos()
    {
        return Protos;
    }
    static Map<Integer, ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer, ArrayList<BaseProto.ParamType>>(){{
        put(KEYS.GET_POWER, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.GET_POWER_RET, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("power", BaseProto.TYPE_INT8));}});
        put(KEYS.GET_DEVICE_INFO, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("id", BaseProto.TYPE_INT8));}});
        // Fields run id, len, then a TYPE_BYTE content. ArrayList keeps the order of the add
        // calls, so reordering these lines reorders the schema.
        put(KEYS.GET_DEVICE_INFO_RET, new ArrayList<BaseProto.ParamType>() {{
            add(new BaseProto.ParamType("id", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("len", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("content", BaseProto.TYPE_BYTE));
        }});
    }};
}
