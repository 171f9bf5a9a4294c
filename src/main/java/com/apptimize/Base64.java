/*
 * Decodes Base64 text with Android's decoder, using its DEFAULT flags.
 */
package com.apptimize;

class Base64 {
    static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
