/*
 * Stores values under keys qualified by an event type prefix and hands out read-only views of
 * them. Writes and single-key reads are synchronized on the instance. The bulk readers
 * getUnqualified and filter instead iterate an immutable snapshot from getCache, which any write
 * that changes something discards so the next read rebuilds it. fromPrefixedJson qualifies loaded
 * keys with the default event type, while fromJson keeps keys as they are.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class QualifiedMap {
    private Map<String, Object> values;
    /**
     * Holds an immutable copy of values, or null when it must be rebuilt.
     */
    private Map<String, Object> cache = null;

    private static String prefixKey(EventType eventType, String key) {
        // A qualified key is the event type's prefix followed directly by the key, with no
        // separator added.
        return eventType.getPrefix() + key;
    }

    QualifiedMap() {
        values = new HashMap<String, Object>();
    }

    private QualifiedMap(Map<String, Object> values) {
        // Copies the map so the caller's later changes do not reach this instance.
        this.values = new HashMap<String, Object>(values);
    }

    static QualifiedMap fromJson(JSONObject object) {
        Map<String, Object> values = JsonUtils.toMap(object);
        return new QualifiedMap(values);
    }

    static QualifiedMap fromPrefixedJson(JSONObject object) {
        final Map<String, Object> vanillaValues = JsonUtils.toMap(object);
        final Map<String, Object> prefixedValues = new HashMap<String, Object>();
        for (Map.Entry<String, Object> vanillaEntry : vanillaValues.entrySet()) {
            final String qualifiedKey = prefixKey(EventType.DEFAULT, vanillaEntry.getKey());
            prefixedValues.put(qualifiedKey, vanillaEntry.getValue());
        }
        return new QualifiedMap(prefixedValues);
    }

    synchronized JSONObject toJson() {
        return new JSONObject(values);
    }

    /**
     * Skips entries that JsonMaps.isSame treats as equal to the current value, and a null value
     * deletes the key. The result says whether anything was written or removed, and only then is
     * the cache cleared.
     */
    synchronized boolean putAll(EventType eventType, Map<String, Object> newValues) {
        boolean changed = false;
        for (Map.Entry<String, Object> entry : newValues.entrySet()) {
            String qualifiedKey = prefixKey(eventType, entry.getKey());
            Object value = entry.getValue();
            Object currentValue = values.get(qualifiedKey);
            boolean differs = !JsonMaps.isSame(value, currentValue);
            if (!differs) {
                continue;
            }
            if (value == null) {
                values.remove(qualifiedKey);
            } else {
                values.put(qualifiedKey, value);
            }
            changed = true;
        }
        if (changed) {
            cache = null;
        }
        return changed;
    }

    synchronized void removeQualified(EventType eventType) {
        Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator();
        boolean changed = false;
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // A key belongs to the event type when getUnqualifiedKey returns non-null for it; the
            // cache is cleared only if a removed entry had a non-null value.
            if (eventType.getUnqualifiedKey(entry.getKey()) != null) {
                changed |= entry.getValue() != null;
                iterator.remove();
            }
        }
        if (changed) {
            cache = null;
        }
    }

    synchronized Object get(EventType eventType, String unqualifiedKey) {
        return values.get(prefixKey(eventType, unqualifiedKey));
    }

    /**
     * Not synchronized itself: it reads through getCache, so it iterates a snapshot that later
     * writes cannot change, and it returns keys with the prefix stripped.
     */
    public Map<String, Object> getUnqualified(EventType eventType) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : getCache().entrySet()) {
            String unqualifiedKey = eventType.getUnqualifiedKey(entry.getKey());
            if (unqualifiedKey != null) {
                values.put(unqualifiedKey, entry.getValue());
            }
        }
        return Collections.unmodifiableMap(values);
    }

    public static EntryFilter createFilter() {
        return new DefaultEntryFilter();
    }

    public Map<String, Object> filter(EntryFilter filter) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : getCache().entrySet()) {
            if (filter.accept(entry)) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(values);
    }

    synchronized Map<String, Object> getCache() {
        if (cache == null) {
            // The snapshot is shared by every reader until the next change, so it is wrapped as
            // unmodifiable.
            cache = Collections.unmodifiableMap(new HashMap<String, Object>(values));
        }
        return cache;
    }
}
