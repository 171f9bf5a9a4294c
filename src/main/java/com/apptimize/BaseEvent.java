package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event with the time it was created and a numeric value; subclasses add their own value and type.
 */
public abstract class BaseEvent {
    private final long timestamp;
    private final double value;

    protected BaseEvent(long timestamp, double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    protected void writeValue(JSONObject json) throws JSONException {
    }

    protected abstract String getType();
}
