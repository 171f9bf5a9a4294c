package com.apptimize;

/**
 * Keys of the result maps that the engine hands back.
 */
final class ResultKeys {
    static final String RETURN_VALUE = "";

    private ResultKeys() {
    }
}
