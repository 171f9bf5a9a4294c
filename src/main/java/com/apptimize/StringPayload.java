/*
 * Payload entry that holds one string copied from its spec; populate writes it into the argument
 * JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class StringPayload extends Flags {
    private final String value;

    protected StringPayload(StringSpec<?> builder) {
        super(builder);
        value = builder.value;
    }

    @Override
    protected void populate(JSONObject args) {
        args.put("", value);
    }

    /**
     * Returns a fresh spec tagged with the STRING entry kind.
     */
    static public StringSpec<?> create() {
        return new StringSpecImpl(EntryKind.STRING);
    }
}
