/*
 * Holds an immutable map of string keys to booleans that converts to and from JSON, with fromJson
 * building it through the copying constructor.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BooleanMap {
    private Map<String, Boolean> values;

    public BooleanMap() {
        values = Collections.emptyMap();
    }

    public BooleanMap(Map<String, Boolean> values) {
        // Copying before wrapping means later edits to the caller's map are not seen here, and
        // callers of getValues cannot modify it.
        this.values = Collections.unmodifiableMap(new HashMap<String, Boolean>(values));
    }

    public static BooleanMap fromJson(JSONObject json) {
        return new BooleanMap(JsonUtils.toTypedMap(json, Boolean.class));
    }

    public JSONObject toJson() {
        return new JSONObject(this.values);
    }

    public Map<String, Boolean> getValues() {
        return values;
    }
}
