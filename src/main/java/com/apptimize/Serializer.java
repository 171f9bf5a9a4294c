package com.apptimize;

/**
 * Turns a stored string back into an entry's value.
 */
interface Serializer<T> {
    T deserialize(String serialized);
}
