/*
 * Payload entry that holds two long values copied from its spec; populate writes both into the
 * argument JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class PairPayload extends Flags {
    private long first;
    private long second;

    protected PairPayload(PairSpec<?> builder) {
        super(builder);
        first = builder.first;
        second = builder.second;
    }

    @Override
    protected void populate(JSONObject args) {
        args.put("", first);
        args.put("", second);
    }

    /**
     * Returns a fresh spec tagged with the PAIR entry kind.
     */
    static public PairSpec<?> create() {
        return new PairSpecImpl(EntryKind.PAIR);
    }
}
