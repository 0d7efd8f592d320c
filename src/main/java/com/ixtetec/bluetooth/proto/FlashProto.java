/*
 * Defines command 12, whose key names alternate between a DEV_ and an APP_ prefix. Most messages
 * combine a TYPE_INT8 id or a TYPE_INT32 devId with a TYPE_INT16 resId and related fields. Only
 * APP_INSTALLED_RES has no fields at all.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlashProto {
    public final static int COMMAND = 12;
    public static class KEYS
    {
        /**
         * These keys are not final, so they are not compile-time constants and cannot be used as
         * switch case labels. Protos reads their values once, when the class initializes, so
         * reassigning a key later leaves its entry stored under the old number.
         */
        public static int DEV_GET_RES_INFO=1;
        public static int APP_RETURN_RES_INFO=2;
        public static int DEV_GET_RES=3;
        public static int DEV_RETURN_SIZE=4;
        public static int APP_RETURN_RES_STATE=5;
        public static int DEV_GET_RES_STATE=6;
        public static int APP_INSTALL_RES=7;
        public static int DEV_RETURN_INSTALL_STATE=8;
        public static int APP_INSTALLED_RES=9;
        public static int DEV_RETURN_INSTALLED=10;
    }
    public static Map<Integer, ArrayList<BaseProto.ParamType>> getProtos()
    {
        return Protos;
    }
    static Map<Integer, ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer, ArrayList<BaseProto.ParamType>>(){{
        // DEV_GET_RES_INFO and APP_INSTALL_RES share the same three fields in the same order
        // (devId, resVersion, resId), but each has its own list instance.
        put(KEYS.DEV_GET_RES_INFO, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("devId", BaseProto.TYPE_INT32));add(new BaseProto.ParamType("resVersion", BaseProto.TYPE_INT16));add(new BaseProto.ParamType("resId", BaseProto.TYPE_INT16));}});
        // The longest layout in this table: id, resId, size, crc and reportSize. size and
        // reportSize are TYPE_INT32, and crc is TYPE_INT16.
        put(KEYS.APP_RETURN_RES_INFO, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("id", BaseProto.TYPE_INT8));add(new BaseProto.ParamType("resId", BaseProto.TYPE_INT16));add(new BaseProto.ParamType("size", BaseProto.TYPE_INT32));add(new BaseProto.ParamType("crc", BaseProto.TYPE_INT16));add(new BaseProto.ParamType("reportSize", BaseProto.TYPE_INT32));}});
        put(KEYS.DEV_GET_RES, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("id", BaseProto.TYPE_INT8));add(new BaseProto.ParamType("resId", BaseProto.TYPE_INT16));}});
        put(KEYS.DEV_RETURN_SIZE, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("id", BaseProto.TYPE_INT8));add(new BaseProto.ParamType("size", BaseProto.TYPE_INT32));}});
        put(KEYS.APP_RETURN_RES_STATE, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("id", BaseProto.TYPE_INT8));add(new BaseProto.ParamType("state", BaseProto.TYPE_INT8));}});
        put(KEYS.DEV_GET_RES_STATE, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("id", BaseProto.TYPE_INT8));add(new BaseProto.ParamType("resId", BaseProto.TYPE_INT16));}});
        put(KEYS.APP_INSTALL_RES, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("devId", BaseProto.TYPE_INT32));add(new BaseProto.ParamType("resVersion", BaseProto.TYPE_INT16));add(new BaseProto.ParamType("resId", BaseProto.TYPE_INT16));}});
        // The same three fields as APP_INSTALL_RES, with a TYPE_INT8 state appended.
        // DEV_RETURN_INSTALLED, below, puts its TYPE_INT8 installed field first instead.
        put(KEYS.DEV_RETURN_INSTALL_STATE, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("devId", BaseProto.TYPE_INT32));add(new BaseProto.ParamType("resVersion", BaseProto.TYPE_INT16));add(new BaseProto.ParamType("resId", BaseProto.TYPE_INT16));add(new BaseProto.ParamType("state", BaseProto.TYPE_INT8));}});
        put(KEYS.APP_INSTALLED_RES, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.DEV_RETURN_INSTALLED, new ArrayList<BaseProto.ParamType>() {{add(new BaseProto.ParamType("installed", BaseProto.TYPE_INT8));add(new BaseProto.ParamType("devId", BaseProto.TYPE_INT32));add(new BaseProto.ParamType("resVersion", BaseProto.TYPE_INT16));add(new BaseProto.ParamType("resId", BaseProto.TYPE_INT16));}});
    }};
}
