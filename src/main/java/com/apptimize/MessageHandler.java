package com.apptimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Transport of a started SdkCore: binds ApptimizeService, sends it the calls this process records
 * and replays the calls of the other processes that the service passes on (see ControlMessageTask).
 */
class MessageHandler extends Transport implements ServiceConnection {
    static final String TAG = MessageHandler.class.getSimpleName();
    static final String logTag = TAG;

    // What codes of the messages to the service (see MessageDispatchTask).
    static final int REGISTER = 1;
    static final int UPDATE = 2;
    static final int APPLY = 3;
    static final int RECORD = 4;
    static final int UNREGISTER = 5;
    static final int FINISH = 6;

    // Keys of a recorded call in a message's data.
    static final String NAME = "name";
    static final String METHOD = "method";
    static final String CHECKSUM = "checksum";
    static final String ARGS = "args";

    private static final int IDLE = 0;
    private static final int BINDING = 1;
    private static final int CONNECTED = 2;

    interface Activation {
        void activate();

        void deactivate();
    }

    private final SdkCore core;
    private final Context context;
    final ErrorReporter errorReporter;
    private final Messenger replyTo;
    private final List<Message> pending = new ArrayList<Message>();
    private Messenger service;
    private Settings settings;
    private int state = IDLE;
    private boolean bound;
    final Map<String, Long> currentState = new HashMap<String, Long>();
    Activation controller;
    boolean disabled;

    MessageHandler(SdkCore core, Context context, ErrorReporter errorReporter) {
        this.core = core;
        this.context = context;
        this.errorReporter = errorReporter;
        this.replyTo = new Messenger(new ServiceReplyHandler(this, context.getMainLooper()));
    }

    @Override
    synchronized void start() {
        state = BINDING;
        bound = context.bindService(new Intent(context, ApptimizeService.class), this, Context.BIND_AUTO_CREATE);
        if (!bound) {
            onNullBinding(null);
        }
    }

    @Override
    void queueLog(String name, String method, long checksum, Object[] args) {
        Message msg = call(APPLY, name, method, checksum, args);
        core.getHandler(name)
                .getTarget()
                .scheduleSave();
        EventBus.post(TAG, new MessageHandleTask(this, msg));
    }

    @Override
    void log(String name, String method, long checksum, Object[] args) {
        EventBus.post(TAG, new RecordMessageTask(this, call(RECORD, name, method, checksum, args)));
    }

    @Override
    synchronized void applySettings(Settings settings) {
        this.settings = settings;
    }

    @Override
    void pause() {
        EventBus.post(TAG, new PauseMessageTask(this, Message.obtain(null, UPDATE, 0, 0)));
    }

    @Override
    void resume() {
        EventBus.post(TAG, new ResumeMessageTask(this, Message.obtain(null, UPDATE, 1, 0)));
    }

    @Override
    synchronized int getState() {
        return state;
    }

    // Leaves the service; if the SDK was disabled here (not on the service's word), the other processes are told.
    @Override
    void shutdown() {
        ApptimizeStateStore store = Apptimize.stateStore;
        boolean finish = !disabled && store != null && store.isDisabled();
        EventBus.post(TAG, new UnregisterMessageTask(this, Message.obtain(null, UNREGISTER, finish ? 1 : 0, 0)));
    }

    private static Message call(int what, String name, String method, long checksum, Object[] args) {
        Bundle data = new Bundle();
        data.putString(NAME, name);
        data.putString(METHOD, method);
        data.putLong(CHECKSUM, checksum);
        data.putSerializable(ARGS, args);
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        return msg;
    }

    // Sends the message once the service has taken this process in; drops it if the service can't be bound.
    synchronized void process(Message msg) {
        if (state == CONNECTED) {
            send(msg);
        } else if (state == BINDING) {
            pending.add(msg);
        }
    }

    // Sends the closing message (with arg1 set, FINISH after it) and leaves the service.
    synchronized void handleMessage(Message msg) {
        if (service != null) {
            boolean finish = msg.arg1 != 0;
            send(msg);
            if (finish) {
                send(Message.obtain(null, FINISH));
            }
        }
        pending.clear();
        state = IDLE;
        if (bound) {
            bound = false;
            context.unbindService(this);
        }
    }

    private void send(Message msg) {
        msg.replyTo = replyTo;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            errorReporter.report(EventType.ERROR, e);
        }
    }

    // A call recorded by another process: replayed here, then its checksum compared with the sender's.
    void applyMessage(Message msg) {
        Bundle data = msg.getData();
        String name = data.getString(NAME);
        CrossProcessInvoker invoker = core.getHandler(name);
        if (invoker == null) {
            return;
        }
        long checksum = invoker.invoke(data.getString(METHOD), (Object[]) data.getSerializable(ARGS));
        long expected = data.getLong(CHECKSUM);
        if (checksum != expected) {
            EventBus.post(TAG, new ChecksumDispatchTask(this, name, expected, checksum));
        }
    }

    // The checksum a store has in the service's process.
    static void processInternal(MessageHandler handler, Message msg) {
        Bundle data = msg.getData();
        synchronized (handler) {
            handler.currentState.put(data.getString(NAME), data.getLong(CHECKSUM));
        }
    }

    // The service has taken this process in: sends what was held meanwhile.
    synchronized void refresh() {
        if (state != BINDING) {
            return;
        }
        state = CONNECTED;
        for (Message msg : pending) {
            send(msg);
        }
        pending.clear();
        if (settings != null) {
            settings.onStateChanged();
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder == null) {
            onNullBinding(name);
            return;
        }
        service = new Messenger(binder);
        if (state == IDLE) {
            return;
        }
        state = BINDING;
        send(Message.obtain(null, REGISTER));
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        service = null;
        if (state == CONNECTED) {
            state = BINDING;
            if (settings != null) {
                settings.onStateChanged();
            }
        }
    }

    @Override
    public synchronized void onNullBinding(ComponentName name) {
        state = IDLE;
        pending.clear();
    }
}
