/*
 * Payload entry that holds a name and a map copied from its spec; populate writes the name and the
 * map as a nested JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class MapPayload extends Flags {
    private final String name;
    private final Map<String,Object> values;

    protected MapPayload(MapSpec<?> builder) {
        super(builder);
        name = builder.name;
        // Copying into a new map and wrapping it as unmodifiable keeps later changes to the spec's
        // map out of this payload.
        values = Collections.unmodifiableMap(new HashMap<String,Object>(builder.values));
    }

    @Override
    protected void populate(JSONObject args) {
        args.put("", name);
        args.put("", new JSONObject(values));
    }

    static public MapSpec<?> create() {
        return new MapSpecImpl(EntryKind.MAP);
    }
}
