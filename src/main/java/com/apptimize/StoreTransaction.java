package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A writing transaction: sets and removes stored values, and reads the newest stored entry.
 */
interface StoreTransaction extends RemovalTransaction {
    void put(String key, String value);

    void remove(String key);

    JSONObject readState();

    // The stored entries, oldest first
    List<JSONObject> readEntries();
}
