/*
 * Encodes bytes as one Base64 string with no line breaks.
 */
package com.apptimize;

import android.util.Base64;

class ly {
    static String a(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
