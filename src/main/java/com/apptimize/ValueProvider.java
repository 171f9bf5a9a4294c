package com.apptimize;

/**
 * A pipeline stage whose value is computed by {@link #compute} and read by {@link #value}.
 */
abstract class ValueProvider<T, R> extends AbstractFilter<T, R> {
    static int mode;

    ValueProvider(Class<T> type, R defaultValue) {
        super(type, defaultValue);
    }

    protected abstract R compute(T value);

    @Override
    protected R apply(T value) {
        return compute(value);
    }

    R value() {
        return get();
    }
}
