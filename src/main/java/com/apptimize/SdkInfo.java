package com.apptimize;

import org.json.JSONObject;

/**
 * The SDK information of an {@link ExperimentRecord}: the app identifier it was made for. Its JSON
 * key is hidden ("").
 */
public class SdkInfo {
    public final String key;

    private SdkInfo(String key) {
        this.key = key;
    }

    public static SdkInfo fromJson(JSONObject json) {
        return new SdkInfo(json.getString(""));
    }

    JSONObject toJson() {
        return new JSONObject().put("", key);
    }
}
