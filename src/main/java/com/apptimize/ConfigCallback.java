package com.apptimize;

import java.util.List;

/**
 * Runs once the images of a dashboard preview are loaded: if no newer generation started meanwhile, the
 * preview's conditions become the next generation of the tracked views.
 */
class ConfigCallback extends FeatureFlags {
    final ViewTracker tracker;
    final Integer generation;
    final List<Condition> conditions;

    ConfigCallback(ViewTracker tracker, Integer generation, List<Condition> conditions) {
        this.tracker = tracker;
        this.generation = generation;
        this.conditions = conditions;
    }

    @Override
    public void run() {
        if (!generation.equals(tracker.idSource.current())) {
            return;
        }
        tracker.idSource.update(conditions);
        tracker.postUpdate();
    }
}
