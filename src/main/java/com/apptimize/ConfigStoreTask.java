/*
 * Task that gives one message to the processor's tracker to store. The tracker is looked up when
 * the task runs, not when it is built.
 */
package com.apptimize;

import org.json.JSONObject;

class ConfigStoreTask extends Flags {
    final JSONObject message;
    final MessageProcessor processor;

    ConfigStoreTask(MessageProcessor processor, JSONObject message) {
        super();
        this.processor = processor;
        this.message = message;
    }

    @Override
    public void run() {
        this.processor.tracker.storeConfig(this.message);
    }
}
