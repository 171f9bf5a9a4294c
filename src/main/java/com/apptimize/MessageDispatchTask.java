package com.apptimize;

import android.os.Message;

/**
 * A task to dispatch a Message to ServiceBridgeHandler's host according to its what code.
 */
class MessageDispatchTask extends FeatureFlags {
    final ServiceBridgeHandler handler;
    final Message msg;

    MessageDispatchTask(final ServiceBridgeHandler handler, final Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        switch (msg.what) {
        case 1:
            handler.host.receive(msg);
            return;
        case 2:
            handler.host.update(msg);
            return;
        case 3:
            handler.host.apply(msg);
            return;
        case 4:
            handler.host.record(msg);
            return;
        case 5:
            handler.host.complete(msg);
            return;
        case 6:
            handler.host.finish();
            return;
        default:
            ServiceBridgeHandler.handleDefault(handler, msg);
            return;
        }
    }
}
