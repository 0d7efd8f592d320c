/*
 * Builds one ResponseTable at class initialization and returns that instance, not a copy, from
 * getResponses.
 */
package app.params;

import java.util.ArrayList;
import java.util.Map;

public class ResponseSpecs{
    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> responses = new ResponseTable();

    public static Map<Integer, ArrayList<ProtocolSpec.FieldDef>> getResponses() {
        return responses;
    }
}
