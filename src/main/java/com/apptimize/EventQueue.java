/*
 * Turns analytics calls into queue entries. Each record method builds an entry of one kind, stamps
 * it through prepare and passes it to the uploader with a priority; enrollment is the only call
 * here that uses IMMEDIATE. The attributes last set by recordAttributes travel on every later
 * entry. Reads of what is pending combine the persistent storage with the flusher's in-memory
 * entries under the flusher's lock. Submissions already handed out are tracked apart, under the
 * queue's own lock, until removeSubmissions drops them.
 */
package com.apptimize;

import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * The analytics entries waiting for upload. Calls are stamped here and handed to the {@link EventUploader},
 * which orders, counts and stores the entries on the queue's own thread.
 */
class EventQueue {
    static final String TAG = EventQueue.class.getSimpleName();
    static boolean handlerEnabled;

    final Environment environment;
    /**
     * Persistent storage; its provider opens the transactions that count and read saved entries.
     */
    final Store storage;
    /**
     * Holds entries in memory. Its monitor is the lock under which storage and memory are counted
     * or read together.
     */
    final StoreFlusher store;
    /**
     * A single daemon thread named after the class runs the queued work one task at a time and
     * does not keep the JVM from exiting.
     */
    final ExecutorService executor;
    // Identifies this run of the queue in the entries that mark a jump of the clock
    final String origin = UUID.randomUUID().toString();
    // Takes the calls made while the SDK is switched off; nothing builds one in this process
    TaggedLogger deferred;
    final UploadListener uploader;

    /**
     * Volatile and replaced whole by recordAttributes, never changed in place, so a stamping
     * thread sees either the old map or the new one.
     */
    private volatile Map<String, Object> attributes = Collections.emptyMap();
    /**
     * Submissions handed out for sending and not yet removed; guarded by this queue's monitor.
     */
    private final List<Submission> submissions = new ArrayList<Submission>();

    EventQueue(Environment environment, Store storage) {
        this.environment = environment;
        this.storage = storage;
        this.store = new StoreFlusher(this);
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
        // Created last, so the flusher and the executor are already assigned when the uploader
        // receives this queue.
        this.uploader = new EventUploader(this);
    }

    /**
     * Stamps an entry with the current time and attributes.
     */
    void prepare(EntryBuilder<?, ?> builder) {
        // Wall-clock time can jump when the device clock is set, while elapsedRealtime counts from
        // boot and does not, so both are kept.
        builder.setClockTime(environment.getClock().now());
        builder.setElapsedTime(SystemClock.elapsedRealtime());
        builder.setAttributes(attributes);
    }

    /**
     * Range entries get only the attributes; no times are stamped on them here.
     */
    void prepareRange(RangeBuilder builder) {
        builder.setAttributes(attributes);
    }

    int countStored() {
        // Locking the flusher keeps this count consistent with getPendingEvents, which takes the
        // same lock. The transaction is ended even if count throws.
        synchronized (store) {
            StoreTransaction transaction = storage.getProvider().createTransaction();
            try {
                return transaction.count() + store.size();
            } finally {
                transaction.end();
            }
        }
    }

    void record(String name, EventSource source, Map<String, Object> values) {
        MapSpec<?> builder = MapPayload.create().setEvent(name, source).setValues(values);
        prepare(builder);
        uploader.addEntry(builder, Priority.NORMAL);
    }

    void recordAttributes(String name, Map<String, Object> values) {
        // The copy is made before prepare, so this entry and every later one carry the new values,
        // and later changes to the caller's map do not reach them.
        attributes = Collections.unmodifiableMap(new HashMap<String, Object>(values));
        // An UNCHECKED entry, built directly rather than through MapPayload.create().
        MapSpecImpl builder = new MapSpecImpl(EntryKind.UNCHECKED).setEvent(name, null).setValues(values);
        prepare(builder);
        uploader.addEntry(builder, Priority.NORMAL);
    }

    void recordEnrollment(TestRecord record) {
        ReportBuilder builder = new ReportBuilder(EntryKind.ENROLLMENT)
                .setRecords(Collections.singletonList(record));
        prepare(builder);
        // The only entry here queued with IMMEDIATE priority.
        uploader.addEntry(builder, Priority.IMMEDIATE);
    }

    void updateEnrolled(Set<Long> enrolledIds, List<TestRecord> records) {
        ReportBuilder builder = new ReportBuilder(EntryKind.ENROLLED).setIds(enrolledIds).setRecords(records);
        prepare(builder);
        uploader.addEntry(builder, Priority.NORMAL);
    }

    void updateEnrollments(int version, Set<Long> enrolledIds, List<TestRecord> records) {
        // Carries the version along with the ids, unlike updateEnrolled.
        ReportBuilder builder = new ReportBuilder(EntryKind.SUPPRESSIBLE)
                .setVersion(version).setIds(enrolledIds).setRecords(records);
        prepare(builder);
        uploader.addEntry(builder, Priority.NORMAL);
    }

    synchronized void addSubmissions(List<Submission> added) {
        submissions.addAll(added);
    }

    synchronized void removeSubmissions(List<Submission> sent) {
        submissions.removeAll(sent);
    }

    /**
     * The stored entries followed by those kept in memory.
     */
    List<JSONObject> getPendingEvents() {
        synchronized (store) {
            StoreTransaction transaction = storage.getProvider().createTransaction();
            List<JSONObject> pending;
            try {
                // Stored entries come first. readEntries must return a mutable list, because the
                // flusher's entries are appended to it.
                pending = transaction.readEntries();
            } finally {
                transaction.end();
            }
            pending.addAll(store.toJson());
            return pending;
        }
    }

    boolean hasUnsentEvents() {
        // The queue lock is released before countStored takes the flusher's lock, so this method
        // never holds both at once.
        synchronized (this) {
            if (!submissions.isEmpty()) {
                return true;
            }
        }
        // Example: with no submissions, 3 stored or buffered entries give true and 0 give false.
        return countStored() > 0;
    }

    void markSent(List<JSONObject> sent, HttpURLConnection connection) {
        // The entries are dropped from memory before the uploader is told they were sent.
        store.remove(sent);
        uploader.markSent(sent, connection);
    }

    void setEventTypes(Set<EventSource> eventTypes) {
        uploader.setEventTypes(eventTypes);
    }

    void onEventTypesMissing() {
        uploader.onEventTypesMissing();
    }

    void setCustomerId(String userId) {
        uploader.setCustomerId(userId);
    }

    void stop() {
        // Only the uploader is closed here.
        uploader.close();
    }
}
