package com.apptimize;

import java.util.Map;

/**
 * Receives the SDK parameters collected from new metadata.
 */
interface ParametersSink {
    void accept(Map<String, Object> parameters);
}
