/*
 * Defines FieldDef, the node type every table in this package is built from, and commandTable, the
 * top-level index from a type key to that type's key-to-layout map. Building commandTable runs
 * each Specs getter. Each call triggers that class's static initialization, which in turn builds
 * its table.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProtocolSpec{
    /**
     * A field is either a leaf, with children left null, or a group with a child list. The
     * repeated flag is independent of children, so a repeated field may have no child layout.
     */
    public static class FieldDef{
        public String name;
        public int bits;
        public ArrayList<FieldDef> children = null;
        public boolean repeated = false;

        public FieldDef(String name, int bits) {
            this.name = name;
            this.bits = bits;
        }

        public FieldDef(String name, int bits, ArrayList<FieldDef> children) {
            this.name = name;
            this.bits = bits;
            this.children = children;
        }

        public FieldDef(String name, int bits, boolean repeated) {
            this.name = name;
            this.bits = bits;
            this.repeated = repeated;
        }
        public FieldDef(String name, int bits, ArrayList<FieldDef> children, boolean repeated) {
            this.name = name;
            this.bits = bits;
            this.children = children;
            this.repeated = repeated;
        }

    }

    /**
     * Uses keys 1 to 12 except 9, each bound to the very map its Specs class holds, so changes
     * made through either path show in both; get on an absent key returns null.
     */
    public static Map<Integer, Map<Integer, ArrayList<FieldDef>>> commandTable = new HashMap<Integer, Map<Integer, ArrayList<FieldDef>>>() {
        {
            put(3, ResponseSpecs.getResponses());
            put(7, ActionSpecs.getActionTable());
            put(1, ErrorSpecs.getErrorTable());
            put(8, AckSpecs.getAckTable());
            put(12, Type12Specs.getType12Table());
            put(10, LogSpecs.getLogTable());
            put(4, NotifySpecs.getNotifyTable());
            put(2, TimeSpecs.getTimeTable());
            put(5, DataSpecs.getDataTable());
            put(6, ParamRegistry.getParams());
            put(11,SportSpecs.getSportTable());
        };
    };

}
