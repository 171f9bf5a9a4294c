package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The hub in ApptimizeService's process: keeps the MessageHandlers of all processes, passes each one the
 * calls the others record and runs here the calls they send for this process (see MessageDispatchTask).
 */
class ServiceBridgeImpl extends MessengerBridge {
    static final String TAG = ServiceBridgeImpl.class.getSimpleName();

    // What codes of the messages to the clients (see ControlMessageTask).
    private static final int APPLY = 1;
    private static final int CHECKSUM = 2;
    private static final int CONTROL = 3;
    private static final int REGISTERED = 4;
    private static final int DISABLE = 5;

    private final SdkCore core;
    private final ServiceBridgeHandler handler;
    private final Messenger messenger;
    private final List<Messenger> clients = new ArrayList<Messenger>();
    private final Map<String, Long> checksums = new HashMap<String, Long>();

    ServiceBridgeImpl(SdkCore core, Context context, ErrorReporter errorReporter) {
        this.core = core;
        this.handler = new ServiceBridgeHandler(this, context.getMainLooper());
        this.messenger = new Messenger(handler);
    }

    // A store of this process has committed: its checksum goes to every process.
    @Override
    synchronized void onCommitted(String name, long checksum) {
        checksums.put(name, checksum);
        onSend(checksum(name, checksum));
    }

    @Override
    Messenger getMessenger() {
        return messenger;
    }

    @Override
    void onReceive(Message msg) {
        handler.handleMessage(msg);
    }

    // Sends a copy of the message to every process but its sender.
    @Override
    synchronized void onSend(Message msg) {
        for (Iterator<Messenger> it = clients.iterator(); it.hasNext(); ) {
            Messenger client = it.next();
            if (client.equals(msg.replyTo)) {
                continue;
            }
            Message copy = Message.obtain(msg);
            copy.replyTo = null;
            try {
                client.send(copy);
            } catch (RemoteException e) {
                it.remove();
            }
        }
    }

    private static Message checksum(String name, long value) {
        Bundle data = new Bundle();
        data.putString(MessageHandler.NAME, name);
        data.putLong(MessageHandler.CHECKSUM, value);
        Message msg = Message.obtain(null, CHECKSUM);
        msg.setData(data);
        return msg;
    }

    // A process has bound: it is told the checksums known here, then that it is in.
    synchronized void receive(Message msg) {
        Messenger client = msg.replyTo;
        if (!clients.contains(client)) {
            clients.add(client);
        }
        try {
            for (Map.Entry<String, Long> entry : checksums.entrySet()) {
                client.send(checksum(entry.getKey(), entry.getValue()));
            }
            client.send(Message.obtain(null, REGISTERED));
        } catch (RemoteException e) {
            clients.remove(client);
        }
    }

    // A process paused or resumed: the others are told.
    void update(Message msg) {
        Message control = Message.obtain(null, CONTROL, msg.arg1, 0);
        control.replyTo = msg.replyTo;
        onSend(control);
    }

    // A call a process recorded on its stores: the others replay it.
    void apply(Message msg) {
        Message call = Message.obtain(msg);
        call.what = APPLY;
        onSend(call);
    }

    // A call a process sends to run in this one.
    void record(Message msg) {
        Bundle data = msg.getData();
        CrossProcessInvoker invoker = core.getHandler(data.getString(MessageHandler.NAME));
        if (invoker != null) {
            invoker.invoke(data.getString(MessageHandler.METHOD), (Object[]) data.getSerializable(MessageHandler.ARGS));
        }
    }

    // A process has left.
    synchronized void complete(Message msg) {
        clients.remove(msg.replyTo);
    }

    // The SDK was disabled in one process: the others are disabled too.
    void finish() {
        onSend(Message.obtain(null, DISABLE));
    }
}
