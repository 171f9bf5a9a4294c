/*
 * A Condition built from a JSON object, with helpers that parse a JSON array of such objects into
 * a list in array order and encode a list back into an array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A view condition of a legacy (format 3) variant.
 */
class LegacyCondition extends Condition {
    static boolean flag;

    LegacyCondition(JSONObject json) {
        super(json);
    }

    static List<LegacyCondition> fromJsonArray(JSONArray array) {
        List<LegacyCondition> conditions = new ArrayList<LegacyCondition>();
        for (int i = 0; i < array.length(); i++) {
            conditions.add(new LegacyCondition(array.getJSONObject(i)));
        }
        return conditions;
    }

    static JSONArray encode(List<LegacyCondition> conditions) {
        return toJsonArray(new ArrayList<Condition>(conditions));
    }
}
