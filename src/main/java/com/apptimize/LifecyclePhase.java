package com.apptimize;

/**
 * The last session event that {@link SessionTracker} delivered, replayed to late listeners.
 * The last three are the phases that {@link EnumOrdinalMaps} maps.
 */
enum LifecyclePhase {
    NONE, SESSION_STARTED, SESSION_ENDED, FOREGROUND, CREATED, RESUMED, DESTROYED
}
