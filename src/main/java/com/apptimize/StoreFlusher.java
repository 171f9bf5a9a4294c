package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The event queue's entries that are not stored yet. They are written to the database on the queue thread;
 * entries the database does not take stay here, pending in memory.
 */
class StoreFlusher {
    private final EventQueue queue;
    private final List<Flags> entries = new ArrayList<Flags>();
    private List<Flags> attached;
    private boolean scheduled;

    StoreFlusher(EventQueue queue) {
        this.queue = queue;
    }

    synchronized void add(Flags entry) {
        entries.add(entry);
        if (!scheduled) {
            scheduled = true;
            queue.executor.submit(new FlushTask(this));
        }
    }

    void requestFlush() {
        flush();
    }

    synchronized int size() {
        return entries.size();
    }

    synchronized void flush() {
        scheduled = false;
        if (entries.isEmpty()) {
            return;
        }
        StoreTransaction transaction = queue.storage.getProvider().createTransaction();
        List<Flags> written;
        try {
            written = write(transaction);
            if (written != null) {
                transaction.commit();
            }
        } finally {
            transaction.end();
        }
        if (written != null) {
            entries.removeAll(written);
        }
    }

    /**
     * Writes the pending entries in the transaction that removes the uploaded ones.
     */
    synchronized void attach(RemovalTransaction transaction) {
        attached = write(transaction);
    }

    synchronized void onRemoved() {
        if (attached != null) {
            entries.removeAll(attached);
        }
        attached = null;
    }

    void onClosed() {
        flush();
    }

    /**
     * Drops the acknowledged entries that were kept in memory only.
     */
    synchronized void remove(List<JSONObject> sent) {
        Set<Long> ids = new HashSet<Long>();
        for (JSONObject json : sent) {
            ids.add(Flags.idOf(json));
        }
        for (Iterator<Flags> it = entries.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().id)) {
                it.remove();
            }
        }
    }

    synchronized List<JSONObject> toJson() {
        List<JSONObject> json = new ArrayList<JSONObject>();
        for (Flags entry : entries) {
            json.add(entry.toJson());
        }
        return json;
    }

    // The entries written, or null when the database did not take them all
    private List<Flags> write(RemovalTransaction transaction) {
        List<Flags> batch = new ArrayList<Flags>(entries);
        if (batch.isEmpty()) {
            return batch;
        }
        int before = transaction.count();
        transaction.add(batch);
        return transaction.count() == before + batch.size() ? batch : null;
    }
}
