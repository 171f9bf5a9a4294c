package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {

    private final Map<K, CacheEntry> entries;

    public KeyedCache(boolean weakValues) {
        if(weakValues) {
            entries = new WeakHashMap<K, CacheEntry>();
        } else {
            entries = new HashMap<K, CacheEntry>();
        }
    }

    public synchronized ViewNode get(K key) {
        CacheEntry ref = entries.get(key);
        if(ref != null) {
            return ref.getNode();
        }
        return null;
    }

    public synchronized void put(K key, ViewNode value) {
        entries.put(key, CacheEntry.of(value));
    }

    public synchronized List<JsonMap> getList(K key) {
        CacheEntry ref = entries.get(key);
        if(ref != null) {
            return ref.getList();
        }
        return null;
    }

    public synchronized void putList(K key, List<JsonMap> list) {
        entries.put(key, CacheEntry.of(list));
    }

    public synchronized void remove(K key) {
        entries.remove(key);
    }

    public synchronized Collection<ViewNode> values() {
        Collection<ViewNode> values = new ArrayList<ViewNode>();
        for (CacheEntry entry : entries.values()) {
            if (entry.getNode() != null) {
                values.add(entry.getNode());
            }
        }
        return values;
    }

    public synchronized Set<K> keys() {
        return entries.keySet();
    }

}
