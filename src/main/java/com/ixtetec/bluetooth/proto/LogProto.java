/*
 * Defines command 10. OPEN_LOG and CLOSE_LOG carry no fields, and LOG carries a single TYPE_BYTE
 * field named log.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogProto {
    public final static int COMMAND = 10;
    public static class KEYS
    {
        public final static int OPEN_LOG = 1;
        public final static int CLOSE_LOG = 2;
        public final static int LOG = 3;
    }
    /**
     * Returns the shared map, not a copy; it is the same object that BaseProto.Protos holds under
     * COMMAND.
     */
    public static Map<Integer, ArrayList<BaseProto.ParamType>> getProtos()
    {
        return Protos;
    }
    static Map<Integer, ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer, ArrayList<BaseProto.ParamType>>(){{
        put(KEYS.OPEN_LOG, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.CLOSE_LOG, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.LOG, new ArrayList<BaseProto.ParamType>() {{
            add(new BaseProto.ParamType("log", BaseProto.TYPE_BYTE));
        }});
    }};
}
