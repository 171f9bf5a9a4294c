package com.apptimize;

import java.util.Date;
import java.util.List;

/**
 * A cached item: a marker file's time and contents, or a view node or list that {@link KeyedCache} keeps.
 */
class CacheEntry {
    private final Date timestamp;
    private final String info;
    private final Object value;

    CacheEntry(Date timestamp, String info, Object value) {
        this.timestamp = timestamp;
        this.info = info;
        this.value = value;
    }

    static CacheEntry of(ViewNode node) {
        return new CacheEntry(null, null, node);
    }

    static CacheEntry of(List<JsonMap> list) {
        return new CacheEntry(null, null, list);
    }

    Date getTimestamp() {
        return timestamp;
    }

    String getInfo() {
        return info;
    }

    ViewNode getNode() {
        return value instanceof ViewNode ? (ViewNode) value : null;
    }

    @SuppressWarnings("unchecked")
    List<JsonMap> getList() {
        return value instanceof List ? (List<JsonMap>) value : null;
    }
}
