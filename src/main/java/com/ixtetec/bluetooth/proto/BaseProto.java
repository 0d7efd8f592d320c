/*
 * Holds the shared schema registry: integer type codes, the ParamType record that names one field
 * and its type code, and Protos, which maps a command code to a map from key to that message's
 * field list. Each inner map is the one its proto class returns. Building Protos therefore
 * initializes every one of those classes when this class is first used.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseProto {
    /**
     * The constants are only identifiers. From TYPE_INT2 to TYPE_INT20 each value is one below the
     * number in its name, but TYPE_INT24 is 24 and TYPE_INT32 is 31. Check a new code against the
     * existing values for clashes rather than deriving it from a pattern.
     */
    public final static int TYPE_BOOLEAN = 0;
    public final static int TYPE_INT2 = 1;
    public final static int TYPE_INT3 = 2;
    public final static int TYPE_INT4 = 3;
    public final static int TYPE_INT5 = 4;
    public final static int TYPE_INT6 = 5;
    public final static int TYPE_INT7 = 6;
    public final static int TYPE_INT8 = 7;
    public final static int TYPE_INT9 = 8;
    public final static int TYPE_INT10 = 9;
    public final static int TYPE_INT11 = 10;
    public final static int TYPE_INT12 = 11;
    public final static int TYPE_INT13 = 12;
    public final static int TYPE_INT14 = 13;
    public final static int TYPE_INT15 = 14;
    public final static int TYPE_INT16 = 15;
    public final static int TYPE_INT17 = 16;
    public final static int TYPE_INT18 = 17;
    public final static int TYPE_INT19 = 18;
    public final static int TYPE_INT20 = 19;
    public final static int TYPE_INT24 = 24;
    public final static int TYPE_INT32 = 31;
    public final static int TYPE_BIT7 = 40;
    public final static int TYPE_BIT8 = 41;
    public final static int TYPE_BYTE32 = 50;
    public final static int TYPE_BYTE = 100;
    public final static int TYPE_TEXT = 99998;
    public final static int TYPE_MAP = 99999;


    /**
     * Describes one field. map and isarr default to null and false, and only the constructors that
     * take them set them.
     */
    public static class ParamType
    {
        public ParamType(String name, int type)
        {
            this.name = name;
            this.type = type;
        }
        public ParamType(String name, int type,ArrayList<ParamType> map)
        {
            this.name = name;
            this.type = type;
            this.map = map;
        }
        public ParamType(String name, int type,boolean isarr)
        {
            this.name = name;
            this.type = type;
            this.isarr = isarr;
        }
        public ParamType(String name, int type,ArrayList<ParamType> map,boolean isarr)
        {
            this.name = name;
            this.type = type;
            this.map = map;
            this.isarr = isarr;
        }
        public String name;
        public int type;
        public ArrayList<ParamType> map = null;
        public boolean isarr = false;
    }

    /**
     * Keys 2, 5 and 6 are written as literals. A put whose command equals an existing key silently
     * replaces that entry.
     */
    static public Map<Integer, Map<Integer, ArrayList<ParamType>>> Protos = new HashMap<Integer, Map<Integer, ArrayList<ParamType>>>(){{
        put(BindProto.COMMAND, BindProto.getProtos());
        put(ControlProto.COMMAND, ControlProto.getProtos());
        put(DeviceUpdateProto.COMMAND, DeviceUpdateProto.getProtos());
        put(DumpProto.COMMAND, DumpProto.getProtos());
        put(FlashProto.COMMAND, FlashProto.getProtos());
        put(LogProto.COMMAND, LogProto.getProtos());
        put(RemindProto.COMMAND, RemindProto.getProtos());
        put(2, SettingProto.getProtos());
        put(5, SportProto.getProtos());
        put(6, TestProto.getProtos());
        put(DeviceInfoProto.COMMAND, DeviceInfoProto.getProtos());
    }};
}
