/*
 * Supplies a bridge whose only working part is a Messenger created on first request; the commit,
 * receive and send callbacks ignore their arguments.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class DefaultMessengerBridge extends MessengerBridge {
    private Messenger messenger = null;

    @Override
    public void onCommitted(final String name, final long checksum) {}

    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first caller
            // must run on a thread that has one.
            messenger = new Messenger(new Handler());
        }

        return messenger;
    }

    @Override
    public void onReceive(Message msg) {
    }

    @Override
    public void onSend(Message msg) {
    }
}
