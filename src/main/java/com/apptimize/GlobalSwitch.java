package com.apptimize;

/**
 * An opaque switch that the code only tests and toggles; it starts off.
 */
class GlobalSwitch {
    static boolean state;
}
