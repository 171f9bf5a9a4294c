package com.apptimize;

/**
 * The user's bucket that an allocation's ranges are checked against.
 */
interface Range {
    int getBucket();

    static Integer getValue(Range range) {
        return range.getBucket();
    }
}
