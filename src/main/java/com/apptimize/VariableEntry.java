package com.apptimize;

import org.json.JSONObject;

/**
 * A declared variable as the dashboard is sent it.
 */
class VariableEntry extends JSONObject {
    VariableEntry(ClientMessenger owner, ApptimizeVar variable, String name, Object value) {
        put("name", name);
        put("value", value == null ? JSONObject.NULL : value);
    }
}
