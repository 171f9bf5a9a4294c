package com.apptimize;

/**
 * Builds the entry that marks the queue as full, with the number of entries pending.
 */
class ThrottleBuilder extends IntSpec<ThrottleBuilder> {
    ThrottleBuilder() {
        super(EntryKind.THROTTLE);
    }

    ThrottleBuilder setCount(int count) {
        return setValue(count);
    }

    @Override
    protected ThrottleBuilder self() {
        return this;
    }
}
