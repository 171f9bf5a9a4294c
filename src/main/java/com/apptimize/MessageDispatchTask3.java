package com.apptimize;

import org.json.JSONObject;

class MessageDispatchTask3 extends Flags {
    final JSONObject message;
    final MessageProcessor processor;

    MessageDispatchTask3(MessageProcessor messageProcessor, JSONObject jSONObject) {
        super();
        this.processor = messageProcessor;
        this.message = jSONObject;
    }

    @Override
    public void run() {
        this.processor.tracker.storeConfig(this.message);
    }
}
