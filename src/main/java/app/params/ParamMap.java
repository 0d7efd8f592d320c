/*
 * Holds a fixed table from integer keys to ordered lists of ProtocolSpec.FieldDef entries, each a
 * name paired with a number, filled in by instance initializers when a ParamMap is constructed.
 * Every new instance builds its own lists. Keys 3, 6, 8, 11 and 13 map to empty lists, while a key
 * that is not listed, such as 15, gets null from get.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;

public class ParamMap extends HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>> {

    {put(1, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Echo", 100));
    }});}
    {put(2, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Echo", 100));
    }});}
    {put(3, new ArrayList<ProtocolSpec.FieldDef>() {{}});}
    {put(4, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Voltage", 7));
        add(new ProtocolSpec.FieldDef("Current", 7));
    }});}
    {put(5, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Mode", 7));
    }});}
    {put(6, new ArrayList<ProtocolSpec.FieldDef>() {{}});}
    {put(7, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("SN", 50));
    }});}
    {put(8, new ArrayList<ProtocolSpec.FieldDef>() {{}});}
    {put(9, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("SN", 50));
    }});}
    {put(10, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Flag", 41));
    }});}
    {put(11, new ArrayList<ProtocolSpec.FieldDef>() {{}});}
    {put(12, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Flag", 41));
    }});}
    {put(13, new ArrayList<ProtocolSpec.FieldDef>() {{}});}
    {put(14, new ArrayList<ProtocolSpec.FieldDef>() {{
        // Key 14 carries nine fields, all with the number 15, in the order AX through WZ.
        add(new ProtocolSpec.FieldDef("AX", 15));
        add(new ProtocolSpec.FieldDef("AY", 15));
        add(new ProtocolSpec.FieldDef("AZ", 15));
        add(new ProtocolSpec.FieldDef("GX", 15));
        add(new ProtocolSpec.FieldDef("GY", 15));
        add(new ProtocolSpec.FieldDef("GZ", 15));
        add(new ProtocolSpec.FieldDef("WX", 15));
        add(new ProtocolSpec.FieldDef("WY", 15));
        add(new ProtocolSpec.FieldDef("WZ", 15));
    }});}
    {put(16, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Token", 50));
    }});}
    {put(17, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Token", 50));
    }});}
    {put(33, new ArrayList<ProtocolSpec.FieldDef>() {{
        // Key 33 is the only entry whose fields have differing numbers: 7, 7, 15 and 31.
        add(new ProtocolSpec.FieldDef("Code", 7));
        add(new ProtocolSpec.FieldDef("Id", 7));
        add(new ProtocolSpec.FieldDef("Reserved", 15));
        add(new ProtocolSpec.FieldDef("Timestamp", 31));
    }});}
    {put(49, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Value", 7));
    }});}
    {put(50, new ArrayList<ProtocolSpec.FieldDef>() {{
        add(new ProtocolSpec.FieldDef("Value", 7));
    }});}
}
