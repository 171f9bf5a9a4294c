/*
 * Wraps Android's Base64: decoding uses the default flags, and encoding uses NO_WRAP, so the
 * output has no line breaks.
 */
package com.apptimize;

class Base64 {
    static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    static String encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}
