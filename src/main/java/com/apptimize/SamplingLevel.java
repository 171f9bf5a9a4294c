package com.apptimize;

/**
 * The rollout level of an install: its stored value and the share of installs put into it.
 */
enum SamplingLevel {
    UNSET(-1, 0.0),
    DEFAULT(0, 0.0),
    ENABLED(1, 1.0),
    DISABLED(2, 0.0),
    READY(3, 0.0),
    LIMITED(4, 0.0);

    private final int value;
    private final double fraction;

    SamplingLevel(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
