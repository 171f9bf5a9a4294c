package com.apptimize;

import org.json.JSONObject;

/**
 * The JSON form of an {@link ExperimentRecord}. Its keys are hidden ("").
 */
class ExperimentJsonWriter extends JSONObject {
    final ExperimentRecord record;

    ExperimentJsonWriter(ExperimentRecord record) {
        super();
        this.record = record;
        put("", record.sdkInfo.toJson());
        put("", record.name);
        put("", record.value);
    }
}
