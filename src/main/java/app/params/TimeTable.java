/*
 * Maps time and settings keys to field layouts through an instance initializer. Keys are put out
 * of numeric order, with 16 and 32 to 35 among the single digits and 38 to 44 last. That order
 * changes nothing, because a HashMap looks entries up by key and does not iterate in insertion
 * order. A second put with a key already used would silently replace the earlier layout.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeTable extends HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>> {
    {
        // Uses the same bits values as DataSpecs.dateTimeFields, but names the last two fields
        // "Minute" and "Second" instead of "Min" and "Sec"; code that matches fields by name must
        // use the spelling of the table it reads.
        put(1,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Year", 5));
                        add(new ProtocolSpec.FieldDef("Month", 3));
                        add(new ProtocolSpec.FieldDef("Day", 4));
                        add(new ProtocolSpec.FieldDef("Hour", 4));
                        add(new ProtocolSpec.FieldDef("Minute", 5));
                        add(new ProtocolSpec.FieldDef("Second", 5));
                    }});

        // Keys 2 and 4 are built alike, each as a repeated "alarms" group over the one shared
        // TimeSpecs.alarmFields list, so editing that list changes both.
        put(2,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("alarms", 99999, TimeSpecs.alarmFields, true));
                    }});

        // Keys 3, 6, 41 and 43 map to empty lists, so get on them returns an empty layout, while
        // get on a key never put here, such as 10, returns null.
        put(3,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(4,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("alarms", 99999, TimeSpecs.alarmFields, true));
                    }});

        put(16,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("sex", 0));
                        add(new ProtocolSpec.FieldDef("age", 6));
                        add(new ProtocolSpec.FieldDef("height", 8));
                        add(new ProtocolSpec.FieldDef("weight", 9));
                        add(new ProtocolSpec.FieldDef("reserved", 4));
                    }});

        put(32,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("reserved", 3));
                        add(new ProtocolSpec.FieldDef("level", 3));
                    }});

        put(5,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("target", 31));
                    }});

        put(6,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(33,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("noonOpen", 7));
                        add(new ProtocolSpec.FieldDef("open", 7));
                        add(new ProtocolSpec.FieldDef("stepnum", 15));
                        add(new ProtocolSpec.FieldDef("interval", 7));
                        add(new ProtocolSpec.FieldDef("begintime", 7));
                        add(new ProtocolSpec.FieldDef("endtime", 7));
                        // "dayflag" here has bits 41, while alarmFields has "dayflags" at 40, so
                        // the two entries differ in both name and value.
                        add(new ProtocolSpec.FieldDef("dayflag", 41));

                    }});

        put(34,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("hand", 7));
                    }});

        put(35,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("os", 7));
                        add(new ProtocolSpec.FieldDef("reserved", 7));
                    }});

        // Keys 7 and 9 hold a lone "open", while keys 8 and 42 pair "open" with "interval"; each
        // key still builds its own list.
        put(7,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("open", 7));
                    }});

        put(8,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("open", 7));
                        add(new ProtocolSpec.FieldDef("interval", 7));
                    }});

        put(9,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("open", 7));
                    }});

        put(38,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // Keys 38 and 39 share one shape: "sportType" and a second type field,
                        // both with bits 7, then a number field with bits 24.
                        add(new ProtocolSpec.FieldDef("sportType", 7));
                        add(new ProtocolSpec.FieldDef("sportTargetType", 7));
                        add(new ProtocolSpec.FieldDef("targetNum", 24));
                    }});

        put(39,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("sportType", 7));
                        add(new ProtocolSpec.FieldDef("sportRemindType", 7));
                        add(new ProtocolSpec.FieldDef("remindNum", 24));
                    }});

        put(40,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("modCount", 7));
                        // "mods" is repeated but has no child list, because the three-argument
                        // boolean constructor leaves children null; "modCount" comes directly
                        // before it.
                        add(new ProtocolSpec.FieldDef("mods", 3, true));
                    }});

        put(41,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(42,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("open", 7));
                        add(new ProtocolSpec.FieldDef("interval", 7));
                    }});

        put(43,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(44,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // Sixteen entries named by the strings "0" to "15" in ascending order, all
                        // with bits 0; besides the name, only their position in the list sets them
                        // apart.
                        add(new ProtocolSpec.FieldDef("0", 0));
                        add(new ProtocolSpec.FieldDef("1", 0));
                        add(new ProtocolSpec.FieldDef("2", 0));
                        add(new ProtocolSpec.FieldDef("3", 0));
                        add(new ProtocolSpec.FieldDef("4", 0));
                        add(new ProtocolSpec.FieldDef("5", 0));
                        add(new ProtocolSpec.FieldDef("6", 0));
                        add(new ProtocolSpec.FieldDef("7", 0));
                        add(new ProtocolSpec.FieldDef("8", 0));
                        add(new ProtocolSpec.FieldDef("9", 0));
                        add(new ProtocolSpec.FieldDef("10", 0));
                        add(new ProtocolSpec.FieldDef("11", 0));
                        add(new ProtocolSpec.FieldDef("12", 0));
                        add(new ProtocolSpec.FieldDef("13", 0));
                        add(new ProtocolSpec.FieldDef("14", 0));
                        add(new ProtocolSpec.FieldDef("15", 0));
                    }});

    }}
