package com.apptimize;

/**
 * Builds the entry that marks a jump back of the clock: the timestamp expected next and the one found.
 */
class RangeBuilder extends PairSpec<RangeBuilder> {
    String origin;

    RangeBuilder() {
        super(EntryKind.RANGE);
    }

    RangeBuilder setTimestamp(long timestamp) {
        return setClockTime(timestamp);
    }

    RangeBuilder setElapsed(long elapsed) {
        return setElapsedTime(elapsed);
    }

    RangeBuilder setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    RangeBuilder setExpectedTimestamp(long timestamp) {
        return setFirst(timestamp);
    }

    RangeBuilder setActualTimestamp(long timestamp) {
        return setSecond(timestamp);
    }

    @Override
    protected RangeBuilder self() {
        return this;
    }
}
