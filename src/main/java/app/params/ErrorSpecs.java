/*
 * Creates one ErrorTable at class initialization and hands that same map to every caller of
 * getErrorTable.
 */
package app.params;

import java.util.ArrayList;
import java.util.Map;

public class ErrorSpecs{
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> errorTable = new ErrorTable();

    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getErrorTable() {
        return errorTable;
    }
}
