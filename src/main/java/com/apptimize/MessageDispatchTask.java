package com.apptimize;

import android.os.Message;

/**
 * A task to dispatch a Message to ServiceBridgeHandler's bridge according to its what code.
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
            handler.bridge.receive(msg);
            return;
        case 2:
            handler.bridge.update(msg);
            return;
        case 3:
            handler.bridge.apply(msg);
            return;
        case 4:
            handler.bridge.record(msg);
            return;
        case 5:
            handler.bridge.complete(msg);
            return;
        case 6:
            handler.bridge.finish();
            return;
        default:
            ServiceBridgeHandler.handleDefault(handler, msg);
            return;
        }
    }
}
