package com.apptimize;

/**
 * Gives the number a TaggedLogger sends with each call it records.
 */
interface Session {
    long getId();
}
