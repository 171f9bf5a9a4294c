package com.apptimize;

/**
 * The time source of the SDK, in milliseconds since the epoch.
 */
class Clock {
    public long now() {
        return System.currentTimeMillis();
    }

    public long fromTimestamp(long timestamp) {
        return timestamp;
    }

    public long adjust(long time, long offset) {
        return time + offset;
    }
}
