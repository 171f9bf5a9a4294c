/*
 * Reads the value from the snapshot's flags map under the source name. Writes that name under the
 * key TargetingCondition gives for VARIABLE.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A feature flag of the user, by name.
 */
class VariableSource extends ValueSource {
    VariableSource(String name) {
        super(name);
    }

    @Override
    Object lookup(SettingsSnapshot settings) {
        return settings.getFlags().get(name);
    }

    @Override
    void toJson(JSONObject json) {
        json.put(TargetingCondition.sourceKey(TargetingCondition.VARIABLE), name);
    }
}
