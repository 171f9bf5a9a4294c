/*
 * Holds the settings, name and key of one legacy variant, parsed from a JSON object and turned
 * back into one through VariantSerializer.
 */
package com.apptimize;

import org.json.JSONObject;

public class LegacyVariant {

    public final VariantSettings settings;

    public final String name;

    public final String key;

    private LegacyVariant(VariantSettings settings, String name, String key) {
        this.settings = settings;
        this.name = name;
        this.key = key;
    }

    public static LegacyVariant fromJson(JSONObject json) {
        // The three keys are read in array order as settings object, name and key; a missing key
        // or wrong type throws JSONException.
        return new LegacyVariant(VariantSettings.parse(json.getJSONObject(strings[0])), json.getString(strings[1]), json.getString(strings[2]));
    }

    public JSONObject toJson() {
        return new VariantSerializer(this);
    }

    /**
     * Computed once when the class is initialised; call sites refer to entries only by index.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode("")
    };

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(String value) {
        // Each character is XORed with one of five masks chosen by its index mod 5, so index 7
        // uses the third mask, 92; running the routine twice gives back the input.
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 61;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }
}
