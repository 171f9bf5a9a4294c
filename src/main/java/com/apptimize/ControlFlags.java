package com.apptimize;

/**
 * Opaque control switches that the code only tests; they stay at 0.
 */
class ControlFlags {
    static int mode;
    static int flag;
}
