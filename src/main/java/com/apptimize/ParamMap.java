package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The value types of named parameters, as a {@link ParamBuilder} binds them.
 */
public class ParamMap {
    private final Map<String, ValueType<?>> bindings;

    ParamMap(Map<String, ValueType<?>> bindings) {
        this.bindings = Collections.unmodifiableMap(new HashMap<String, ValueType<?>>(bindings));
    }
}
