package com.apptimize;

/**
 * Marker parameter type of the constructors that other classes reach through a second,
 * non-private constructor (callers pass {@code null}).
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
