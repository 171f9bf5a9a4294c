package com.apptimize;

/**
 * A reading transaction on the key/value table.
 */
interface Storage {
    String get(String key);

    void commit();

    void end();
}
