package com.apptimize;

/**
 * Marks the package-visible twin of a private constructor; never instantiated.
 */
final class Marker {
    private Marker() {
    }
}
