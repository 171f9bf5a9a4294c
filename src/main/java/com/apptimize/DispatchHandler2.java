package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DispatchHandler2
extends Handler {
    final ServiceBridgeImpl host;

    DispatchHandler2(ServiceBridgeImpl service, Looper looper) {
        super(looper);
        this.host = service;
    }

    @Override
    public void handleMessage(Message msg) {
        EventBus.run(ServiceBridgeImpl.TAG, new MessageDispatchTask(this, msg));
    }

    // Lets the dispatch task fall back to the default Handler behaviour
    static void handleDefault(DispatchHandler2 handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
