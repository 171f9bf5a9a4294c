/*
 * Payload entry that holds one int copied from its spec; populate writes it into the argument
 * JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class IntPayload extends Flags {
    private int value;

    protected IntPayload(IntSpec<?> builder) {
        super(builder);
        value = builder.value;
    }

    @Override
    protected void populate(JSONObject args) {
        args.put("", value);
    }

    /**
     * Returns a fresh spec tagged with the INT entry kind.
     */
    static public IntSpec<?> create() {
        return new IntSpecImpl(EntryKind.INT);
    }
}
