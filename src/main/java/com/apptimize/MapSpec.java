package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a named entry that carries a map of values and the source it came from.
 */
abstract class MapSpec<T extends MapSpec<T>> extends EntryBuilder<T, MapPayload> {
    String name;
    Map<String, Object> values = new HashMap<String, Object>();
    private EventSource source;

    MapSpec(EntryKind kind) {
        super(kind);
    }

    T setEvent(String name, EventSource source) {
        this.name = name;
        this.source = source;
        return self();
    }

    T setValues(Map<String, Object> values) {
        this.values = values == null ? new HashMap<String, Object>() : values;
        return self();
    }

    @Override
    public EventSource getSource() {
        return source;
    }

    @Override
    public MapPayload build() {
        return new MapPayload(this);
    }
}
