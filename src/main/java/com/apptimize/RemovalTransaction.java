package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A transaction on the stored entries: adds and removes them and counts what is left.
 */
interface RemovalTransaction {
    void add(List<Flags> entries);

    void remove(List<JSONObject> entries);

    int count();

    void commit();

    void end();
}
