package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A predicate of a legacy (format 3) rule made of records that each carry view conditions. Its
 * JSON keys are hidden ("").
 */
class CompoundPredicate extends Predicate {
    private final List<Descriptor> records;

    CompoundPredicate(JSONObject json) {
        super(json);
        List<Descriptor> parsed = new ArrayList<Descriptor>();
        JSONArray array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            parsed.add(Descriptor.fromJson(array.getJSONObject(i)));
        }
        this.records = Collections.unmodifiableList(parsed);
    }

    List<Descriptor> getRecords() {
        return records;
    }
}
