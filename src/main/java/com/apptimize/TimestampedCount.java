/*
 * Pairs a count with a timestamp; the static constants hold 0 and the powers of two 1 to 8, values
 * that can be combined as bit flags.
 */
package com.apptimize;

class TimestampedCount {
    long timestamp;
    int count;
    static int NONE = 0;
    static int FLAG_1 = 1;
    static int FLAG_2 = 2;
    static int FLAG_4 = 4;
    static int FLAG_8 = 8;

    TimestampedCount(long timestamp, int count) {
        this.timestamp = timestamp;
        this.count = count;
    }
}
