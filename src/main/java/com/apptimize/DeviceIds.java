/*
 * Converts lists of a legacy variant's view conditions to and from JSON arrays. Reading wraps each
 * array element in a DeviceIds, and writing widens the list so it fits the encoder that takes
 * Conditions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A view condition of a legacy (format 3) variant.
 */
class DeviceIds extends Condition {
    static boolean flag;

    DeviceIds(JSONObject json) {
        super(json);
    }

    /**
     * Builds one condition per element, in array order; an element that is not a JSON object makes
     * getJSONObject throw.
     */
    static List<DeviceIds> fromJsonArray(JSONArray array) {
        List<DeviceIds> conditions = new ArrayList<DeviceIds>();
        for (int i = 0; i < array.length(); i++) {
            conditions.add(new DeviceIds(array.getJSONObject(i)));
        }
        return conditions;
    }

    /**
     * The copy is needed because a List<DeviceIds> is not a List<Condition> in Java generics.
     */
    static JSONArray encode(List<DeviceIds> conditions) {
        return toJsonArray(new ArrayList<Condition>(conditions));
    }
}
