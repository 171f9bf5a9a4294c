package com.apptimize;

import org.json.JSONObject;

/**
 * Where a targeting condition takes the value it tests, by name.
 */
abstract class ValueSource {
    final String name;

    ValueSource(String name) {
        this.name = name;
    }

    // The value for this user, or null where there is none
    abstract Object lookup(SettingsSnapshot settings);

    // Whether the value is compared as a version
    boolean comparesAsVersion(SettingsSnapshot settings) {
        return false;
    }

    // What a missing value counts as
    Object fallback() {
        return null;
    }

    // Writes the source under the key it is read from
    abstract void toJson(JSONObject json);
}
