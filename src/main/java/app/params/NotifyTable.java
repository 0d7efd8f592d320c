/*
 * Maps notification keys 1 to 10 to field layouts through an instance initializer, with keys 2, 3,
 * 5 and 6 mapped to empty lists. Keys 1, 4, 9 and 10 open with "Day", "Hour" and "Minute" (bits 4,
 * 4 and 5), then list their length fields ahead of their text fields. Keys 7 and 8 instead use
 * "Type", "Length" and "Content".
 */
package app.params;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyTable extends HashMap<Integer, ArrayList<ProtocolSpec.FieldDef>> {
    {put(1,
            new ArrayList<ProtocolSpec.FieldDef>() {
                {
                    // Keys 1 and 9 list the same seven names in the same order but with different
                    // values: NumLen and NameLen are 3 here and 7 in key 9, and the two text
                    // fields are 99998 here and 100 there.
                    add(new ProtocolSpec.FieldDef("Day", 4));
                    add(new ProtocolSpec.FieldDef("Hour", 4));
                    add(new ProtocolSpec.FieldDef("Minute", 5));
                    add(new ProtocolSpec.FieldDef("NumLen", 3));
                    add(new ProtocolSpec.FieldDef("NameLen", 3));
                    // The value 99998 appears only in this table, on the text fields of key 1 and
                    // the "Content" field of key 4.
                    add(new ProtocolSpec.FieldDef("NumText", 99998));
                    add(new ProtocolSpec.FieldDef("NameText", 99998));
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
                        add(new ProtocolSpec.FieldDef("Day", 4));
                        add(new ProtocolSpec.FieldDef("Hour", 4));
                        add(new ProtocolSpec.FieldDef("Minute", 5));
                        // Key 4 has a single length field, "Len", and a single "Content" field.
                        add(new ProtocolSpec.FieldDef("Len", 7));
                        add(new ProtocolSpec.FieldDef("Content", 99998));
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
                        // Keys 7 and 8 are identical but built as separate lists, so editing one
                        // leaves the other unchanged.
                        add(new ProtocolSpec.FieldDef("Type", 7));
                        add(new ProtocolSpec.FieldDef("Length", 7));
                        add(new ProtocolSpec.FieldDef("Content", 100));
                    }});

        put(8,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Type", 7));
                        add(new ProtocolSpec.FieldDef("Length", 7));
                        add(new ProtocolSpec.FieldDef("Content", 100));
                    }});

        put(9,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("Day", 4));
                        add(new ProtocolSpec.FieldDef("Hour", 4));
                        add(new ProtocolSpec.FieldDef("Minute", 5));
                        add(new ProtocolSpec.FieldDef("NumLen", 7));
                        add(new ProtocolSpec.FieldDef("NameLen", 7));
                        add(new ProtocolSpec.FieldDef("NumText", 100));
                        add(new ProtocolSpec.FieldDef("NameText", 100));
                    }});

        put(10,
                new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        // Key 10 has key 9's shape and values, with Title and Content in place of
                        // Num and Name.
                        add(new ProtocolSpec.FieldDef("Day", 4));
                        add(new ProtocolSpec.FieldDef("Hour", 4));
                        add(new ProtocolSpec.FieldDef("Minute", 5));
                        add(new ProtocolSpec.FieldDef("TitleLen", 7));
                        add(new ProtocolSpec.FieldDef("ContentLen", 7));
                        add(new ProtocolSpec.FieldDef("TitleText", 100));
                        add(new ProtocolSpec.FieldDef("ContentText", 100));
                    }});

    }}
