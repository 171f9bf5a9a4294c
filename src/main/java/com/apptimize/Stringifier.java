package com.apptimize;

/**
 * Turns a value into the text used in log lines and reports.
 */
final class Stringifier {
    private Stringifier() {
    }

    static String stringify(Object value) {
        return String.valueOf(value);
    }
}
