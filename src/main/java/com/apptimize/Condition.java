package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A view condition of the metadata: which views a change applies to and what it sets, kept as
 * the JSON it came in.
 */
public class Condition implements ConditionItem {
    private final JSONObject json;

    Condition(JSONObject json) {
        this.json = json;
    }

    /**
     * Lists the parts of the conditions; a condition has no parts beyond itself.
     */
    static List<ConditionItem> flatten(List<Condition> conditions) {
        return new ArrayList<ConditionItem>(conditions);
    }

    static List<Condition> parseList(JSONArray array) {
        List<Condition> conditions = new ArrayList<Condition>();
        for (int i = 0; i < array.length(); i++) {
            conditions.add(new Condition(array.getJSONObject(i)));
        }
        return conditions;
    }

    static List<? extends Condition> fromJsonArray(JSONArray array) throws ConfigException {
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) == null) {
                throw new ConfigException(String.valueOf(array.opt(i)));
            }
        }
        return parseList(array);
    }

    static JSONArray toJsonArray(List<Condition> conditions) {
        JSONArray array = new JSONArray();
        for (Condition condition : conditions) {
            array.put(condition.toJson());
        }
        return array;
    }

    public JSONObject toJson() {
        return json;
    }
}
