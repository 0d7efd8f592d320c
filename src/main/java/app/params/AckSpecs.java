/*
 * Maps each of the ack keys 1 to 4 to an empty field list, built once by a double-brace
 * initializer on an anonymous HashMap subclass; get on any other key returns null.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AckSpecs{
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> ackTable = new HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>>() {
        {
            put(1,
                    new ArrayList<ProtocolSpec.FieldDef>() {
                        {
                        }});

            put(2,
                    new ArrayList<ProtocolSpec.FieldDef>() {
                        {
                        }});

            put(3,
                    new ArrayList<ProtocolSpec.FieldDef>() {
                        {
                        }});

            put(4,
                    new ArrayList<ProtocolSpec.FieldDef>() {
                        {
                        }});

        }
    };

    /**
     * Returns the live map itself rather than a copy, so a change made through one caller is seen
     * by every other user, including ProtocolSpec.commandTable.
     */
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getAckTable() {
        return ackTable;
    }
}
