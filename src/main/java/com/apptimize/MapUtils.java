/*
 * Null-safe map equality and a recursive check that attribute values fit JSON.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Checks on attribute maps.
 */
class MapUtils {
    private MapUtils() {
    }

    static boolean equal(Map<?, ?> first, Map<?, ?> second) {
        // Two nulls count as equal; otherwise the first map's equals decides, so a null first and
        // non-null second give false.
        return JsonMaps.isSame(first, second);
    }

    // Throws when a value is not one JSON can hold
    static void validate(Map<String, Object> values) {
        // Map values may be null, String, Number, Boolean, Map or List; a nested {"a": {"b": new
        // Object()}} throws IllegalArgumentException carrying the object's string form.
        for (Object value : values.values()) {
            if (value instanceof Map) {
                validate((Map<String, Object>) value);
            } else if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    if (item instanceof Map) {
                        validate((Map<String, Object>) item);
                    }
                }
            } else if (value != null && !(value instanceof String || value instanceof Number
                    || value instanceof Boolean)) {
                throw new IllegalArgumentException(String.valueOf(value));
            }
        }
    }
}
