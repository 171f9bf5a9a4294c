package com.apptimize;

/**
 * Builds an entry that carries one int value.
 */
abstract class IntSpec<T extends IntSpec<T>> extends EntryBuilder<T, IntPayload> {
    int value;

    IntSpec(EntryKind kind) {
        super(kind);
    }

    T setValue(int value) {
        this.value = value;
        return self();
    }

    @Override
    public IntPayload build() {
        return new IntPayload(this);
    }
}
