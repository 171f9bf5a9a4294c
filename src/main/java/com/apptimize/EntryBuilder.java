/*
 * Collects the fields every event-queue entry shares: kind, user, sequence, times, retries and
 * attributes. Each setter stores its value and returns self(), so calls chain on the concrete
 * builder type T without casts. Subclasses fix the entry type E and create it in build(). Numeric
 * fields are 0 and the user and attributes are null until set.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class EntryBuilder<T extends EntryBuilder<T, E>, E extends Flags> implements Serializable {
    private static final long serialVersionUID = 0l;

    /**
     * Fixed at construction and has no setter, so the kind is always the one the subclass passed
     * in.
     */
    private final EntryKind kind;
    private String user;
    private long sequence;
    private long queueTime;
    private long clockTime;
    private long elapsedTime;
    private long retries;
    /**
     * Stored by reference, not copied. Changes the caller makes to the map after setAttributes are
     * visible to the builder.
     */
    private Map<String, Object> attributes;

    public EntryBuilder(EntryKind kind) {
        this.kind = kind;
    }

    /**
     * Must return this builder. The setters return whatever it returns, so anything else would
     * break chaining.
     */
    protected abstract T self();

    public EntryKind getKind() {
        return kind;
    }

    public T setUser(String user) {
        this.user = user;
        return self();
    }

    public T setSequence(long sequence) {
        this.sequence = sequence;
        return self();
    }

    public T setQueueTime(long queueTime) {
        this.queueTime = queueTime;
        return self();
    }

    public T setClockTime(long clockTime) {
        this.clockTime = clockTime;
        return self();
    }

    public T setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        return self();
    }

    public T setRetries(long retries) {
        this.retries = retries;
        return self();
    }

    public T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    public String getUser() {
        return user;
    }

    public long getSequence() {
        return sequence;
    }

    public long getQueueTime() {
        return queueTime;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public abstract E build();

    public long getClockTime() {
        return this.clockTime;
    }

    public long getElapsedTime() {
        return this.elapsedTime;
    }

    /**
     * Returns null here.
     */
    public EventSource getSource() {
        return null;
    }
}
