package com.apptimize;

/**
 * Stand-in for the native engine's field offsets, which only exist on a device runtime.
 */
class UnsafeOffsets {
    long runtimeOffset;
    long threadOffset;
    long classOffset;
    long methodOffset;
    long fieldOffset;
}
