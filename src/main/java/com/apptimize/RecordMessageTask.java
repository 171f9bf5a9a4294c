/*
 * Holds a MessageHandler and an Android Message from construction, and when run passes that
 * message to the handler's process method.
 */
package com.apptimize;

import android.os.Message;

class RecordMessageTask extends FeatureFlags {
    final MessageHandler handler;
    final Message msg;
    RecordMessageTask(MessageHandler messageHandler, Message msg) {
        this.handler = messageHandler;
        this.msg = msg;
    }
    @Override
    public void run() {
        handler.process(msg);
    }
}
