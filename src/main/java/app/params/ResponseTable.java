/*
 * Maps response keys 1 to 11 to field layouts through an instance initializer; keys 5, 6 and 7 map
 * to empty lists, and each of the others holds exactly one field.
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;

public class ResponseTable extends HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>> {
    {
        put(1,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // Keys 1, 3 and 8 hold an "id" with bits 50, and keys 2, 4, 9 and 11 hold
                        // a "ret" with bits 7. Each key has its own list, so changing one does not
                        // touch the others with the same name.
                        add(new ProtocolSpec.FieldDef("id", 50));
                    }});

        put(2,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("ret", 7));
                    }});

        put(3,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("id", 50));
                    }});

        put(4,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("ret", 7));
                    }});

        put(5,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(6,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(7,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                    }});

        put(8,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("id", 50));
                    }});

        put(9,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("ret", 7));
                    }});

        put(10,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // Key 10 is the only one here with a "code" field; the value 100 also
                        // appears in LogTable key 3 and SportTable key 4.
                        add(new ProtocolSpec.FieldDef("code", 100));
                    }});

        put(11,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("ret", 7));
                    }});

    }}
