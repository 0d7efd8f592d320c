/*
 * Holds the alarm field list that TimeTable nests under keys 2 and 4, and the TimeTable instance
 * itself, both built during static initialization. TimeTable reads the public alarmFields field
 * directly, so both alarm keys share this one list.
 */
package app.params;

import java.util.ArrayList;
import java.util.Map;

public class TimeSpecs{
    // Declared before timeTable, which references it during static initialization.
    public static ArrayList<ProtocolSpec.FieldDef> alarmFields = new ArrayList<ProtocolSpec.FieldDef>() {
        {
            add(new ProtocolSpec.FieldDef("Year", 5));
            add(new ProtocolSpec.FieldDef("Month", 3));
            add(new ProtocolSpec.FieldDef("Day", 4));
            add(new ProtocolSpec.FieldDef("Hour", 4));
            add(new ProtocolSpec.FieldDef("Minute", 5));
            add(new ProtocolSpec.FieldDef("id", 2));
            add(new ProtocolSpec.FieldDef("fond", 0));
            add(new ProtocolSpec.FieldDef("reserve", 2));
            add(new ProtocolSpec.FieldDef("dayflags", 40));
        }};

    /**
     * Returns the field itself, so every caller shares one mutable TimeTable.
     */
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getTimeTable() {
        return timeTable;
    }

    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> timeTable = new TimeTable();
}
