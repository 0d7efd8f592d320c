/*
 * Defines the child field lists that DataTable nests inside its entries, and holds the DataTable
 * instance that ProtocolSpec registers under key 5. Each list is a FieldDef sequence with a name
 * and a bits value, and it keeps its entries in insertion order. DataTable reaches these lists
 * through the getters. Every entry that names a given list therefore shares that one ArrayList
 * object rather than a copy.
 */
package app.params;

import java.util.ArrayList;
import java.util.Map;

public class DataSpecs{
    /**
     * Shared by every DataTable entry named "Date" at keys 2, 3, 5, 6, 16, 19 and 20, so editing
     * this list changes all of those layouts at once.
     */
    public static final ArrayList<ProtocolSpec.FieldDef> dateFields = new ArrayList<ProtocolSpec.FieldDef>() {
        {
            add(new ProtocolSpec.FieldDef("Reserve", 0));
            add(new ProtocolSpec.FieldDef("Year", 5));
            add(new ProtocolSpec.FieldDef("Month", 3));
            add(new ProtocolSpec.FieldDef("Day", 4));
        }};

    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getDataTable() {
        return dataTable;
    }

    /**
     * These getters return a raw ArrayList, so callers lose the element type; passing the result
     * where ArrayList<FieldDef> is expected compiles as an unchecked conversion.
     */
    public static ArrayList getDateFields() {
        return dateFields;
    }

    public static ArrayList getActivityFields() {
        return activityFields;
    }

    public static ArrayList getSleepFields() {
        return sleepFields;
    }

    public static ArrayList getSleepModeFields() {
        return sleepModeFields;
    }

    public static ArrayList getHeartRateFields() {
        return heartRateFields;
    }

    /**
     * Among the tables here, only DataTable key 15 nests this list; the bits values match
     * TimeTable key 1, but the last two names differ.
     */
    public static final ArrayList<ProtocolSpec.FieldDef> dateTimeFields = new ArrayList<ProtocolSpec.FieldDef>() {
        {
            add(new ProtocolSpec.FieldDef("Year", 5));
            add(new ProtocolSpec.FieldDef("Month", 3));
            add(new ProtocolSpec.FieldDef("Day", 4));
            add(new ProtocolSpec.FieldDef("Hour", 4));
            add(new ProtocolSpec.FieldDef("Min", 5));
            add(new ProtocolSpec.FieldDef("Sec", 5));
        }};

    public static ArrayList getDateTimeFields() {
        return dateTimeFields;
    }

    /**
     * Child layout for the repeated "Datas" group under DataTable key 2.
     */
    public static final ArrayList<ProtocolSpec.FieldDef> activityFields = new ArrayList<ProtocolSpec.FieldDef>() {
        {

            add(new ProtocolSpec.FieldDef("Offset", 10));
            add(new ProtocolSpec.FieldDef("Mode", 1));
            add(new ProtocolSpec.FieldDef("Step", 11));
            add(new ProtocolSpec.FieldDef("ActiveTime", 3));
            add(new ProtocolSpec.FieldDef("Calory", 18));
            add(new ProtocolSpec.FieldDef("Distance", 15));
        }};

    /**
     * sleepFields and sleepModeFields hold identical entries but are separate lists; DataTable key
     * 3 uses the first and key 5 the second, so a change to one does not reach the other.
     */
    public static final ArrayList<ProtocolSpec.FieldDef> sleepFields = new ArrayList<ProtocolSpec.FieldDef>() {
        {
            add(new ProtocolSpec.FieldDef("Minutes", 15));
            add(new ProtocolSpec.FieldDef("Reserve", 11));
            add(new ProtocolSpec.FieldDef("Mode", 3));
        }};

    public static final ArrayList<ProtocolSpec.FieldDef> sleepModeFields = new ArrayList<ProtocolSpec.FieldDef>() {
        {
            add(new ProtocolSpec.FieldDef("Minutes", 15));
            add(new ProtocolSpec.FieldDef("Reserve", 11));
            add(new ProtocolSpec.FieldDef("Mode", 3));
        }};

    /**
     * Child layout for the repeated "Datas" group under DataTable key 6.
     */
    public static final ArrayList<ProtocolSpec.FieldDef> heartRateFields = new ArrayList<ProtocolSpec.FieldDef>() {
        {
            add(new ProtocolSpec.FieldDef("Offset", 7));
            add(new ProtocolSpec.FieldDef("HeartRate", 7));
        }};

    /**
     * Child layout for the repeated "Datas" group under DataTable key 16.
     */
    public static final ArrayList<ProtocolSpec.FieldDef> stepFields = new ArrayList<ProtocolSpec.FieldDef>() {
        {
            add(new ProtocolSpec.FieldDef("Offset", 10));
            add(new ProtocolSpec.FieldDef("ActionTime", 4));
            add(new ProtocolSpec.FieldDef("StepCount", 10));
            add(new ProtocolSpec.FieldDef("Calory", 17));
            add(new ProtocolSpec.FieldDef("Distance", 10));
            add(new ProtocolSpec.FieldDef("HeartRate", 7));
        }};

    public static ArrayList getStepFields() {
        return stepFields;
    }

    /**
     * Serves two shapes: DataTable key 18 nests it once, and key 19 nests it under a repeated
     * "Datas".
     */
    public static final ArrayList<ProtocolSpec.FieldDef> detailFields = new ArrayList<ProtocolSpec.FieldDef>() {
        {
            add(new ProtocolSpec.FieldDef("Offset", 9));
            add(new ProtocolSpec.FieldDef("Calory", 12));
            add(new ProtocolSpec.FieldDef("Stride", 5));
            add(new ProtocolSpec.FieldDef("Type", 2));
            add(new ProtocolSpec.FieldDef("Cadence", 6));
            add(new ProtocolSpec.FieldDef("Force", 6));
            add(new ProtocolSpec.FieldDef("StepTime", 6));
            add(new ProtocolSpec.FieldDef("StepAngle", 4));
            add(new ProtocolSpec.FieldDef("HandringAngle", 5));

            add(new ProtocolSpec.FieldDef("ActiveTime", 4));
            add(new ProtocolSpec.FieldDef("Step", 10));
        }};

    // Declared after the field lists, which it references during static initialization.
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> dataTable = new DataTable();

    public static ArrayList getDetailFields() {
        return detailFields;
    }
}
