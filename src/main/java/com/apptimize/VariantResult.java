package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The results recorded for one variant, by its id.
 */
class VariantResult {
    private final long id;
    private final Map<String, Object> values;

    VariantResult(long id, Map<String, Object> values) {
        this.id = id;
        this.values = Collections.unmodifiableMap(new HashMap<String, Object>(values));
    }
}
