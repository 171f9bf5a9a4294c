package com.apptimize;

import java.util.Date;

/**
 * A date from stored milliseconds; no value gives the epoch.
 */
final class LongDate extends Date {
    LongDate(Long millis, EmptyMarker marker) {
        super(millis != null ? millis : 0L);
    }
}
