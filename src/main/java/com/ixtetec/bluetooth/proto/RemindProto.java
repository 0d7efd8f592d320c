/*
 * Defines command 4, where each text-bearing message has a second form. PHONE_RINGING and
 * SMS_REMIND use TYPE_TEXT fields, while PHONE_RINGING_UTF8 and SMS_REMIND_UTF8 use TYPE_BYTE
 * fields with TYPE_INT8 length fields. PHONE_OFFHOOK, PHONE_IDLE, IDLE_CALL and IGNORE_CALL map to
 * empty lists. BaseProto.Protos registers the table under COMMAND.
 */
package com.ixtetec.bluetooth.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RemindProto {
    public final static int COMMAND = 4;
    public static class KEYS
    {
        public final static int PHONE_RINGING = 1;
        public final static int PHONE_OFFHOOK = 2;
        public final static int PHONE_IDLE = 3;
        public final static int SMS_REMIND = 4;
        public final static int IDLE_CALL = 5;
        public final static int IGNORE_CALL = 6;
        public final static int GET_LATTICE = 7;
        public final static int RETURN_LATTICE = 8;
        public final static int PHONE_RINGING_UTF8 = 9;
        public final static int SMS_REMIND_UTF8 = 10;
    }
    public static Map<Integer, ArrayList<BaseProto.ParamType>> getProtos()
    {
        return Protos;
    }
    static Map<Integer, ArrayList<BaseProto.ParamType>> Protos = new HashMap<Integer, ArrayList<BaseProto.ParamType>>(){{
        // Day and Hour are TYPE_INT5, Minute is TYPE_INT6, and both length fields are TYPE_INT4,
        // followed by the two TYPE_TEXT fields. The list follows add order, so both lengths come
        // before both texts.
        put(KEYS.PHONE_RINGING, new ArrayList<BaseProto.ParamType>() {{
            add(new BaseProto.ParamType("Day", BaseProto.TYPE_INT5));
            add(new BaseProto.ParamType("Hour", BaseProto.TYPE_INT5));
            add(new BaseProto.ParamType("Minute", BaseProto.TYPE_INT6));
            add(new BaseProto.ParamType("NumLen", BaseProto.TYPE_INT4));
            add(new BaseProto.ParamType("NameLen", BaseProto.TYPE_INT4));
            add(new BaseProto.ParamType("NumText", BaseProto.TYPE_TEXT));
            add(new BaseProto.ParamType("NameText", BaseProto.TYPE_TEXT));
        }});
        put(KEYS.PHONE_OFFHOOK, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.PHONE_IDLE, new ArrayList<BaseProto.ParamType>() {});
        // Unlike PHONE_RINGING, this message has a single length field, Len, typed TYPE_INT8
        // rather than TYPE_INT4, followed by one TYPE_TEXT field named Content.
        put(KEYS.SMS_REMIND, new ArrayList<BaseProto.ParamType>() {{
            add(new BaseProto.ParamType("Day", BaseProto.TYPE_INT5));
            add(new BaseProto.ParamType("Hour", BaseProto.TYPE_INT5));
            add(new BaseProto.ParamType("Minute", BaseProto.TYPE_INT6));
            add(new BaseProto.ParamType("Len", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("Content", BaseProto.TYPE_TEXT));
        }});
        put(KEYS.IDLE_CALL, new ArrayList<BaseProto.ParamType>() {});
        put(KEYS.IGNORE_CALL, new ArrayList<BaseProto.ParamType>() {});
        // GET_LATTICE and RETURN_LATTICE have identical Type, Length, Content layouts but separate
        // list instances, so editing one schema leaves the other unchanged.
        put(KEYS.GET_LATTICE, new ArrayList<BaseProto.ParamType>() {{
            add(new BaseProto.ParamType("Type", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("Length", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("Content", BaseProto.TYPE_BYTE));
        }});
        put(KEYS.RETURN_LATTICE, new ArrayList<BaseProto.ParamType>() {{
            add(new BaseProto.ParamType("Type", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("Length", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("Content", BaseProto.TYPE_BYTE));
        }});
        // Starts with the same Day, Hour and Minute fields as PHONE_RINGING. NumLen and NameLen
        // change from TYPE_INT4 to TYPE_INT8, and both text fields become TYPE_BYTE.
        put(KEYS.PHONE_RINGING_UTF8, new ArrayList<BaseProto.ParamType>() {{
            add(new BaseProto.ParamType("Day", BaseProto.TYPE_INT5));
            add(new BaseProto.ParamType("Hour", BaseProto.TYPE_INT5));
            add(new BaseProto.ParamType("Minute", BaseProto.TYPE_INT6));
            add(new BaseProto.ParamType("NumLen", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("NameLen", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("NumText", BaseProto.TYPE_BYTE));
            add(new BaseProto.ParamType("NameText", BaseProto.TYPE_BYTE));
        }});
        // Unlike SMS_REMIND, this message has two length-and-text pairs, for a title and a
        // content. Both lengths are listed first, then both texts.
        put(KEYS.SMS_REMIND_UTF8, new ArrayList<BaseProto.ParamType>() {{
            add(new BaseProto.ParamType("Day", BaseProto.TYPE_INT5));
            add(new BaseProto.ParamType("Hour", BaseProto.TYPE_INT5));
            add(new BaseProto.ParamType("Minute", BaseProto.TYPE_INT6));
            add(new BaseProto.ParamType("TitleLen", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("ContentLen", BaseProto.TYPE_INT8));
            add(new BaseProto.ParamType("TitleText", BaseProto.TYPE_BYTE));
            add(new BaseProto.ParamType("ContentText", BaseProto.TYPE_BYTE));
        }});
    }};
}
