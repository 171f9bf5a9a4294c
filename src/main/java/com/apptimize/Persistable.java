package com.apptimize;

/**
 * A value that {@link Dispatcher} keeps under its key in a {@link Store}.
 */
interface Persistable<T> {
    String key();

    // Called with the stored value, or null when there is none
    void restore(T value);

    // True when the stored value is to be removed
    boolean isCleared();

    // The value to store; null removes it
    Object serialize();
}
