package com.apptimize;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Builds the processed state of metadata that is not applied here: from a stored envelope it keeps
 * the metadata with no variants entered; with none, or one that can't be read, it is empty.
 */
final class StateFactory {
    private StateFactory() {
    }

    static ProcessState create(Object stored, Environment environment) {
        if (!(stored instanceof JSONObject)) {
            return ProcessState.empty();
        }
        Experiment experiment;
        try {
            experiment = Experiment.fromJson((JSONObject) stored, environment);
        } catch (Exception e) {
            return ProcessState.empty();
        }
        return new ProcessState(experiment, Collections.<String, ExperimentValue>emptyMap(),
                Collections.<String, ExperimentValue>emptyMap(), Collections.<String, Long>emptyMap(),
                Collections.<Long>emptySet(), Collections.<String>emptySet(), Collections.<Condition>emptyList());
    }
}
