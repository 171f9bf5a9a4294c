package com.apptimize;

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
            return ((JSONObject) value).toMap();
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toList();
        }
        return JSONObject.NULL.equals(value) ? null : value;
    }

    @SuppressWarnings("unchecked")
    static <K, V> Map<K, V> toMap(JSONObject json) {
        return (Map<K, V>) (Map<?, ?>) json.toMap();
    }

    static Map<String, Object> unwrap(JSONObject json) {
        return json.toMap();
    }

    static <T> Map<String, T> toTypedMap(JSONObject json, Class<T> type) {
        return JsonMaps.toTypedMap(json.toMap(), type);
    }

    static JSONObject toJsonObject(Map<?, ?> map) {
        return new JSONObject(map);
    }

    static JSONArray toJsonArray(List<?> list) {
        return new JSONArray(list);
    }

    static List<Object> toList(JSONArray array) {
        return array.toList();
    }

    // Equal as JSON values: numbers by value, everything else by equals
    static boolean isEqual(Object first, Object second) {
        first = normalize(first);
        second = normalize(second);
        if (first instanceof Number && second instanceof Number) {
            return ((Number) first).doubleValue() == ((Number) second).doubleValue();
        }
        return first == null ? second == null : first.equals(second);
    }
}
