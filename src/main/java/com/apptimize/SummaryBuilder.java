package com.apptimize;

/**
 * Builds the entry queued after an upload: the first and last sequence numbers sent and the server's time.
 */
class SummaryBuilder extends PairSpec<SummaryBuilder> {
    long serverTime;

    SummaryBuilder() {
        super(EntryKind.SUMMARY);
    }

    SummaryBuilder setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return this;
    }

    SummaryBuilder setFirstSequence(long sequence) {
        return setFirst(sequence);
    }

    SummaryBuilder setLastSequence(long sequence) {
        return setSecond(sequence);
    }

    @Override
    protected SummaryBuilder self() {
        return this;
    }
}
