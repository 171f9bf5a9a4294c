package com.apptimize;

/**
 * States of the metadata that {@link ConfigManager} holds.
 */
enum RunMode {
    CACHED, FULL, PARTIAL, LOADING, PENDING, REFRESHING, STALE
}
