package com.apptimize;

import org.json.JSONObject;

/**
 * A predicate of a legacy (format 3) rule, kept as the JSON it came in.
 */
class Predicate {
    static boolean flag;

    private final JSONObject json;

    Predicate(JSONObject json) {
        this.json = json;
    }

    JSONObject toJson() {
        return json;
    }
}
