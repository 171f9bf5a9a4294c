package com.apptimize;

/**
 * A range of user buckets, start included and end excluded.
 */
class Bound {
    private final int start;
    private final int end;

    Bound(int start, int end) {
        this.start = start;
        this.end = end;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }
}
