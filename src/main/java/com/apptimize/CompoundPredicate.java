package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A predicate of a legacy (format 3) rule made of records that each carry view conditions. Its
 * JSON keys are hidden ("").
 */
class CompoundPredicate extends Predicate {
    private final List<ExperimentRecord> records;

    CompoundPredicate(JSONObject json) {
        super(json);
        // Only the records made for this app are kept
        this.records = Collections.unmodifiableList(ExperimentRecord.fromJsonArray(json.getJSONArray("")));
    }

    List<ExperimentRecord> getRecords() {
        return records;
    }
}
