/*
 * Declares what a bridge supplies: a Messenger, plus callbacks for commits and for received and
 * sent messages.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessengerBridge {
    abstract void onCommitted(String name, long checksum);
    abstract Messenger getMessenger();
    abstract void onReceive(Message msg);
    abstract void onSend(Message msg);
}
