package com.apptimize;

import java.util.Map;

/**
 * A third-party analytics provider that receives the enrollment analytics.
 */
interface EventSink {
    String getName();

    boolean isActive();

    void setValue(String key, Map<String, String> values);

    void setValue(String key, String[] values);
}
