/*
 * Holds log layouts in an instance initializer. Keys 1 and 2 map to empty lists, so get returns an
 * empty layout rather than null, and key 3 maps to a single "log" field.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;

public class LogTable extends HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>> {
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
                        add(new ProtocolSpec.FieldDef("log", 100));
                    }});

    }}
