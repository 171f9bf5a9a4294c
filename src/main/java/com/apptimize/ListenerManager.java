package com.apptimize;

/**
 * Subscribes listeners to the activities that the scheduler reports resumed.
 */
class ListenerManager {
    private final ActivityTracker tracker;
    private final Environment environment;

    ListenerManager(ActivityTracker tracker, Environment environment) {
        this.tracker = tracker;
        this.environment = environment;
    }

    void addListener(BindingListener listener) {
        tracker.listeners.add(listener);
    }
}
