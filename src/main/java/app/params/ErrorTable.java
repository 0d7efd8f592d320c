/*
 * Fills error layouts in an instance initializer: key 1 maps to an empty list, and key 2 maps to
 * "code" then "err", both with bits 7; each new ErrorTable builds fresh lists.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorTable extends HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>> {
    {
        put(1,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(2,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("code", 7));
                        add(new ProtocolSpec.FieldDef("err", 7));
                    }});

    }}
