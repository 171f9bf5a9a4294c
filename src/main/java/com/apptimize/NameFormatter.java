package com.apptimize;

/**
 * Formats a class name for a scope: the binary name with nested classes joined by dots.
 */
class NameFormatter {
    static String format(String className) {
        return className.replace('$', '.');
    }
}
