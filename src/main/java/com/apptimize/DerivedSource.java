package com.apptimize;

import org.json.JSONObject;

/**
 * A version-like device property of the user, by name: compared as a version.
 */
class DerivedSource extends ValueSource {
    DerivedSource(String name, Environment environment) {
        super(name);
    }

    @Override
    Object lookup(SettingsSnapshot settings) {
        return settings.getProperties().get(name);
    }

    @Override
    boolean comparesAsVersion(SettingsSnapshot settings) {
        return true;
    }

    @Override
    void toJson(JSONObject json) {
        json.put(TargetingCondition.sourceKey(TargetingCondition.DERIVED), name);
    }
}
