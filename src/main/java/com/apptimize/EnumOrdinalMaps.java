/*
 * Builds two lookup tables at class load that turn an enum constant's ordinal into a small fixed
 * case number, one table for SessionState and one for LifecyclePhase. Each array is sized to its
 * enum's constant count. Constants not listed here keep the default 0.
 */
package com.apptimize;

class EnumOrdinalMaps {
    static final int[] lifecyclePhaseOrdinalMap;
    static final int[] sessionStateOrdinalMap = new int[SessionState.values().length];

    static {
        // Each store sits in its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only its own slot at 0 while the other stores still run.
        try {
            sessionStateOrdinalMap[SessionState.FINISHED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionStateOrdinalMap[SessionState.PAUSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionStateOrdinalMap[SessionState.NOT_STARTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionStateOrdinalMap[SessionState.RUNNING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        lifecyclePhaseOrdinalMap = new int[LifecyclePhase.values().length];
        try {
            lifecyclePhaseOrdinalMap[LifecyclePhase.DESTROYED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            lifecyclePhaseOrdinalMap[LifecyclePhase.RESUMED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            lifecyclePhaseOrdinalMap[LifecyclePhase.CREATED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
