package com.apptimize;

/**
 * Opaque run-time switches that the code only tests; they stay off.
 */
class RuntimeFlags {
    static boolean stopEarly;
    static int check;
}
