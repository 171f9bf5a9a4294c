/*
 * A map that holds a code and an attribute under two fixed keys, and also keeps both values and
 * the owning request as fields. The key strings are stored masked and are unmasked once, in the
 * static initializer, before any instance is built.
 */
package com.apptimize;

import java.util.HashMap;

class CodeAttrMap extends HashMap<String, Object> {
    final String code;
    final String attr;
    final AttributeRequest outer;

    CodeAttrMap(AttributeRequest owner, String codeParam, String attributeParam) {
        boolean switchEnabled = SdkLog.switchEnabled;
        outer = owner;
        code = codeParam;
        attr = attributeParam;

        // The fields are assigned first, so the map entries always equal code and attr. A null
        // argument is stored as a null value, which HashMap accepts.
        put(keys[0], code);
        put(keys[1], attr);
        // Each construction made while the flag was on inverts the shared GlobalSwitch.state, so
        // two such constructions bring it back to where it started.
        if (switchEnabled) {
            GlobalSwitch.state = !GlobalSwitch.state;
        }
    }

    private static final String[] keys;

    static {
        keys = new String[2];

        keys[0] = decode("\uee05\uad21\ua962\uc1e2");
        keys[1] = decode("\uf9bd\ud781");
    }

    // Each string is stored XOR-masked with a repeating five-value key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters, so characters 0 and 5 get the same key.
            // Because XOR undoes itself, running this loop again on its output gives back the
            // input.
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
