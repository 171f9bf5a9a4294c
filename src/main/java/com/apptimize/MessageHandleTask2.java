package com.apptimize;

import android.os.Message;

class MessageHandleTask2 extends FeatureFlags {
    final MessageHandler handler;
    final Message msg;
    MessageHandleTask2(MessageHandler messageHandler, Message msg) {
        this.handler = messageHandler;
        this.msg = msg;
    }
    @Override
    public void run() {
        handler.process(msg);
    }
}
