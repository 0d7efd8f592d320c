/*
 * Creates a single NotifyTable during class initialization; getNotifyTable returns that shared,
 * mutable instance.
 */
package app.params;

import java.util.ArrayList;
import java.util.Map;

public class NotifySpecs{
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> notifyTable = new NotifyTable();

    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getNotifyTable() {
        return notifyTable;
    }
}
