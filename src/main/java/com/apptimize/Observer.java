package com.apptimize;

import java.util.Map;

/**
 * Watches the engine's test accesses and events.
 */
interface Observer {
    void onTestAccessed(long testId);

    void onEvent(String name, EventSource source, Map<String, Object> attributes);
}
