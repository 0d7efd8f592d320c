/*
 * Maps action keys 1 to 5 to field lists that are all empty, built once at class initialization
 * through a double-brace initializer; get on a key outside 1 to 5 yields null.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActionSpecs{
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> actionTable = new HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>>() {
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

            put(5,
                    new ArrayList<ProtocolSpec.FieldDef>() {
                        {
                        }});

        }
    };

    /**
     * Hands out the same mutable map on every call, the very instance that
     * ProtocolSpec.commandTable stores under key 7, so an entry added here affects lookups made
     * through either path.
     */
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getActionTable() {
        return actionTable;
    }
}
