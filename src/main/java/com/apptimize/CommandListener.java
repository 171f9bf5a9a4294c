/*
 * One callback per dashboard command kind; every method but onChanged receives the command's JSON
 * object.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the commands of the live dashboard.
 */
public interface CommandListener {
    void onChanged();

    void onPreview(JSONObject command);

    void onOverride(JSONObject command);

    void onForce(JSONObject command);

    void onClear(JSONObject command);

    void onUpdate(JSONObject command);

    void onEvent(JSONObject command);
}
