package com.apptimize;

import org.json.JSONObject;

/**
 * Hands what the dashboard connection brings to its {@link ClientMessenger}.
 */
class TransportCallback {
    final ClientMessenger owner;

    TransportCallback(ClientMessenger owner, Placeholder marker) {
        this.owner = owner;
    }

    // A new connection: the dashboard is told the keys and variables the app knows
    void onConnected(String instanceId) {
        owner.sendKnownKeys();
        owner.sendVariables();
    }

    void onMessage(JSONObject command) {
        owner.handleCommand(command, owner.environment);
    }
}
