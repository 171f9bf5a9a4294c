package com.apptimize;

import org.json.JSONObject;

/**
 * A dynamic variable of the metadata: a key and its value. Its JSON keys are hidden ("").
 */
public class Variable extends StylesEvent {
    private final String key;
    private final Object value;

    Variable(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    static Variable fromJson(JSONObject json, Environment environment) {
        return new Variable(json.getString(""), json.opt(""));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("", key);
        json.putOpt("", value);
        return json;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
