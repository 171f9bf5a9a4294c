package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessengerBridge {
    abstract void onTimer(String eventName, long deltaT);
    abstract Messenger getMessenger();
    abstract void onReceive(Message msg);
    abstract void onSend(Message msg);
}
