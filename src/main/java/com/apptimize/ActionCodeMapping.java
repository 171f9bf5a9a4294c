/*
 * Maps three Mode constants to switch case numbers 1 to 3 by ordinal. Any other constant stays 0,
 * and a constant missing at run time is skipped.
 */
package com.apptimize;

class ActionCodeMapping {
    static final int[] switchMap = new int[Mode.values().length];

    static {
        try {
            switchMap[Mode.FIRST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[Mode.FOURTH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[Mode.THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
