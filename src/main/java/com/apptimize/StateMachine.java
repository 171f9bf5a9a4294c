package com.apptimize;

import android.util.Pair;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the live connection to the dashboard: connects when registration is asked for, hands the commands that
 * come in to its callback, and goes back to idle when the connection ends.
 */
class StateMachine {
    private final String instanceId;
    private final RequestFactory requestFactory;
    private final TransportCallback callback;
    private final Settings settings;
    final SessionTimer timer;
    State state = State.IDLE;
    private ConnectionRequest connection;
    private boolean connected;
    private boolean wanted;

    StateMachine(String instanceId, RequestFactory requestFactory, TransportCallback callback, Environment environment) {
        this.instanceId = instanceId;
        this.requestFactory = requestFactory;
        this.callback = callback;
        this.settings = new StateCallback(this);
        this.timer = environment.timers().create(new IdleCheckTask(this));
    }

    String getEndpoint() {
        return Defaults.endpoint();
    }

    synchronized boolean isConnected() {
        return connected;
    }

    // Connects, unless a connection is already there or on its way
    synchronized void register() {
        wanted = true;
        if (state == State.STOPPING) {
            settings.onTick();
        } else {
            advance();
        }
    }

    // Ends the connection once it is up
    synchronized void unregister() {
        wanted = false;
        if (state == State.STARTING || state == State.STARTED) {
            state = State.STOPPING;
            if (connected) {
                settings.onStateChanged();
            }
        }
    }

    synchronized void advance() {
        if (state != State.IDLE || !wanted || getEndpoint() == null) {
            return;
        }
        state = State.STARTING;
        connection = requestFactory.createRequest(URI.create(getEndpoint()), new StateMachineConnectionCallback(this),
                Collections.<Pair<String, String>>emptyList());
        connection.connect();
    }

    synchronized void onStarted() {
        callback.onConnected(instanceId);
    }

    synchronized void stop() {
        if (connection != null) {
            connection.close();
        }
        onDisconnected();
    }

    synchronized void onConnected() {
        connected = true;
        settings.onStateChanged();
    }

    void onTextMessage(String text) {
        try {
            callback.onMessage(new JSONObject(text));
        } catch (JSONException e) {
            // not a command
        }
    }

    synchronized void onDisconnected() {
        connection = null;
        connected = false;
        state = State.IDLE;
    }

    synchronized void send(JSONObject message) {
        if (!connected) {
            return;
        }
        try {
            connection.send(message.toString());
        } catch (IOException e) {
            handleFailure(this, e);
        }
    }

    // The dashboard sends no binary messages
    static void handleBinary(StateMachine machine, byte[] bytes) {
    }

    static void handleClosed(StateMachine machine, String reason) {
        machine.onDisconnected();
    }

    // The connection's own end follows through onDisconnected
    static void handleFailure(StateMachine machine, Exception e) {
        synchronized (machine) {
            machine.connected = false;
        }
    }
}
