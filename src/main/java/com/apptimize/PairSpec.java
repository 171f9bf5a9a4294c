/*
 * Both longs default to zero until set; each setter returns self() so calls chain on the concrete
 * subclass, and build passes this builder to PairPayload.
 */
package com.apptimize;

/**
 * Builds an entry that carries two long values.
 */
abstract class PairSpec<T extends PairSpec<T>> extends EntryBuilder<T, PairPayload> {
    long first;
    long second;

    PairSpec(EntryKind kind) {
        super(kind);
    }

    T setFirst(long first) {
        this.first = first;
        return self();
    }

    T setSecond(long second) {
        this.second = second;
        return self();
    }

    @Override
    public PairPayload build() {
        return new PairPayload(this);
    }
}
