/*
 * Maps a message's what code to exactly one bridge call on the ServiceBridgeHandler, since each
 * case returns: REGISTER to receive, UPDATE to update, APPLY to apply, RECORD to record,
 * UNREGISTER to complete, and FINISH to finish, which takes no message.
 */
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
        case MessageHandler.REGISTER:
            handler.bridge.receive(msg);
            return;
        case MessageHandler.UPDATE:
            handler.bridge.update(msg);
            return;
        case MessageHandler.APPLY:
            handler.bridge.apply(msg);
            return;
        case MessageHandler.RECORD:
            handler.bridge.record(msg);
            return;
        case MessageHandler.UNREGISTER:
            handler.bridge.complete(msg);
            return;
        case MessageHandler.FINISH:
            handler.bridge.finish();
            return;
        // Any other code goes, with the same message, to the handler's static default handling.
        default:
            ServiceBridgeHandler.handleDefault(handler, msg);
            return;
        }
    }
}
