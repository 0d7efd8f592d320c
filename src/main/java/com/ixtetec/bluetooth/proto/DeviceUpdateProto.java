/*
 * Defines command 1. UPDATE carries no fields, and UPDATE_RET carries two TYPE_INT8 fields, code
 * then err, in that list order.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceUpdateProto {
    public final static int COMMAND = 1;

    public static class KEYS {
        public final static int UPDATE = 1;
        public final static int UPDATE_RET = 2;
    }

    /**
     * Returns the shared map rather than a copy.
     */
    public static Map<Integer, ArrayList<BaseProto.ParamType>> getProtos()
    {
        return Protos;
    }
    static Map<Integer, ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer, ArrayList<BaseProto.ParamType>>(){{
        put(KEYS.UPDATE, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.UPDATE_RET, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("code", BaseProto.TYPE_INT8));add(new BaseProto.ParamType("err", BaseProto.TYPE_INT8));}});
    }};
}
