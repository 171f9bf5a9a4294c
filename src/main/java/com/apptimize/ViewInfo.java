/*
 * Map describing one view. The constructor stores a formatted class name under a fixed key and,
 * when a position is given, stores the position under the caller's key. The class, position and
 * key also stay available as fields.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewInfo extends HashMap<String,Object> {
    final Class viewClass;
    final Integer position;
    final String positionKey;
    /**
     * Computed once at class load by decode and shared by every instance.
     */
    private static final String CLASS_KEY = decode("");

    ViewInfo(Class viewClass, Integer position, String positionKey) {
        this.viewClass = viewClass;
        this.position = position;
        this.positionKey = positionKey;
        put(CLASS_KEY, NameFormatter.format(viewClass.getName()));
        // A null position adds no entry, so the map then holds only the class-name entry.
        if (position != null) {
            put(positionKey, position);
        }
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each char is XORed with a mask chosen by its index modulo 5; index 7, for example, uses
        // the mask for 7 % 5 = 2, which is 11. XOR is its own inverse, so applying the routine
        // twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 118;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
