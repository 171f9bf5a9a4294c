/*
 * Hands each received message to EventBus under MessageHandler's tag as a ControlMessageTask. That
 * task can fall back to the default Handler behaviour through handleDefault.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ServiceReplyHandler
extends Handler {
    final MessageHandler owner;

    ServiceReplyHandler(MessageHandler owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        EventBus.run(MessageHandler.TAG, new ControlMessageTask(this, msg));
    }

    // Lets the control task fall back to the default Handler behaviour
    static void handleDefault(ServiceReplyHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    /**
     * super.handleMessage is reachable only from inside this class, so this private wrapper exists
     * for handleDefault.
     */
    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
