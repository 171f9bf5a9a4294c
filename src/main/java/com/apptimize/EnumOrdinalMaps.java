package com.apptimize;

class EnumOrdinalMaps {
    static final int[] lifecyclePhaseOrdinalMap;
    static final int[] sessionStateOrdinalMap = new int[SessionState.values().length];

    static {
        try {
            sessionStateOrdinalMap[SessionState.FINISHED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionStateOrdinalMap[SessionState.PAUSED.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            sessionStateOrdinalMap[SessionState.NOT_STARTED.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            sessionStateOrdinalMap[SessionState.RUNNING.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        lifecyclePhaseOrdinalMap = new int[LifecyclePhase.values().length];
        try {
            lifecyclePhaseOrdinalMap[LifecyclePhase.DESTROYED.ordinal()] = 1;
        } catch (NoSuchFieldError e5) {
        }
        try {
            lifecyclePhaseOrdinalMap[LifecyclePhase.RESUMED.ordinal()] = 2;
        } catch (NoSuchFieldError e6) {
        }
        try {
            lifecyclePhaseOrdinalMap[LifecyclePhase.CREATED.ordinal()] = 3;
        } catch (NoSuchFieldError e7) {
        }
    }
}
