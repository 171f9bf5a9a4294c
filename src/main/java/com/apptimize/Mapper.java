package com.apptimize;

import java.util.Map;

/**
 * Receives the SDK parameters of the processed metadata.
 */
interface Mapper {
    void apply(Map<String, Object> parameters);
}
