/*
 * Keeps the handler and message given at construction, and when run hands that message to the
 * handler's process method.
 */
package com.apptimize;

import android.os.Message;

/**
 * Dispatches a message to MessageHandler.
 *
 */
class ResumeMessageTask extends FeatureFlags {
    final MessageHandler handler;
    final Message msg;
    ResumeMessageTask(final MessageHandler handler, final Message msg) {
        this.handler = handler;
        this.msg = msg;
    }
    @Override
    public void run() {
        handler.process(msg);
    }
}
