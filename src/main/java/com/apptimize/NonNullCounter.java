package com.apptimize;

/**
 * Counts how many of the given values are set.
 */
final class NonNullCounter {
    private NonNullCounter() {
    }

    static int count(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }
}
