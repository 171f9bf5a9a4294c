/*
 * Holds the rules, key and value of a legacy variant, read from JSON by parse and written back
 * through VariantSettingsJson; the three JSON field names are built once, when the class loads.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class VariantSettings {
    public final List<LegacyCondition> rules;
    public final String key;
    public final String value;
    private static final String[] names;

    static {
        // As parse uses them, names[0] is the key field, names[1] the value field and names[2] the
        // rules array.
        names = new String[] {decode(""), decode(""), decode("")};
    }

    // Reverses the XOR masking of an embedded string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The masks repeat every five characters, so positions 0 and 5 get the same one.
            switch (i % 5) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 76;
                    break;
                default:
                    mask = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    VariantSettings(List<LegacyCondition> rules, String key, String value) {
        // The list is wrapped, not copied, so later changes to the caller's list show through.
        this.rules = Collections.unmodifiableList(rules);
        this.key = key;
        this.value = value;
    }

    public static VariantSettings parse(JSONObject json) {
        return new VariantSettings(LegacyCondition.fromJsonArray(json.getJSONArray(names[2])), json.getString(names[0]), json.getString(names[1]));
    }

    public JSONObject toJson() {
        return new VariantSettingsJson(this);
    }
}
