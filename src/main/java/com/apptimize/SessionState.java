package com.apptimize;

/**
 * The state of the app's session in {@link SessionTracker}. The last four are the states
 * that {@link EnumOrdinalMaps} maps.
 */
enum SessionState {
    IDLE, ACTIVE, ENDING, ENDED, NOT_STARTED, RUNNING, PAUSED, FINISHED
}
