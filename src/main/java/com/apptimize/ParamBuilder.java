/*
 * Collects name-to-type bindings fluently and wraps them in a ParamMap; binding a name again
 * replaces its earlier type.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParamBuilder {
    private Map<String, ValueType<?>> bindings = new HashMap<String, ValueType<?>>();

    public ParamBuilder bind(String name, ValueType<?> type) {
        bindings.put(name, type);
        return this;
    }

    public ParamMap build() {
        return new ParamMap(bindings);
    }
}
