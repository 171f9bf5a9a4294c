package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The feature flags that the last processed metadata turned on or off.
 */
class FlagStore {
    private volatile Map<String, Boolean> flags = Collections.emptyMap();

    Map<String, Boolean> getFlags() {
        return flags;
    }

    void update(Map<String, Boolean> values, SettingsSnapshot settings) {
        flags = Collections.unmodifiableMap(new HashMap<String, Boolean>(values));
    }
}
