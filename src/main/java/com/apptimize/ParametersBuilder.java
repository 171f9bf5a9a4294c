package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Gathers the SDK parameters set by the metadata's allocations; later ones win.
 */
class ParametersBuilder {
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    private ParametersBuilder() {
    }

    static ParametersBuilder create() {
        return new ParametersBuilder();
    }

    void merge(Map<String, Object> values) {
        parameters.putAll(values);
    }

    Map<String, Object> build() {
        return Collections.unmodifiableMap(new HashMap<String, Object>(parameters));
    }
}
