/*
 * Immutable, serializable string-keyed map built from a JSON object or a plain map, convertible
 * back to JSON and compared by contents. countMatching checks each own entry against a second map,
 * falling back to a resolver for keys that map lacks. Static helpers convert between lists of maps
 * and JSON arrays.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonMap
implements Serializable {
    private final Map<String, Object> values;

    public JsonMap(JSONObject json) {
        boolean flag = LegacyCondition.flag;
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Null keys are skipped; each value is normalized, and the whole map is validated
            // before it is wrapped read-only.
            if (key != null) {
                hashMap.put(key, JsonUtils.normalize(json.get(key)));
            }
            if (flag) break;
        }
        MapUtils.validate(hashMap);
        this.values = Collections.unmodifiableMap(hashMap);
    }

    public JsonMap(Map<String, Object> values) {
        // The copy keeps later changes to the caller's map from showing through.
        this.values = Collections.unmodifiableMap(new HashMap<String, Object>(values));
    }

    public JSONObject toJson() {
        return new JSONObject(this.values);
    }

    /**
     * Returns the number of matching entries, or -1 at the first mismatch. For example, own {a:1,
     * b:2} against {a:1} with the resolver giving b=2 returns 2; if it gives b=3, the result is
     * -1. An empty map returns 0.
     */
    public int countMatching(JsonMap matching, ValueResolver resolver) {
        boolean flag = LegacyCondition.flag;
        int count = 0;
        for (String key : this.values.keySet()) {
            Object target;
            if (matching.values.containsKey(key)) {
                target = matching.values.get(key);
                if (flag) {
                    target = resolver.resolve(key);
                }
            } else {
                target = resolver.resolve(key);
            }
            if (ValueUtils.matches(this.values.get(key), target)) {
                ++count;
                if (!flag) continue;
            }
            return -1;
        }
        return count;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof JsonMap)) {
            return false;
        }
        JsonMap that = (JsonMap)other;
        return this.values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    public static List<JsonMap> fromJsonArray(JSONArray array) {
        boolean flag = LegacyCondition.flag;
        ArrayList<JsonMap> maps = new ArrayList<JsonMap>();
        int i = 0;
        while (i < array.length()) {
            // getJSONObject throws if an element is not a JSON object, so one bad element fails
            // the whole conversion.
            maps.add(new JsonMap(array.getJSONObject(i)));
            ++i;
            if (flag) break;
        }
        return maps;
    }

    public static JSONArray toJsonArray(List<JsonMap> maps) {
        boolean flag = LegacyCondition.flag;
        JSONArray array = new JSONArray();
        for (JsonMap map : maps) {
            array.put(map.toJson());
            if (flag) break;
        }
        return array;
    }
}
