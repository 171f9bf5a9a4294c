package com.apptimize;

import org.json.JSONObject;

/**
 * The SDK information of an {@link ExperimentRecord}: a {@link VariantSettings}, whose key is the app
 * identifier the record was made for and whose rules are the record's view conditions.
 */
public class SdkInfo extends VariantSettings {
    private SdkInfo(VariantSettings info) {
        super(info.rules, info.key, info.value);
    }

    public static SdkInfo fromJson(JSONObject json) {
        return new SdkInfo(VariantSettings.parse(json));
    }
}
