/*
 * Does not handle a received message inline: it runs a MessageDispatchTask for it through EventBus
 * under ServiceBridgeImpl's tag. The task can fall back to Handler's default handling through
 * handleDefault.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ServiceBridgeHandler
extends Handler {
    final ServiceBridgeImpl bridge;

    ServiceBridgeHandler(ServiceBridgeImpl bridge, Looper looper) {
        super(looper);
        this.bridge = bridge;
    }

    @Override
    public void handleMessage(Message msg) {
        EventBus.run(ServiceBridgeImpl.TAG, new MessageDispatchTask(this, msg));
    }

    // Lets the dispatch task fall back to the default Handler behaviour
    static void handleDefault(ServiceBridgeHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    /**
     * A private wrapper, because super.handleMessage can only be called from inside this class;
     * handleDefault exposes it to the task.
     */
    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
