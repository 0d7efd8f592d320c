/*
 * Defines the schemas for command 3. KEYS names each message key, and Protos maps every key to the
 * ordered ParamType list that message carries; BaseProto.Protos registers that map under COMMAND.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BindProto {
    public final static int COMMAND = 3;
    public static class KEYS
    {
        public final static int BIND = 1;
        public final static int BIND_RET = 2;
        public final static int LOGIN = 3;
        public final static int LOGIN_RET = 4;
        public final static int UNBIND = 5;
        public final static int SUPERBIND = 6;
        public final static int SUPERBIND_RET = 7;
        public final static int OUTBIND = 8;
        public final static int OUTBIND_RET = 9;
        public final static int OUTBIND_CHECK = 10;
        public final static int OUTBIND_CHECK_RET = 11;
    }
    /**
     * Returns the shared map itself, not a copy, so a change made through it is seen by every
     * other caller, BaseProto.Protos included.
     */
    public static Map<Integer, ArrayList<BaseProto.ParamType>> getProtos()
    {
        return Protos;
    }
    /**
     * Private here, so getProtos is the only way in from outside the class. BIND, LOGIN and
     * OUTBIND each carry one TYPE_BYTE32 field named id, their _RET keys carry one TYPE_INT8 field
     * named ret, and OUTBIND_CHECK carries a TYPE_BYTE field named code.
     */
    static private Map<Integer, ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer, ArrayList<BaseProto.ParamType>>(){{
        put(KEYS.BIND, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("id", BaseProto.TYPE_BYTE32));}});
        put(KEYS.BIND_RET, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("ret", BaseProto.TYPE_INT8));}});
        put(KEYS.LOGIN, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("id", BaseProto.TYPE_BYTE32));}});
        put(KEYS.LOGIN_RET, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("ret", BaseProto.TYPE_INT8));}});
        // These empty anonymous subclasses act as empty lists, so these three messages have no
        // fields.
        put(KEYS.UNBIND, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.SUPERBIND, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.SUPERBIND_RET, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.OUTBIND, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("id", BaseProto.TYPE_BYTE32));}});
        put(KEYS.OUTBIND_RET, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("ret", BaseProto.TYPE_INT8));}});
        put(KEYS.OUTBIND_CHECK, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("code", BaseProto.TYPE_BYTE));}});
        put(KEYS.OUTBIND_CHECK_RET, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("ret", BaseProto.TYPE_INT8));}});
    }};
}
