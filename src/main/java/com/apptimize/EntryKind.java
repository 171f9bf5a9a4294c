package com.apptimize;

/**
 * The kind of an event queue entry, given to its builder and written with the entry.
 */
enum EntryKind {
    INT,
    MAP,
    PAIR,
    STRING,
    SUPPRESSIBLE,
    UNCHECKED,
    ENROLLMENT,
    ENROLLED,
    USER_CHANGE,
    PREVIOUS_USER,
    THROTTLE,
    RANGE,
    SUMMARY
}
