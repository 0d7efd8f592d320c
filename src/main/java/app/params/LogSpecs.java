/*
 * Creates one LogTable when the class initializes and returns that same instance from getLogTable.
 */
package app.params;

import java.util.ArrayList;
import java.util.Map;

public class LogSpecs{
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> logTable = new LogTable();

    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getLogTable() {
        return logTable;
    }
}
