/*
 * Keeps a ViewNode and a list of JsonMap bindings per key, each wrapped in a CacheEntry and held
 * in its own map. With weakValues set, both maps are WeakHashMaps, so an entry can vanish once its
 * key is otherwise unreachable. Every method is synchronized on the cache, and forget clears a key
 * from both maps at once.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {

    private final Map<K, CacheEntry> entries;
    private final Map<K, CacheEntry> lists;

    public KeyedCache(boolean weakValues) {
        if(weakValues) {
            entries = new WeakHashMap<K, CacheEntry>();
            lists = new WeakHashMap<K, CacheEntry>();
        } else {
            entries = new HashMap<K, CacheEntry>();
            lists = new HashMap<K, CacheEntry>();
        }
    }

    public synchronized ViewNode getNode(K key) {
        CacheEntry ref = entries.get(key);
        if(ref != null) {
            return ref.getNode();
        }
        return null;
    }

    public synchronized void putNode(K key, ViewNode value) {
        entries.put(key, CacheEntry.of(value));
    }

    public synchronized List<JsonMap> getBindings(K key) {
        CacheEntry ref = lists.get(key);
        if(ref != null) {
            return ref.getList();
        }
        return null;
    }

    public synchronized void putBindings(K key, List<JsonMap> list) {
        lists.put(key, CacheEntry.of(list));
    }

    public synchronized void forget(K key) {
        entries.remove(key);
        lists.remove(key);
    }

    /**
     * Skips entries whose node reads as null and builds a new list, so callers can iterate it
     * without holding the lock.
     */
    public synchronized Collection<ViewNode> nodes() {
        Collection<ViewNode> values = new ArrayList<ViewNode>();
        for (CacheEntry entry : entries.values()) {
            if (entry.getNode() != null) {
                values.add(entry.getNode());
            }
        }
        return values;
    }

    /**
     * Copies only the node map's keys, so a key stored only through putBindings is not returned.
     */
    public synchronized Set<K> keys() {
        return new HashSet<K>(entries.keySet());
    }

}
