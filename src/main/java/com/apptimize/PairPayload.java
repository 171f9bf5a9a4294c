package com.apptimize;

import org.json.JSONObject;

class PairPayload extends Flags {
    private long value1;
    private long value2;

    protected PairPayload(PairSpec<?> builder) {
        super(builder);
        value1 = builder.first;
        value2 = builder.second;
    }

    @Override
    protected void populate(JSONObject args) {
        args.put("", value1);
        args.put("", value2);
    }

    static public PairSpec<?> create() {
        return new PairSpecImpl(BuilderSettings.PAIR);
    }
}
