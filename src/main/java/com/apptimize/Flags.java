/*
 * Gives queue entries a process-unique id and a common JSON shape, and doubles as a no-op Runnable
 * base for tasks. The builder constructor copies kind, user, sequence, queue time and attributes
 * from the builder. toJson writes them next to an args object that subclasses fill in populate.
 * The static readers pull the same fields back out of stored JSON and return defaults when a field
 * is absent.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the SDK's tasks, and of the entries that a {@link EntryBuilder} builds for the event queue.
 */
abstract class Flags implements Runnable {
    static boolean altFlow;
    static boolean enabled;
    static boolean flag;
    static boolean singleIteration;
    static boolean state;
    static boolean toggled;

    // Event sources by the one-character prefix of their property keys
    static final Map<String, EventSource> eventSources;

    private static final String ID = "id";
    private static final String SEQUENCE = "seq";
    private static final String TIMESTAMP = "ts";
    private static final String USER_ID = "uid";
    private static final String ATTRIBUTES = "attrs";
    private static final String TYPE = "type";
    private static final String ARGS = "args";

    static {
        Map<String, EventSource> sources = new HashMap<String, EventSource>();
        for (EventSource source : EventSource.values()) {
            // If two sources share a prefix, the one later in values() order wins.
            sources.put(source.getV3Prefix(), source);
        }
        eventSources = Collections.unmodifiableMap(sources);
    }

    /**
     * Seeded with the class-load time in milliseconds, and each entry takes the pre-incremented
     * value: a seed of 1000 gives ids 1001, 1002 and so on.
     */
    private static long nextId = System.currentTimeMillis();

    long id;
    private final EntryKind kind;
    private final String userId;
    private final long sequence;
    private final long timestamp;
    private final Map<String, Object> attributes;

    /**
     * Task constructor: the id stays 0 and the kind null, so toJson on a task writes type "null"
     * and omits uid and attrs.
     */
    protected Flags() {
        this.kind = null;
        this.userId = null;
        this.sequence = 0;
        this.timestamp = 0;
        this.attributes = null;
    }

    protected Flags(EntryBuilder<?, ?> builder) {
        // The class lock keeps ids unique when entries are built on several threads at once.
        synchronized (Flags.class) {
            this.id = ++nextId;
        }
        this.kind = builder.getKind();
        this.userId = builder.getUser();
        this.sequence = builder.getSequence();
        this.timestamp = builder.getQueueTime();
        this.attributes = builder.getAttributes();
    }

    @Override
    public void run() {
    }

    protected void populate(JSONObject args) {
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject args = new JSONObject();
        // Subclasses add only to args; the common fields sit at the top level beside it.
        populate(args);
        json.put(ID, id);
        json.put(TYPE, String.valueOf(kind));
        json.put(SEQUENCE, sequence);
        json.put(TIMESTAMP, timestamp);
        json.putOpt(USER_ID, userId);
        // A null map leaves the key out, while an empty map writes an empty object.
        json.putOpt(ATTRIBUTES, attributes == null ? null : new JSONObject(attributes));
        json.put(ARGS, args);
        return json;
    }

    static long idOf(JSONObject json) {
        // optLong returns 0 for a missing or non-numeric field, so here 0 also stands for absent.
        return json.optLong(ID);
    }

    static long readSequence(JSONObject json) {
        return json.optLong(SEQUENCE);
    }

    static long readTimestamp(JSONObject json) {
        return json.optLong(TIMESTAMP);
    }

    static String readUserId(JSONObject json) {
        return json.optString(USER_ID, null);
    }

    static Map<String, Object> readAttributes(JSONObject json) {
        JSONObject attrs = json.optJSONObject(ATTRIBUTES);
        // Absent attributes read back as an empty map, never as null.
        return attrs == null ? Collections.<String, Object>emptyMap() : JsonUtils.<String, Object>toMap(attrs);
    }
}
