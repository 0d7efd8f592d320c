/*
 * Defines command 7, whose five keys all map to empty field lists, so none of its messages has any
 * ParamType fields.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ControlProto {
    public final static int COMMAND = 7;
    public static class KEYS
    {
        public final static int TAKE_PIC = 1;
        public final static int PHONE_FIND_HANDRING_ON = 2;
        public final static int PHONE_FIND_HANDRING_OFF = 3;
        public final static int HANDRING_FIND_PHONE_ON = 4;
        public final static int HANDRING_FIND_PHONE_OFF = 5;
    }
    /**
     * Returns the shared map, not a copy. Protos is package-private, so classes in this package
     * can also reach it directly.
     */
    public static Map<Integer, ArrayList<BaseProto.ParamType>> getProtos()
    {
        return Protos;
    }
    static Map<Integer, ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer, ArrayList<BaseProto.ParamType>>(){{
        put(KEYS.TAKE_PIC, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.PHONE_FIND_HANDRING_ON, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.PHONE_FIND_HANDRING_OFF, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.HANDRING_FIND_PHONE_ON, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.HANDRING_FIND_PHONE_OFF, new ArrayList<BaseProto.ParamType>() {});
    }};
}
