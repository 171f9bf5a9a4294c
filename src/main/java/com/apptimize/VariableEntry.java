package com.apptimize;

import org.json.JSONObject;

/**
 * A declared variable as the dashboard is sent it.
 */
class VariableEntry extends JSONObject {
    final ClientMessenger outer;
    final ApptimizeVar variable;

    VariableEntry(ClientMessenger owner, ApptimizeVar variable, String name, Object value) {
        this.outer = owner;
        this.variable = variable;
        put("name", name);
        put("value", value == null ? JSONObject.NULL : value);
    }
}
