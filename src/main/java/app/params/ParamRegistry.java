/*
 * Exposes one shared ParamMap; getParams returns that same mutable map, so any change to it is
 * seen by every caller.
 */
package app.params;

import java.util.ArrayList;
import java.util.Map;

public class ParamRegistry {

    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> params = new ParamMap();

    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getParams() {
        return params;
    }
}
