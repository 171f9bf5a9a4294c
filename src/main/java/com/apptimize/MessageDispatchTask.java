package com.apptimize;

import android.os.Message;

/**
 * A task to dispatch a Message to DispatchHandler2's host according to its what code.
 */
class MessageDispatchTask extends FeatureFlags {
    final DispatchHandler2 handler;
    final Message msg;

    MessageDispatchTask(final DispatchHandler2 handler, final Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        boolean enabled = SdkCore.loggingEnabled;
        switch (msg.what) {
        case 1:
            handler.host.receive(msg);
            if (!enabled) {
                return;
            }
        case 2:
            handler.host.update(msg);
            if (!enabled) {
                return;
            }
        case 3:
            handler.host.apply(msg);
            if (!enabled) {
                return;
            }
        case 4:
            handler.host.record(msg);
            if (!enabled) {
                return;
            }
        case 5:
            handler.host.complete(msg);
            if (!enabled) {
                return;
            }
        case 6:
            handler.host.finish();
            if (!enabled) {
                return;
            }
        default:
            DispatchHandler2.handleDefault(handler, msg);
            return;
        }
    }
}
