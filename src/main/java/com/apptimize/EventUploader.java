package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The EventUploader class calculates and sends (upload) events to the queue.
 */
class EventUploader implements UploadListener {
    final EventQueue queue;

    /**
     * This instance as seen through its listener interface.
     */
    private final UploadListener self = this;

    /**
     * A flag indicating whether uploading is suspended.
     */
    private volatile boolean closed = false;

    /**
     * The count of all the events in the queue.
     */
    private int sentCount;

    /**
     * A flag indicating whether the event queue is throttled.
     */
    private boolean throttled = false;

    /**
     * The unique identifier of the current user.
     */
    private String savedUserId = null;

    /**
     * The most recently requested user ID.
     */
    private String userId = savedUserId;

    /**
     * A synchronization barrier for queue flush.
     */
    private AtomicReference<CountDownLatch> flushLatch = new AtomicReference<>(null);

    /**
     * Whether the last handled entry was of the suppressible kind.
     */
    private boolean lastSuppressed = false;

    /**
     * Attributes associated with the last event.
     */
    private Map<String, Object> lastAttributes;

    /**
     * Entries held back while deferred mode is on.
     */
    private List<EntryBuilder> deferredEvents = new ArrayList<EntryBuilder>();

    /**
     * A flag indicating whether deferred mode is on or off.
     */
    private boolean hasDeferred = false;

    private Handler handler;

    /**
     * Creates an instance of a new EventUploader.
     *
     * @param queue The queue.
     * @see EventQueue
     */
    EventUploader(EventQueue queue) {
        this.queue = queue;
        initialize();
        handler = null;
    }

    /**
     * Marks the uploader as closed and notifies the event store once.
     */
    @Override
    public synchronized void close() {
        if (!closed) {
            closed = true;
            queue.store.onClosed();
        }
    }

    @Override
    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Installs a new flush latch, if none is pending, and posts a task for it to the event queue thread.
     */
    @Override
    public void holdQueue() {
        CountDownLatch newLatch = new CountDownLatch(1);
        if (flushLatch.compareAndSet(null, newLatch)) {
            queue.executor.submit(new LatchAwaitTask(this, newLatch));
        }
    }

    /**
     * Clears the flush latch and releases anyone waiting on it.
     */
    @Override
    public void releaseQueue() {
        CountDownLatch latch = flushLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Dispatches a task to the event queue thread to update the user ID.
     */
    @Override
    public void setCustomerId(String userId) {
        queue.executor.submit(new UserIdSyncTask(this, userId));
    }

    /**
     * Dispatches a task to the event queue thread to handle the entry.
     */
    @Override
    public void addEntry(EntryBuilder<?, ?> builder, Priority priority) {
        queue.executor.submit(new EntryFlushTask(this, builder, priority));
    }

    /**
     * Dispatches a task to the event queue thread to process the uploaded entries.
     */
    @Override
    public void markSent(List<JSONObject> jsonEvents, HttpURLConnection connection) {
        queue.executor.submit(new PostEntriesTask(this, jsonEvents, connection));
    }

    /**
     * Posts a reload task to the event queue thread when the thread guard reports it is enabled.
     */
    private void initialize() {
        if (queue.environment.getComponent().isEnabled()) {
            queue.executor.submit(new ReloadTask(this));
        }
    }

    /**
     * Reads the saved state and entry count from storage.
     */
    private void restoreState() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StorageProvider storageProvider = queue.storage.getProvider();
            StoreTransaction transaction = storageProvider.createTransaction();
            try {
                JSONObject state = transaction.readState();
                int numEntries = transaction.count();
                transaction.commit();
                if (state != null) {
                    this.sequenceNumber = Flags.readSequence(state);
                    this.maxTimestamp = Flags.readTimestamp(state);
                    this.lastAttributes = Collections.unmodifiableMap(new HashMap<>(Flags.readAttributes(state)));
                    this.sentCount = numEntries;

                    this.savedUserId = Flags.readUserId(state);
                    this.userId = savedUserId;
                }
            } catch (JSONException e) {
                SdkLog.errorRelease(EventQueue.TAG, messages[6], e);
            } finally {
                transaction.end();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * This method changes the active user ID and logs the change as events.
     *
     * @param userId The unique identifier of the current user.
     */
    void changeUserId(String userId) {
        if (closed) {
            return;
        }

        this.userId = userId;

        if (AppIdentifier.matches(savedUserId, userId) || !canQueue(2)) {
            return;
        }

        UserChangeBuilder newId = UserChangeFactory.create();
        newId.setUserId(userId);
        queue.prepare(newId);
        dispatchEvent(newId);
        String oldUserId = savedUserId;
        savedUserId = userId;

        PreviousUserBuilder oldId = PreviousUserFactory.create();
        oldId.setUserId(oldUserId);
        queue.prepare(oldId);
        dispatchEvent(oldId);
    }

    /**
     * Checks the entry's attributes, drops a repeated suppressible entry and otherwise queues the entry.
     */
    void handleEvent(EntryBuilder<?, ?> entry, Priority priority) {
        queue.environment.getComponent().check();
        if (closed) {
            return;
        }

        checkAttributes(entry);
        boolean suppressible = entry.getKind() == EntryKind.SUPPRESSIBLE;
        if (suppressible && lastSuppressed) {
            SdkLog.verbose(EventQueue.TAG, messages[7]);
            return;
        }
        lastSuppressed = suppressible;

        if (canQueue(2)) {
            sendIfExpired(entry);
            dispatchEvent(entry);
            if (priority == Priority.IMMEDIATE) {
                queue.store.requestFlush();
            }
        }
    }

    private long sequenceNumber;
    private long maxTimestamp;

    private void dispatchEvent(EntryBuilder<?, ?> entry) {
        entry.setUser(savedUserId);
        assignTimestamp(entry);

        if (hasDeferred) {
            deferredEvents.add(entry);
            if (!Flags.toggled) {
                return;
            }
        }
        sendEvent(entry);
    }

    private void sendEvent(EntryBuilder<?, ?> entry) {
        entry.setSequence(sequenceNumber + 1);
        ++sequenceNumber;

        Flags message = entry.build();
        queue.store.add(message);

        ++sentCount;
    }

    private void checkAttributes(EntryBuilder<?, ?> builder) {
        queue.environment.getComponent().check();

        Map<String, Object> attributes = builder.getAttributes();
        if (lastAttributes != null && !MapUtils.equal(attributes, lastAttributes) && builder.getKind() != EntryKind.UNCHECKED) {
            SdkLog.errorQuiet(EventQueue.TAG, messages[5]);
        }
        lastAttributes = attributes;
    }

    private boolean canQueue(int count) {
        int pending = sentCount + deferredEvents.size();
        if (throttled || pending + count > 1000) {
            if (throttled) {
                return false;
            } else {
                ThrottleBuilder event = ThrottleFactory.create();
                queue.prepare(event);
                event.setCount(pending);
                dispatchEvent(event);
                throttled = true;
                return false;
            }
        }
        return true;
    }

    private void sendIfExpired(EntryBuilder<?, ?> entry) {
        if (entry.getClockTime() <= maxTimestamp - 60000) {
            requestRange(entry.getClockTime(), entry.getElapsedTime());
        }
    }

    private void assignTimestamp(EntryBuilder<?, ?> entry) {
        if (entry.getClockTime() > maxTimestamp) {
            entry.setQueueTime(entry.getClockTime());
            maxTimestamp = entry.getClockTime();
            if (!Flags.toggled) {
                return;
            }
        }
        entry.setQueueTime(maxTimestamp + 1);
        ++maxTimestamp;
    }

    private void requestRange(long clockTime, long elapsedTime) {
        if (closed) {
            return;
        }

        RangeBuilder rangeEvent = RangeFactory.create();
        queue.prepareRange(rangeEvent);
        rangeEvent.setTimestamp(clockTime);
        rangeEvent.setElapsed(elapsedTime);
        rangeEvent.setOrigin(queue.origin);
        long expectedTimestamp = maxTimestamp + 1;
        maxTimestamp = clockTime - 1;
        rangeEvent.setExpectedTimestamp(expectedTimestamp).setActualTimestamp(clockTime);
        dispatchEvent(rangeEvent);
    }

    public void uploadBatch(List<JSONObject> jsonEvents, HttpURLConnection connection) {
        queue.environment.getComponent().check();
        if (jsonEvents.size() == 0) {
            return;
        }

        boolean wasFailed = throttled;

        // Removes the uploaded entries and queues a summary while holding the store lock.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            boolean removed = false;
            StorageProvider storageProvider = queue.storage.getProvider();
            synchronized (queue.store) {
                RemovalTransaction transaction = storageProvider.createTransaction();
                try {
                    transaction.remove(jsonEvents);
                    sentCount = transaction.count() + queue.store.size();

                    if (sentCount == 0) {
                        throttled = false;
                    }

                    if (canQueue(1)) {
                        dispatchEvent(buildBatch(jsonEvents, connection));
                    }

                    if (!AppIdentifier.matches(userId, savedUserId)) {
                        changeUserId(userId);
                    }

                    queue.store.attach(transaction);
                    transaction.commit();
                    removed = true;
                } finally {
                    transaction.end();

                    if (removed) {
                        queue.store.onRemoved();
                        if (Flags.toggled) {
                            throttled = wasFailed;
                        }
                    } else {
                        throttled = wasFailed;
                    }
                    sentCount = queue.countStored();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private static final String[] messages;

    private EntryBuilder<?, ?> buildBatch(List<JSONObject> jsonEvents, HttpURLConnection connection) {
        queue.environment.getComponent().check();

        long minTime = -1;
        long maxTime = -1;
        try {
            minTime = Flags.readSequence(jsonEvents.get(0));
            maxTime = Flags.readSequence(jsonEvents.get(jsonEvents.size() - 1));
        } catch (JSONException e) {
            SdkLog.errorRelease(EventQueue.TAG, messages[3], e);
        }

        long serverTime = -1;
        final String head = messages[0];
        String headerText = connection.getHeaderField(head);
        boolean missingHeader = headerText == null;

        if (headerText != null) {
            try {
                String format = messages[2];
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                serverTime = formatter.parse(headerText).getTime();
            } catch (ParseException parseEx) {
                final String logMessage = messages[4];
                SdkLog.error(EventQueue.TAG, logMessage + headerText, parseEx);
                missingHeader = Flags.toggled;
            }
        }

        if (missingHeader) {
            final String logMessage = messages[1];
            SdkLog.info(EventQueue.TAG, logMessage);
        }

        SummaryBuilder summary = SummaryFactory.create();
        queue.prepare(summary);
        return summary.setServerTime(serverTime).setFirstSequence(minTime).setLastSequence(maxTime);
    }

    @Override
    public void onEventTypesMissing() {
        queue.executor.submit(new CloseUploaderTask(this));
    }

    @Override
    public void setEventTypes(Set<EventSource> whiteList) {
        queue.executor.submit(new WhitelistApplyTask(this, whiteList));
    }

    private void releaseDeferred(Set<EventSource> whiteList) {
        if (!hasDeferred) {
            return;
        }

        hasDeferred = false;
        for (EntryBuilder builder : deferredEvents) {
            EventSource source = builder.getSource();
            if (source == null || whiteList.contains(source) || Flags.toggled) {
                sendEvent(builder);
                if (Flags.toggled) {
                    break;
                }
            }
        }
        deferredEvents.clear();
        queue.store.requestFlush();
    }

    /**
     * Ensures there is a handler thread by creating it if necessary, then posts a task to it and waits until the
     * task has counted down the latch.
     */
    void ensureStarted() {
        if (EventQueue.handlerEnabled) {
            if (handler == null) {
                LooperThread looperThread = new LooperThread(this);
                looperThread.start();
                handler = new Handler(looperThread.getLooper());
            }
            final CountDownLatch latch = new CountDownLatch(1);
            handler.post(new LatchCountDownTask(this, latch));
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interruption ends the wait early.
            }
        }
    }

    /**
     * Turns deferred mode on or off; while on, entries wait for {@link #releaseDeferred(Set)}.
     */
    void setClosed(boolean deferred) {
        hasDeferred = deferred;
    }

    static void ensureHandlerThread(EventUploader uploader) {
        uploader.ensureStarted();
    }

    static void restoreState(EventUploader uploader) {
        uploader.restoreState();
    }

    static void releaseDeferred(EventUploader uploader, Set<EventSource> whiteList) {
        uploader.releaseDeferred(whiteList);
    }

    static AtomicReference<CountDownLatch> getFlushLatch(EventUploader uploader) {
        return uploader.flushLatch;
    }

    static Object getLock(EventUploader uploader) {
        return uploader;
    }

    static {
        messages = new String[8];

        messages[0] = decode("\ue5a2\udf3a\uf90d\u7ab2\uc5d6\u3585\ud3b0\ud49d\u9d5f\ue8b9\uede5\uca21\ucc25");
        messages[1] = decode("\uf7ef\u75f5\uf5c2\u1525\u70dc\u3c8b\ufcfe\u659a\u59ac\u9842\ufeac\u839b\uc181\ua929\ucbe4");
        messages[2] = decode("\u3a75\u5587\ud44c\u473e\u2a2f\uaa47\ub912\u08a7\uc231\uc4ed\u9830\u2010\u21a4\u309d\ua86c\u3045\u7e74\u5b4f");
        messages[3] = decode("\ue592\u78f4\uf72b\u16fb\u79c2\u69f9\ufd0f\u724b\u2df4\u5d87\u748b\u23db\uf99c\uc69a\u808d");
        messages[4] = decode("\ua580\u2249\ufeea\u374d\ue3b6\u674c\u4200\uedb9\u957b\ud40d\u8580\u5e45\uf069\ub640\u594b\u8a00\ud25c\u1fa5\ub3a0\u45b0\u07b3\u55a3\ubed7\uf9f2\u9238\ue199\u0482\u9f0f");
        messages[5] = decode("\u3d9d\uc0ef\uc0d4\ud0a2\u9546\u199b\u23af\u3b50\uc7bf\u0832\u292b\uff46\u0359\u9b72\uf15b\ue553\u696f\u59c3\u97f5\u7b56\ufdd2\u3dea\u69fe\u6249\u240e\u7e83\u026b\u69cf\u4bf0\ub3dd\u0ab6\u2dd8\u1965\u096b");
        messages[6] = decode("\u5d84\ufa72\u1c8b\u3b36\u8a89\u54eb\u1e63\u7dfc\u8db6\ufcd1\ub7c2");
        messages[7] = decode("\uf9a8\u70dd\u4858\ucbf0\u79f0\uee48\u4f05\u8568\u4afa\ue042\u80ff\ub778\ub3e5\uebba\u7766\uda74\u2362\u05ce\u40cb\u1d7d\u733e\u4ef0\u2474\u3ea7\u6ba3\u33ed\u5b75\u2ddd\u338e\ufe26\ua0c1");
    }

    // Each string is stored XOR-masked with a repeating five-value key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
