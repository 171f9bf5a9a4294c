package com.apptimize;

import java.util.Map;

/**
 * Registered with the engine for a {@link ClientMessenger}: passes the engine's tracked events on to the dashboard.
 */
class StoreHandler implements Observer {
    final ClientMessenger owner;

    StoreHandler(ClientMessenger owner, Placeholder marker) {
        this.owner = owner;
    }

    void setCallback(ResultCallbackTask callback) {
        callback.manager.addObserver(this);
    }

    @Override
    public void onTestAccessed(long testId) {
    }

    @Override
    public void onEvent(String name, EventSource source, Map<String, Object> attributes) {
        owner.sendTrackEvent(name, source, attributes);
    }
}
