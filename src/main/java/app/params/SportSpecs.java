/*
 * Creates one SportTable at class initialization; getSportTable returns that same shared instance
 * on every call.
 */
package app.params;

import java.util.ArrayList;
import java.util.Map;

public class SportSpecs{
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> sportTable = new SportTable();

    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getSportTable() {
        return sportTable;
    }
}
