/*
 * Is the JSON form of a VariantSettings, filled in its constructor with the encoded rules, the key
 * and the value, and keeps the settings it was made from. The three field names are built once in
 * the static initializer, where three blocks run the same five-step XOR cycle over one string each
 * and store the interned results in order.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariantSettingsJson extends JSONObject {

    final VariantSettings settings;
    private static final String[] keys;

    VariantSettingsJson(VariantSettings settings) throws JSONException
    {
        super();
        int mode = ControlFlags.mode;
        this.settings = settings;
        // Rules go under keys[0], the key under keys[2] and the value under keys[1], so the
        // array's order is not the order of the puts.
        put(keys[0], LegacyCondition.encode(settings.rules));
        put(keys[2], settings.key);
        put(keys[1], settings.value);
        if (mode != 0)
            FeatureFlags.flag = !FeatureFlags.flag;
    }

    static {
        {
            // Filled slot by slot and assigned to keys only once all three names are built.
            String[] s = new String[3];

            // Decode the obfuscated keys
            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    // The masks 0x79, 0x0c, 0x62, 0x1a and 0x24 cycle by position modulo five; for
                    // example the character at index 7 is XORed with 0x62.
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0079;
                    break;
                    case 1:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 2:
                        c[i] ^= (char) 0x0062;
                    break;
                    case 3:
                        c[i] ^= (char) 0x001a;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0024;
                    break;
                    }
                }
                // Interned, so equal names share one String instance.
                s[0] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0079;
                    break;
                    case 1:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 2:
                        c[i] ^= (char) 0x0062;
                    break;
                    case 3:
                        c[i] ^= (char) 0x001a;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0024;
                    break;
                    }
                }
                s[1] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0079;
                    break;
                    case 1:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 2:
                        c[i] ^= (char) 0x0062;
                    break;
                    case 3:
                        c[i] ^= (char) 0x001a;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0024;
                    break;
                    }
                }
                s[2] = new String(c).intern();
            }

            keys = s;
        }
    }

}
