package com.apptimize;

import org.json.JSONObject;

/**
 * A set of tags of the user, by name.
 */
class EventValueSource extends ValueSource {
    EventValueSource(String name) {
        super(name);
    }

    @Override
    Object lookup(SettingsSnapshot settings) {
        return settings.getGroups().get(name);
    }

    @Override
    void toJson(JSONObject json) {
        json.put(TargetingCondition.sourceKey(TargetingCondition.EVENT), name);
    }
}
