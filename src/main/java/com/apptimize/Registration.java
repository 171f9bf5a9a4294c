package com.apptimize;

/**
 * One entry that {@link Dispatcher} loads and saves: its serializer and the object it belongs to.
 */
class Registration<T> {
    Serializer<T> serializer;
    Persistable<T> listener;
}
