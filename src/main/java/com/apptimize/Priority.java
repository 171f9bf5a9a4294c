package com.apptimize;

/**
 * How soon a queued entry should reach storage.
 */
enum Priority {
    NORMAL,
    IMMEDIATE
}
