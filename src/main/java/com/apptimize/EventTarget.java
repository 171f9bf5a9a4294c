package com.apptimize;

/**
 * A store whose calls {@link CrossProcessInvoker} records and replays across processes.
 */
interface EventTarget {
    // Checksum of the state, compared across processes
    long checksum();

    void load();

    // Called after a recorded change was applied
    void scheduleSave();

    // Called once the change is saved
    void onCommitted();
}
