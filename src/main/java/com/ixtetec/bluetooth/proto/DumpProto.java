/*
 * Defines command 8 with four keys, each mapped to an empty field list, including both _RET keys,
 * so the table only records which keys exist under this command.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DumpProto {
    public final static int COMMAND = 8;
    public static class KEYS
    {
        public final static int GET_ASSERT_POS = 1;
        public final static int GET_ASSERT_POS_RET = 2;
        public final static int GET_ASSERT_STACK = 3;
        public final static int GET_ASSERT_STACK_RET = 4;
    }
    /**
     * Returns the same map object on every call, so edits made through it also reach
     * BaseProto.Protos.
     */
    public static Map<Integer, ArrayList<BaseProto.ParamType>> getProtos()
    {
        return Protos;
    }
    static Map<Integer, ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer, ArrayList<BaseProto.ParamType>>(){{
        put(KEYS.GET_ASSERT_POS, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.GET_ASSERT_POS_RET, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.GET_ASSERT_STACK, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.GET_ASSERT_STACK_RET, new ArrayList<BaseProto.ParamType>() {});
    }};
}
