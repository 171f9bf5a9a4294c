package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A view attribute of the metadata: the view condition it applies.
 */
class Attribute extends StylesEvent {
    private final Condition key;

    Attribute(Condition key) {
        this.key = key;
    }

    Condition getKey() {
        return key;
    }

    @Override
    void collectInto(List conditions) {
        conditions.add(key);
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject().put("", key.toJson());
    }
}
