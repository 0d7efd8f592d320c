/*
 * Maps sport keys 1 to 4 to field layouts in an instance initializer. Key 1 is an empty list, so
 * get on it returns an empty layout rather than null. Keys 3 and 4 both begin with "id" at bits 7.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;

public class SportTable extends HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>> {
    {
        put(1,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(2,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("power", 7));
                    }});

        put(3,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("id", 7));
                    }});

        put(4,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("id", 7));
                        add(new ProtocolSpec.FieldDef("len", 7));
                        add(new ProtocolSpec.FieldDef("content", 100));
                    }});

    }
}
