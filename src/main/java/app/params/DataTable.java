/*
 * Maps data keys to the field layouts that describe each payload, using an instance initializer so
 * that every new DataTable gets the full set of entries. Keys 2, 3, 5, 6, 15, 16, 19 and 20 begin
 * with a "Date" group whose children come from DataSpecs. Each of them follows it with scalar
 * fields that include a count, then ends with a repeated "Datas" entry. The nested lists come from
 * the DataSpecs getters and are shared across entries, not copied.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;

public class DataTable extends HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>> {
    {
        // Keys with empty lists (1, 4, 7, 8 and 12) are still present, so get returns an empty
        // layout for them, while a key that was never put, such as 22, returns null.
        put(1,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(2,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // Nests the shared DataSpecs.dateFields list; like every other entry in
                        // these tables that has children, it carries the bits value 99999.
                        add(new ProtocolSpec.FieldDef("Date", 99999, DataSpecs.getDateFields()));
                        add(new ProtocolSpec.FieldDef("Reserve", 7));
                        add(new ProtocolSpec.FieldDef("Count", 7));
                        // The four-argument constructor sets both children and repeated, so this
                        // is a repeated group whose element layout is DataSpecs.activityFields.
                        add(new ProtocolSpec.FieldDef("Datas", 99999, DataSpecs.getActivityFields(), true));
                    }});

        put(3,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Date", 99999, DataSpecs.getDateFields()));
                        add(new ProtocolSpec.FieldDef("Count", 15));
                        // Keys 3 and 5 have the same shape but point at two different DataSpecs
                        // lists, sleepFields and sleepModeFields, which hold the same entries.
                        add(new ProtocolSpec.FieldDef("Datas", 99999, DataSpecs.getSleepFields(), true));
                    }});

        put(4,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(5,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Date", 99999, DataSpecs.getDateFields()));
                        add(new ProtocolSpec.FieldDef("Count", 15));
                        add(new ProtocolSpec.FieldDef("Datas", 99999, DataSpecs.getSleepModeFields(), true));
                    }});

        put(6,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Date", 99999, DataSpecs.getDateFields()));
                        add(new ProtocolSpec.FieldDef("Count", 15));
                        add(new ProtocolSpec.FieldDef("Datas", 99999, DataSpecs.getHeartRateFields(), true));
                    }});

        put(7,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(8,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(9,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // Keys 9, 13, 17 and 21 each hold one "Open" field with bits 7;
                        // CommandSender builds commands with keys 9 and 13 and a parameter of that
                        // same name.
                        add(new ProtocolSpec.FieldDef("Open", 7));
                    }});

        put(10,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Step", 31));
                        add(new ProtocolSpec.FieldDef("Distance", 31));
                        add(new ProtocolSpec.FieldDef("Calory", 31));
                    }});

        put(11,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Flag", 31));
                    }});

        put(12,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(13,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Open", 7));
                    }});

        put(14,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("State", 7));
                        add(new ProtocolSpec.FieldDef("HeartRate", 7));
                    }});

        put(15,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // This is the only entry here that nests dateTimeFields rather than
                        // dateFields, and it carries two counts, "CountA" and "CountB".
                        add(new ProtocolSpec.FieldDef("Date", 99999, DataSpecs.getDateTimeFields()));
                        add(new ProtocolSpec.FieldDef("CountA", 7));
                        add(new ProtocolSpec.FieldDef("CountB", 7));
                        // The three-argument constructor with a boolean sets repeated but leaves
                        // children null, so this repeated group has no child layout, only bits 7;
                        // key 20 ends the same way.
                        add(new ProtocolSpec.FieldDef("Datas", 7, true));
                    }});

        put(16,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Date", 99999, DataSpecs.getDateFields()));
                        add(new ProtocolSpec.FieldDef("StartOffset", 10));
                        add(new ProtocolSpec.FieldDef("Count", 4));
                        add(new ProtocolSpec.FieldDef("Datas", 99999, DataSpecs.getStepFields(), true));
                    }});

        put(17,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Open", 7));
                    }});

        put(18,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // Not repeated: the three-argument constructor that takes children leaves
                        // repeated false, unlike the "Datas" group under key 19 that reuses the
                        // same list.
                        add(new ProtocolSpec.FieldDef("Data", 99999, DataSpecs.getDetailFields()));
                    }});

        put(19,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Date", 99999, DataSpecs.getDateFields()));
                        add(new ProtocolSpec.FieldDef("Time", 10));
                        add(new ProtocolSpec.FieldDef("Count", 4));
                        add(new ProtocolSpec.FieldDef("Datas", 99999, DataSpecs.getDetailFields(), true));
                    }});

        put(20,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Date", 99999, DataSpecs.getDateFields()));
                        add(new ProtocolSpec.FieldDef("StartOffset", 15));
                        add(new ProtocolSpec.FieldDef("TimeDur", 7));
                        add(new ProtocolSpec.FieldDef("Count", 7));
                        add(new ProtocolSpec.FieldDef("Datas", 7, true));
                    }});

        put(21,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Open", 7));
                    }});

        put(255,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // Key 255 holds one "Data" field with bits 100, the same value used by
                        // LogTable key 3, ResponseTable key 10, SportTable key 4 and several
                        // NotifyTable text fields.
                        add(new ProtocolSpec.FieldDef("Data", 100));
                    }});

    }}
