/*
 * Persists an AttributeStore's attribute map under the key "attributes": serialize writes it as
 * JSON, and restore replaces the store's map with one parsed from JSON.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Saves and restores the attributes of an {@link AttributeStore}, keys prefixed by their type.
 */
class AttributesEntry implements Persistable<JSONObject> {
    private static final String KEY = "attributes";
    final AttributeStore store;

    AttributesEntry(AttributeStore store) {
        this.store = store;
    }

    @Override
    public String key() {
        return KEY;
    }

    @Override
    public void restore(JSONObject value) {
        // A null value leaves the store's current attributes in place.
        if (value != null) {
            store.attributes = QualifiedMap.fromJson(value);
        }
    }

    @Override
    public boolean isCleared() {
        // Always false, so this entry never reports itself cleared.
        return false;
    }

    @Override
    public Object serialize() {
        return store.attributes.toJson();
    }
}
