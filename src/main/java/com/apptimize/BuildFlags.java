package com.apptimize;

/**
 * An opaque build switch that the code only tests; it stays off.
 */
class BuildFlags {
    static boolean enabled;
}
