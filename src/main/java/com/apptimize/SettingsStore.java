/*
 * Gives targeting read-only lookups over a private SharedPreferences file named after this class,
 * and parses the event filters, which are kept as one JSON string under their own key.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONObject;

/**
 * The stored session settings that targeting looks up, and the event filters among them.
 */
class SettingsStore implements ValueLookup {
    private static final String EVENT_FILTERS = "eventFilters";

    private final SharedPreferences preferences;

    SettingsStore(Context context) {
        preferences = context.getSharedPreferences(SettingsStore.class.getName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean has(String key) {
        return preferences.contains(key);
    }

    @Override
    public Object get(String key) {
        // A key that is not stored yields null, and the value keeps whatever type it was saved
        // with.
        return preferences.getAll().get(key);
    }

    Map<String, Object> getEventFilters() {
        // When no filters are stored, the default "{}" gives an empty map.
        return JsonUtils.toMap(new JSONObject(preferences.getString(EVENT_FILTERS, "{}")));
    }
}
