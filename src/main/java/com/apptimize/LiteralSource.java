/*
 * Looks up a user attribute by name and serializes itself as that name under the literal source
 * key.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A custom attribute of the user, by name.
 */
class LiteralSource extends ValueSource {
    LiteralSource(String name) {
        super(name);
    }

    @Override
    Object lookup(SettingsSnapshot settings) {
        // An attribute that isn't set gives null.
        return settings.getAttributes().get(name);
    }

    @Override
    void toJson(JSONObject json) {
        json.put(TargetingCondition.sourceKey(TargetingCondition.LITERAL), name);
    }
}
