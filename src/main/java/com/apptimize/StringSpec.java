package com.apptimize;

/**
 * Builds an entry that carries one string value.
 */
abstract class StringSpec<T extends StringSpec<T>> extends EntryBuilder<T, StringPayload> {
    String value;

    StringSpec(EntryKind kind) {
        super(kind);
    }

    T setValue(String value) {
        this.value = value;
        return self();
    }

    @Override
    public StringPayload build() {
        return new StringPayload(this);
    }
}
