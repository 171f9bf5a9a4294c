/*
 * Turns org.json trees into plain HashMaps and ArrayLists by recursing through nested objects and
 * arrays, wraps maps and lists back into org.json values, and compares values after normalizing
 * both, so a JSONObject and an equal HashMap match.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversions between org.json values and plain maps and lists.
 */
class JsonUtils {
    private JsonUtils() {
    }

    // A JSON value as a plain value: objects become maps, arrays lists, and NULL null
    static Object normalize(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // JSONObject.NULL and a Java null both come back as null; strings, numbers and booleans
        // pass through unchanged.
        return JSONObject.NULL.equals(value) ? null : value;
    }

    @SuppressWarnings("unchecked")
    static <K, V> Map<K, V> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, normalize(json.opt(key)));
        }
        // The map always holds String keys whatever K is; the double cast only changes the static
        // type, so a caller choosing another K fails on reading a key.
        return (Map<K, V>) (Map<?, ?>) map;
    }

    static <T> Map<String, T> toTypedMap(JSONObject json, Class<T> type) {
        return JsonMaps.toTypedMap(JsonUtils.<String, Object>toMap(json), type);
    }

    static JSONObject toJsonObject(Map<?, ?> map) {
        return new JSONObject(map);
    }

    static JSONArray toJsonArray(List<?> list) {
        return new JSONArray(list);
    }

    static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(normalize(array.opt(i)));
        }
        return list;
    }

    // Equal as JSON values: numbers by value, everything else by equals
    static boolean isEqual(Object first, Object second) {
        first = normalize(first);
        second = normalize(second);
        if (first instanceof Number && second instanceof Number) {
            // Only top-level numbers compare by value, so 1 and 1.0 are equal, while inside maps
            // or lists Integer 1 and Double 1.0 differ under equals.
            return ((Number) first).doubleValue() == ((Number) second).doubleValue();
        }
        return JsonMaps.isSame(first, second);
    }
}
