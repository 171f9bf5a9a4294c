package com.apptimize;

import org.json.JSONObject;

/**
 * Reads attributes saved without type prefixes into the default type of an {@link AttributeStore};
 * {@link AttributesEntry} saves them from then on, and this key is removed.
 */
class StateEntry implements Persistable<JSONObject> {
    private static final String KEY = "state";
    final AttributeStore store;

    StateEntry(AttributeStore store) {
        this.store = store;
    }

    @Override
    public String key() {
        return KEY;
    }

    @Override
    public void restore(JSONObject value) {
        if (value != null) {
            store.attributes = QualifiedMap.fromPrefixedJson(value);
        }
    }

    @Override
    public boolean isCleared() {
        return true;
    }

    @Override
    public Object serialize() {
        return null;
    }
}
