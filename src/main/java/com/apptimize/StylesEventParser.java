package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the value leaves of the metadata tree: an {@link Attribute} where the JSON holds a view
 * condition, a {@link Variable} otherwise.
 */
final class StylesEventParser {
    private StylesEventParser() {
    }

    static StylesEvent parse(JSONObject json, Environment environment) {
        JSONObject condition = json.optJSONObject("");
        if (condition != null) {
            return new Attribute(new Condition(condition));
        }
        return Variable.fromJson(json, environment);
    }

    static List<StylesEvent> parseList(JSONArray array, Environment environment) {
        List<StylesEvent> events = new ArrayList<StylesEvent>();
        for (int i = 0; array != null && i < array.length(); i++) {
            events.add(parse(array.getJSONObject(i), environment));
        }
        return events;
    }

    static JSONArray toJsonArray(List<? extends ExperimentValue> values) {
        JSONArray array = new JSONArray();
        for (ExperimentValue value : values) {
            array.put(value.toJson());
        }
        return array;
    }
}
