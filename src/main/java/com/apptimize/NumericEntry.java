/*
 * Json entry carrying a nullable Integer next to the inherited timestamp and event value. writeTo
 * adds that Integer under one fixed key, and getKey reports a second fixed name; both come from
 * the decoded table.
 */
package com.apptimize;

import org.json.JSONObject;

public class NumericEntry extends JsonEntry {
    /**
     * May be null; it is stored as given and returned unchanged by getValue.
     */
    private final Integer value;
    private static final String[] strings;

    static {
        strings = new String[] {
                decode(""),
                decode("")
        };
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public NumericEntry(long eventTimestampMs, double eventValue, Integer value) {
        super(eventTimestampMs, eventValue);
        this.value = value;
    }

    @Override
    protected void writeTo(JSONObject json) {
        // With org.json, putting a null value removes the key instead of storing JSON null, so a
        // null value leaves this field out of the written object.
        json.put(strings[0], value);
    }

    @Override
    protected String getKey() {
        return strings[1];
    }

    public Integer getValue() {
        return value;
    }
}
