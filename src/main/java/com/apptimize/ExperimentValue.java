package com.apptimize;

import org.json.JSONObject;

/**
 * A value that the processed state holds by key and sends to the app's other processes as JSON.
 */
interface ExperimentValue {
    JSONObject toJson();
}
