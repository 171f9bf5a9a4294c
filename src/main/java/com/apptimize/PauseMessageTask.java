/*
 * Holds one handler and one message; run hands that message to the handler's process method on the
 * thread running the task.
 */
package com.apptimize;

import android.os.Message;

/**
 * Wrapper to pass a message to MessageHandler.
 */
class PauseMessageTask extends FeatureFlags {
    final MessageHandler handler;
    final Message msg;
    PauseMessageTask(final MessageHandler handler, final Message msg) {
        this.handler = handler;
        this.msg = msg;
    }
    @Override
    public void run() {
        handler.process(msg);
    }
}
