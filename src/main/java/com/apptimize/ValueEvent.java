package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates and manages an event that logs values.
 */
public class ValueEvent extends BaseEvent {
    private final String value;

    /**
     * Creates a new event with a timestamp, a value, and a string.
     *
     * @param timestamp The timestamp when the event was first created.
     * @param value The numeric value.
     * @param stringValue The string value.
     */
    public ValueEvent(long timestamp, double value, String stringValue) {
        super(timestamp, value);
        this.value = stringValue;
    }

    @Override
    protected void writeValue(JSONObject json) throws JSONException {
        json.put(keys[0], value);
    }

    @Override
    protected String getType() {
        return keys[1];
    }

    /**
     * Returns the String value of the log event.
     *
     * @return The string value.
     */
    public String getValue() {
        return value;
    }

    private static final String[] keys;

    static {
        keys = new String[2];

        keys[0] = decode("\udfbe\ufff6\uc8ca\uf527");
        keys[1] = decode("\ucf0c\u64bf");
    }

    // Each string is stored XOR-masked with a repeating five-value key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
