package com.apptimize;

import org.json.JSONObject;

/**
 * An entry with the time it was made and a numeric value; subclasses write their own value under their own key.
 */
public abstract class JsonEntry {
    protected final long timestamp;
    protected final double value;

    protected JsonEntry(long timestamp, double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    protected abstract void writeTo(JSONObject json);

    protected abstract String getKey();
}
