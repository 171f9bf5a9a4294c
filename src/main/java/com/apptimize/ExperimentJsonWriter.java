package com.apptimize;

import org.json.JSONObject;

/**
 * The JSON form of an {@link ExperimentRecord}. Its keys are hidden ("").
 */
class ExperimentJsonWriter extends JSONObject {
    ExperimentJsonWriter(ExperimentRecord record) {
        super();
        put("", record.sdkInfo.toJson());
        put("", record.name);
        put("", record.value);
    }
}
