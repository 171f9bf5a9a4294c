/*
 * Coordinates experiment metadata, test enrollment, event tracking and listener callbacks for the
 * SDK client. A StateSyncManager built in the constructor holds the current experiment and process
 * state. Sync requests go out through requestRefresh with a fresh RequestContext, and the results
 * come back through applyConfig and processConfig, which rebuild enrollment records, push them to
 * the EventQueue and notify listeners. User actions such as tracked events, attribute changes,
 * enrollment by key and override edits flow into the EventQueue, MetricsCollector and
 * AttributeStore, and many of them then notify the Refresher. Many mutating methods synchronize on
 * the manager itself, and the volatile shutdown flag turns them into no-ops once shutdown() has
 * run.
 */
package com.apptimize;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ExperimentManager {
    /**
     * Log tag for every SdkLog call in this class. It is assigned in the static block after the
     * string table is built.
     */
    static final String TAG;
    /**
     * Fixed table of message fragments and attribute keys, looked up by position throughout the
     * class. It is filled once at class load and never reassigned.
     */
    private static final String[] STRINGS;

    static {
        // Size 74 covers every index used below; the highest one read is 73, in enrollByKey.
        String[] strings = new String[74];
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode("");
        }
        STRINGS = strings;
        TAG = ExperimentManager.class.getSimpleName();
    }

    // XOR each character with a repeating five-step mask
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask is picked by the character's position modulo 5, so the pattern repeats
            // every five characters; for example index 7 gives 7 % 5 = 2 and is XORed with 87.
            // Because XOR is its own inverse, running a string through this twice returns the
            // input.
            switch (index % 5) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Package-visible so that the task classes created here can reach the queue through the
     * manager.
     */
    final EventQueue eventQueue;
    final Refresher refresher;

    final boolean isDebug;
    /**
     * When true, dispatchRun forwards enrollment analytics to the registered event sinks for each
     * test that runs.
     */
    private final boolean optedOut;

    /**
     * Initial refresh held back until it runs; the constructor runs and clears it unless it
     * returns early, in which case flushPending later runs or discards it.
     */
    private FeatureFlags pendingRefresh;
    /**
     * The three single-listener slots are atomic so the setters can swap them without the monitor;
     * dispatch code reads each slot once and passes that value into its task.
     */
    private final AtomicReference<Apptimize.OnExperimentRunListener> experimentRunListener = new AtomicReference<>();
    private final AtomicReference<Apptimize.OnTestRunListener> testRunListener = new AtomicReference<>();
    private final AtomicReference<Apptimize.OnTestEnrollmentChangedListener> enrollmentListener = new AtomicReference<>();
    /**
     * Copy-on-write lists let listeners be added or removed while another thread iterates them,
     * without taking the monitor.
     */
    final List<Refreshable> experimentListeners = new CopyOnWriteArrayList<>();
    private final List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.MetadataStateChangedListener> metadataListeners = new CopyOnWriteArrayList<>();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final TaskQueue taskQueue;
    /**
     * Passed unchanged into every sync and record call on the StateSyncManager.
     */
    private boolean forceRefresh;
    private final String apiKey;

    /**
     * Volatile because many public entry points read it before, or without, taking the monitor.
     */
    volatile boolean shutdown = false;
    /**
     * Running sum of the counts passed to updatePendingCount in the main process; reaching exactly
     * zero triggers a pending flush.
     */
    private int pendingCount = 0;
    /**
     * Test ids forced by overrides. Restored from the stored experiment's user ids, sent with
     * every sync and written back by saveState.
     */
    private final Set<Long> overrideIds;

    private final SessionWindow sessionWindow;
    private final StateStore stateStore;
    private final AttributeStore attributeStore;
    private final FlagStore flagStore;
    private final SettingsStore settings;
    private final Context context;
    private final Environment environment;
    private final StateSyncManager stateSyncManager;
    private List<EventSink> sinks;
    private SourceProvider sourceProvider;

    private final MetricsCollector metrics;
    private final ProviderHub providers;
    private final EnrollmentStore enrollmentStore;
    /**
     * Test ids already announced as enrolled during the current configuration. processConfig
     * clears it, so a test can be announced again after new configuration is processed.
     */
    private final Set<Long> enrolledIds = new HashSet<>();
    ExperimentCoordinator coordinator;

    private TaggedLogger proxy;

    private String customerId;

    /**
     * Lazily built info maps; clearCaches resets both to null and the getters rebuild them on the
     * next call.
     */
    private AtomicReference<Map<String, ApptimizeTestInfo>> cachedTests = new AtomicReference<>();
    private AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> cachedInstantUpdates = new AtomicReference<>();

    /**
     * Event sources enabled by the current source; null until processConfig first runs, in which
     * case trackEvent does not filter by source.
     */
    private Set<EventSource> eventTypes = null;

    /**
     * Last flag set posted to metadata listeners. It starts empty, so the first non-empty set
     * computed is posted.
     */
    private AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> metadataFlags =
            new AtomicReference<>(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class));

    public ExperimentManager(StateStore stateStore,
                             EventQueue eventQueue,
                             MetricsCollector metrics,
                             AttributeStore attributeStore,
                             FlagStore flagStore,
                             ProviderHub providers,
                             EnrollmentStore enrollmentStore,
                             Apptimize.OnExperimentRunListener onExperimentRunListener,
                             Apptimize.OnTestRunListener onTestRunListener,
                             Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener,
                             List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListeners,
                             List<Apptimize.MetadataStateChangedListener> onMetadataStateChangedListeners,
                             SettingsStore settings,
                             String libraryVersion,
                             String appKey,
                             String userId,
                             Map<String, Object> customEventFilters,
                             Map<String, Object> attributeEventFilters,
                             Store defaultSettings,
                             Store localDefaultSettings,
                             Preprocessor preprocessor,
                             Refresher refresher,
                             Context context,
                             Environment environment,
                             SourceProvider sourceProvider,
                             boolean isDebug,
                             boolean optedOut,
                             boolean forceRefresh,
                             final boolean ignoreServerRequest) {
        // The session window comes from the environment; saveDeviceState later stores its start
        // and end times.
        sessionWindow = environment.getSessionWindow();
        this.stateStore = stateStore;
        this.eventQueue = eventQueue;
        this.metrics = metrics;
        this.attributeStore = attributeStore;
        this.flagStore = flagStore;
        this.providers = providers;
        this.enrollmentStore = enrollmentStore;
        this.settings = settings;
        apiKey = appKey;
        customerId = userId;
        this.refresher = refresher;
        this.context = context;
        this.environment = environment;

        // Any of these listeners may be null; the notify paths check before posting.
        experimentRunListener.set(onExperimentRunListener);
        testRunListener.set(onTestRunListener);
        enrollmentListener.set(onTestEnrollmentChangedListener);

        if (onExperimentsProcessedListeners != null) {
            processedListeners.addAll(onExperimentsProcessedListeners);
        }

        if (onMetadataStateChangedListeners != null) {
            metadataListeners.addAll(onMetadataStateChangedListeners);
        }

        this.isDebug = isDebug;
        this.sourceProvider = sourceProvider;
        this.optedOut = optedOut;
        this.forceRefresh = forceRefresh;

        // Serial queue used by recordEventAsync to record metadata off the caller's thread.
        taskQueue = new TaskQueue(ExecutorHolder.taskExecutor);
        sinks = new ProviderList(this);

        // The coordinator is started before any metadata is loaded; dispatchRun later submits run
        // entries to it.
        this.coordinator = new ExperimentCoordinator(this);
        coordinator.start();

        try {
            proxy = new ProxyFactory(this)
                    .withMethod(STRINGS[57], ExperimentManager.class.getDeclaredMethod(
                            "", Integer.class)).build(
                            environment.getComponent());
        } catch (NoSuchMethodException e) {
            SdkLog.errorRelease(TAG, STRINGS[56], e);
        }

        providers.register(new ProviderCallback(this));

        // Preprocessors in this order: SDK parameters from the source provider, the providers' tag
        // processor, then the caller's own preprocessor.
        List preprocessors = new ArrayList<>();
        preprocessors.add(new SdkParametersPreprocessor(sourceProvider));
        preprocessors.add(providers.getTagProcessor());
        preprocessors.add(preprocessor);

        // Must be built before the enrollment rebuild below, because getEnrolledIds and
        // getProcessState both read through the StateSyncManager.
        stateSyncManager = new StateSyncManager(this.stateStore, defaultSettings, localDefaultSettings,
                preprocessors, this, sourceProvider, flagStore,
                apiKey, customerId, libraryVersion, environment, providers.getClock());
        // The refresher is attached only after the sync manager exists, since the manager's
        // refresh paths depend on it.
        refresher.attach(this);
        stateSyncManager.addListener(new StateChangeListener(this));

        boolean filtersChanged = false;

        // The non-short-circuit | makes both the USER and DEVICE filters get stored even when the
        // first call already reports a change; with || the device filters would be skipped.
        if (attributeStore.setAttributes(EventType.USER, customEventFilters) |
                attributeStore.setAttributes(EventType.DEVICE, attributeEventFilters)) {
            filtersChanged = true;
        }

        if (filtersChanged) {
            // When filters changed, a TestRecord is rebuilt for each enrolled test and the queue
            // is given the full enrolled set.
            List<TestRecord> records = new LinkedList<>();
            for (Long testId : getEnrolledIds()) {
                records.add(getTestRecord(testId));
                if (Flags.singleIteration) {
                    FeatureFlags.initialized = !FeatureFlags.initialized;
                    break;
                }
            }
            eventQueue.updateEnrolled(getEnrolledIds(), records);
        }

        pendingRefresh = new PendingRefreshTask(this);

        // Overrides saved with the stored experiment carry over to this run; with nothing stored
        // the manager starts with an empty set.
        Experiment mpCurrentExperiment = stateStore.getExperiment();
        if (mpCurrentExperiment != null) {
            overrideIds = mpCurrentExperiment.getUserIds();
            SdkLog.debugRelease(TAG, STRINGS[58]
                    + overrideIds.toString());
        } else {
            overrideIds = new HashSet<>();
        }

        // With ignoreServerRequest and a stored experiment, the initial refresh is left in
        // pendingRefresh for flushPending to handle.
        if (ignoreServerRequest && mpCurrentExperiment != null) {
            return;
        }
        // Run once, then cleared so flushPending cannot run it a second time.
        pendingRefresh.run();
        pendingRefresh = null;
    }

    /**
     * If process state already exists by the time this is called, the deferred refresh is dropped
     * rather than run; otherwise it runs once and is cleared.
     */
    public synchronized void flushPending() {
        if (getProcessState() != null) {
            pendingRefresh = null;
            return;
        }
        if (pendingRefresh != null) {
            pendingRefresh.run();
            pendingRefresh = null;
        }
    }

    /**
     * Reports every currently enrolled test's variant as unenrolled with the user-id-changed
     * reason; null state means nothing to report.
     */
    private void unenrollForUserChange(ProcessState metadata) {
        if (metadata == null) return;

        for (Variant test : metadata.getTestVariants(metadata.getEnrolledTestIds())) {
            unenrollTest(test, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
            if (Flags.singleIteration) break;
        }
    }

    /**
     * Compares two process states and routes each change to a StateDiffListener; setCustomerId
     * passes null as the old state so everything in the new state counts as changed.
     */
    void diffSnapshots(ProcessState old, ProcessState
            updated) {
        StateDiffListener listener =
                new StateDiffListener(this);

        ProcessState.notifyChanges(old, updated, listener);
    }

    /**
     * Full sync whose completion step does nothing beyond applying results.
     */
    final synchronized void refresh() {
        requestRefresh(new NoOpTask(this));
    }

    /**
     * Takes a metrics snapshot, then asks the sync manager to sync using the current overrides,
     * force flag and a freshly built request context. The completion task applies that same
     * snapshot's results before running onComplete.
     */
    private synchronized void requestRefresh(BaseTask onComplete) {
        final ExperimentResults status = metrics.getSnapshot();
        stateSyncManager.syncAndApply(status, overrideIds, forceRefresh, createRequestContext(),
                new ApplyResultsThenCallbackTask(this, status, onComplete));
    }

    /**
     * Updates the enrollment store from the current process state when one exists, then asks the
     * refresher for an immediate refresh only when there is something newer to report.
     */
    synchronized void applyConfig(ExperimentResults
                                                  results) {
        SdkLog.verbose(TAG, STRINGS[12]);

        final ProcessState state = getProcessState();
        if (state != null) {
            enrollmentStore.update(state);
        }

        final long lastUpdated = results.getLastUpdated();
        final boolean unsent = eventQueue.hasUnsentEvents();

        // Skipped only when the results are no newer than the last send and nothing is queued; for
        // example lastUpdated 100 with last sent time 100 and no unsent events returns, while
        // lastUpdated 101 refreshes.
        if (lastUpdated <= metrics.getLastSentTime() && !unsent) return;
        refresher.refreshNow();
    }

    /**
     * Records metadata only if it differs from what the sync manager already holds; no completion
     * callback is given.
     */
    synchronized void recordEvent(
            MetaDataV4 metadata, String urlHash, String etag,
            boolean fromServer) {
        if (shutdown) return;
        stateSyncManager.recordEventIfChanged(metadata, urlHash, etag, fromServer, metrics.getSnapshot(),
                overrideIds, forceRefresh, createRequestContext(), null);
    }

    /**
     * Hands the work to the serial task queue and returns at once; unlike the synchronous variant
     * it does not test the shutdown flag itself.
     */
    void recordEventAsync(final MetaDataV4 metadata,
                          final String urlHash,
                          final String etag,
                          final boolean fromServer) {
        taskQueue.enqueue(new MetaDataRefreshTask(this, metadata, urlHash, etag, fromServer));
    }

    /**
     * Records metadata without the change check and runs onComplete when the sync manager is done.
     */
    public synchronized void recordEventWithCallback(MetaDataV4 metadata,
                                                     String urlHash,
                                                     String etag,
                                                     FeatureFlags
                                                                            onComplete) {
        if (shutdown) return;
        stateSyncManager.recordEvent(metadata, urlHash, etag,
                metrics.getSnapshot(), overrideIds, forceRefresh,
                createRequestContext(), onComplete);
    }

    public synchronized void submitEvent(MetaDataV4 variant) {
        if (shutdown) return;
        stateSyncManager.finishSending(variant);
    }

    public synchronized void flushEvents() {
        if (shutdown) return;
        stateSyncManager.sendStateUpdate();
    }

    /**
     * Rebuilds enrollment bookkeeping after new configuration is applied: refreshes enabled event
     * types, resets the per-configuration enrolled set, pushes enrollment records to the queue,
     * records the metrics period and stores the server event filters before notifying listeners.
     */
    synchronized void processConfig(final boolean sendToServer, final ExperimentResults results) {
        eventTypes = sourceProvider.getSource().getEnabledEventTypes();
        eventQueue.setEventTypes(eventTypes);

        enrolledIds.clear();
        List<TestRecord> testIds = new LinkedList<>();
        for (Long testId : getEnrolledIds()) {
            testIds.add(getTestRecord(testId));
            if (Flags.singleIteration) break;
        }

        // Records sent to the server carry version -1; otherwise the current targeting version is
        // used, which requires a current experiment to exist here.
        if (sendToServer) {
            eventQueue.updateEnrollments(-1, getEnrolledIds(), testIds);
        } else {
            final int version = getCurrentState().getTargeting().getVersion();
            eventQueue.updateEnrollments(version, getEnrolledIds(), testIds);
        }

        // Read after the queue update so the enrollment store sees the same process state the
        // records were built from.
        enrollmentStore.update(getProcessState());

        metrics.recordPeriod(results.getPeriodStart(), results.getPeriodEnd());

        Map<String, Object> filters;
        // A settings failure falls back to an empty filter map so the rest of the configuration is
        // still processed.
        try {
            filters = settings.getEventFilters();
        } catch (RuntimeException e) {
            SdkLog.warningRelease(TAG, STRINGS[55], e);
            filters = new HashMap<>();
        }

        // The enrolled set is resent only when storing the filters actually changed the attribute
        // store.
        boolean updated = attributeStore.setAttributes(EventType.FILTERS, filters);
        if (updated) {
            eventQueue.updateEnrolled(getEnrolledIds(), testIds);
        }

        // Order matters: the refresher learns of the new data first, refreshables are scheduled on
        // the background executor, and processed listeners are notified last.
        refresher.onDataChanged();

        runInBackground();
        notifyListeners();
    }

    /**
     * Schedules the registered Refreshables on the background executor so the caller's thread,
     * which may hold the monitor, is not blocked.
     */
    final void runInBackground() {
        ExecutorHolder.backgroundExecutor.submit(
                new ScheduleRefreshablesTask(this));
    }

    /**
     * Clears the info caches before notifying so listeners that query test info see rebuilt maps.
     */
    final void notifyListeners() {
        SdkLog.debug(TAG, STRINGS[31]);
        clearCaches();

        // A copy of the listener list is handed to the task, so listeners added or removed after
        // this point do not affect this round.
        final CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener> listeners =
                new CopyOnWriteArrayList<>(
                        processedListeners);

        WorkerThread.execute(new ProcessedListenersTask(this, listeners));
    }

    private void notifyProcessedListeners(final List<Apptimize.OnExperimentsProcessedListener> listeners) {
        SdkLog.debug(TAG, STRINGS[11]);
        // Processed listeners are always called back on the main thread.
        AppEnvironment.postToMainThread(new NotifyExperimentsProcessedTask(this, listeners));
    }

    public void updateMetadataState(EnumSet<RunMode> runModes) {
        // Builds the flags from the given run modes and posts them only if they differ from the
        // last posted set.
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags = buildMetadataStateFlags(runModes);
        postMetadataState(flags);
    }

    public void setRefreshing(boolean refreshing) {
        postRefreshing(refreshing);
    }

    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> getMetadataStateFlags() {
        // Reads run modes from the ConfigManager singleton; unlike updateMetadataState this only
        // computes flags and posts nothing.
        EnumSet<RunMode> runModes = ConfigManager.getInstance().getRunModes();
        return buildMetadataStateFlags(runModes);
    }

    /**
     * Maps run modes to metadata flags. For example with process state present and modes {LOADING}
     * the result is AVAILABLE, REFRESHING and UP_TO_DATE; with no state and modes {STALE} it is
     * empty.
     */
    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> buildMetadataStateFlags(EnumSet<RunMode> runModes) {
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags =
                EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class);

        if (getProcessState() != null) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE);
        }

        if (runModes.contains(RunMode.REFRESHING) ||
                runModes.contains(RunMode.LOADING) ||
                runModes.contains(RunMode.PENDING)) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.REFRESHING);
        }

        if (!runModes.contains(RunMode.STALE)) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE);
        }

        return flags;
    }

    private void postMetadataState(EnumSet<Apptimize.ApptimizeMetadataStateFlags> requested) {
        // getAndSet swaps in the new set and returns the old one atomically, so two threads
        // posting the same change produce only one notification.
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> previous =
                metadataFlags.getAndSet(requested);
        if (previous.equals(requested)) {
            return;
        }

        AppEnvironment.postToMainThread(new NotifyMetadataStateTask(this, requested));
    }

    /**
     * Posted every time, with no comparison against a previous value.
     */
    private void postRefreshing(final boolean refreshing) {
        AppEnvironment.postToMainThread(new NotifyForegroundedTask(this, refreshing));
    }

    /**
     * Clears the caches first so later info queries no longer reflect the test; the listener is
     * read now and the notification is built on a worker thread.
     */
    void unenrollTest(Variant test, Apptimize.UnenrollmentReason reason) {
        clearCaches();

        final Apptimize.OnTestEnrollmentChangedListener listener = enrollmentListener.get();
        WorkerThread.execute(new NotifyTestUnenrollmentChangedTask(this, listener, test, reason));
    }

    /**
     * Runs on a worker thread: builds the test info there and delivers it on the main thread; a
     * null listener means nothing is sent.
     */
    void notifyUnenrolled(
            final Apptimize.OnTestEnrollmentChangedListener listener,
            Variant test,
            final Apptimize.UnenrollmentReason reason) {

        if (listener == null) {
            return;
        }

        final ApptimizeTestInfo testInfo = createTestInfo(test);
        AppEnvironment.postToMainThread(new NotifyUnenrolledInTestTask(this, listener, testInfo, reason));

    }

    /**
     * Same flow as unenrollTest, but for a new enrollment.
     */
    void notifyEnrollment(Variant test) {
        clearCaches();

        final Apptimize.OnTestEnrollmentChangedListener listener = enrollmentListener.get();
        WorkerThread.execute(new NotifyTestEnrolledTask(this, listener, test));
    }

    /**
     * Builds the test info on the worker thread and posts the enrolled callback to the main
     * thread; skipped when no listener is set.
     */
    void notifyEnrolledListener(
            Apptimize.OnTestEnrollmentChangedListener listener,
            Variant test) {

        if (listener == null) return;

        final ApptimizeTestInfo testInfo = createTestInfo(test);
        AppEnvironment.postToMainThread(new EnrollmentNotifyTask(this, listener, testInfo));
    }

    /**
     * Gathers everything a sync request needs; the targeting version is 0 when no current
     * experiment exists yet.
     */
    final synchronized RequestContext createRequestContext() {
        int version = 0;
        if (getCurrentState() != null) {
            version = getCurrentState().getTargeting().getVersion();
        }
        return new RequestContext(
                settings,
                getAttributes(),
                getDeviceAttributes(),
                getFeatureFlags(),
                getTags(),
                sourceProvider.getSource(),
                version);
    }

    /**
     * Overrides change the set first, then refresh so the sync sees the new set, then persist it
     * with the stored experiment. The same order is used when removing or clearing.
     */
    public synchronized void addOverride(Long testId) {
        if (shutdown) return;
        overrideIds.add(testId);
        refresh();
        saveState();
    }

    public synchronized void removeOverride(Long testId) {
        if (shutdown) return;
        overrideIds.remove(testId);
        refresh();
        saveState();
    }

    public synchronized void clearOverrides() {
        if (shutdown) return;
        overrideIds.clear();
        refresh();
        saveState();
    }

    /**
     * Refreshables added here are what runInBackground schedules after configuration is processed.
     */
    public void addExperimentListener(Refreshable refreshable) {
        experimentListeners.add(refreshable);
    }

    /**
     * The view tracker hands over the scopes of an activity, fragment or object whose views were stopped.
     * The manager keeps nothing per scope, so there is nothing to detach.
     */
    public void detachBindings(List<JsonMap> scopes) {
    }

    /**
     * The view tracker hands over the scopes of an object whose views are gone; as with
     * {@link #detachBindings}, the manager keeps nothing per scope.
     */
    public void dropBindings(List<JsonMap> scopes) {
    }

    /**
     * Observers receive onTestAccessed from notifyFlushed and onEvent from notifyEvent.
     */
    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    /**
     * Writes the current override ids into a copy of the stored experiment; logs an error and
     * stores nothing when no experiment has been saved yet.
     */
    public synchronized void saveState() {
        if (shutdown) return;
        final Experiment current = stateStore.getExperiment();
        if (current == null) {
            SdkLog.error(TAG, STRINGS[54]);
            return;
        }
        final Experiment next = current.withUserIds(overrideIds);
        stateStore.put(next);
    }

    /**
     * Stores the session window's start and end times with the stored experiment; unlike saveState
     * this is not synchronized.
     */
    public void saveDeviceState() {
        if (shutdown) return;
        final Experiment current = stateStore.getExperiment();
        if (current == null) {
            SdkLog.error(TAG, STRINGS[2]);
            return;
        }
        final Experiment next = current.withTimes(
                sessionWindow.getStartTime(), sessionWindow.getEndTime());
        stateStore.put(next);
    }

    /**
     * Start time of the stored experiment, or null when nothing is stored.
     */
    public Long getTimestamp() {
        final Experiment current = stateStore.getExperiment();
        return current != null ? Long.valueOf(current.getStartTime()) : null;
    }

    /**
     * Tracks outstanding work across processes. Outside the main process the count is forwarded
     * through the proxy, if one was built, and not added locally. In the main process counts are
     * summed, so +2, -1, -1 reaches 0 and triggers a flush under the monitor; count must be
     * non-null there.
     */
    private void updatePendingCount(Integer count) {
        SdkLog.debugQuiet(TAG, STRINGS[14] + count);

        if (!environment.getComponent().isMainProcess()) {
            if (proxy != null) proxy.log(STRINGS[15], count);
            return;
        }

        pendingCount += count.intValue();
        SdkLog.debugQuiet(TAG, STRINGS[13] + pendingCount);

        if (pendingCount == 0) {
            synchronized (this) {
                stateSyncManager.tryFlushPending();
            }
        }
    }

    public void registerHandler(StoreHandler callback) {
        // The handler's results come back into this manager through the callback task.
        callback.setCallback(new ResultCallbackTask(this));
    }

    /**
     * Both submission methods hand the list straight to the event queue and are no-ops after
     * shutdown.
     */
    public void enqueueSubmissions(List<Submission> submissions) {
        if (shutdown) return;
        eventQueue.addSubmissions(submissions);
    }

    public void removeSubmissions(List<Submission> analytics) {
        if (shutdown) return;
        eventQueue.removeSubmissions(analytics);
    }

    /**
     * Looks a key up in the process state's variables first and then in its styles, returning null
     * when no state exists. When the key maps to a test id, the finally block reports the access
     * to observers even on the early returns, after the monitor is released.
     */
    public Variable getVariable(String key) {
        if (shutdown) return null;

        Long testId = null;
        try {
            synchronized (this) {
                final ProcessState metadata = getProcessState();
                if (metadata != null) {

                    Map<String, Long> mappings = metadata.getTestIdsByKey();
                    testId = mappings.get(key);

                    Variable var = (Variable) metadata.getVariables().get(key);
                    if (var != null) return var;

                    var = (Variable) metadata.getStyles().get(key);

                    // The debug message differs for override variables and ordinary style entries.
                    if (var != null) {
                        if (var instanceof OverrideVariable) {
                            SdkLog.debug(TAG,
                                    STRINGS[63] + StylesEvent.escape(key)
                                            + STRINGS[64]);
                        } else {
                            SdkLog.debug(TAG, STRINGS[66]
                                    + StylesEvent.escape(key) + STRINGS[65]);
                        }
                    }
                    return var;
                }
                return null;
            }
        } finally {
            if (testId != null) {
                notifyFlushed(testId);
            }
        }
    }

    /**
     * Tells every observer that the given test was accessed.
     */
    private void notifyFlushed(long testId) {
        for (Observer observer : observers) {
            observer.onTestAccessed(testId);
            if (Flags.singleIteration) break;
        }
    }

    private void notifyEvent(String id, EventSource source, Map<String, Object> attributes) {
        for (Observer observer : observers) {
            observer.onEvent(id, source, attributes);
            if (Flags.singleIteration) break;
        }
    }

    /**
     * Both listeners are read now and handed to a worker-thread task that calls dispatchRun.
     */
    private void notifyRun(final Long testId, final boolean isRun) {
        final Apptimize.OnExperimentRunListener experimentListener = experimentRunListener.get();
        final Apptimize.OnTestRunListener runListener = testRunListener.get();

        WorkerThread.execute(new ExperimentRunListenerTask(this, experimentListener, runListener,
                testId, isRun));
    }

    /**
     * Runs on a worker thread. Under the monitor it finds the variant and builds its info; for a
     * run it may forward analytics and submits two coordinator entries, one with false and one
     * with true. The trace and listener posts happen after the monitor is released.
     */
    private void dispatchRun(Apptimize.OnExperimentRunListener listener,
                             Apptimize.OnTestRunListener runListener, Long testId, boolean isRun) {
        Variant test = null;
        ApptimizeTestInfo testInfo = null;
        synchronized (this) {
            final ProcessState metadata = getProcessState();
            // No process state means there is nothing to report, and no listener is called.
            if (metadata == null) return;

            final MetaData value = metadata.getExperiment().getTargeting();
            if (value instanceof MetaDataV4) {
                test = ((MetaDataV4) value).findVariant(testId.longValue());
                testInfo = createTestInfo(test);

                if (isRun) {
                    if (optedOut) {
                        sendEnrollmentAnalytics(test);
                    }
                    Set runs = new HashSet<>();
                    runs.add(ExperimentCoordinator.createEntry(testInfo, Boolean.valueOf(false)));
                    runs.add(ExperimentCoordinator.createEntry(testInfo, Boolean.valueOf(true)));
                    coordinator.submit(runs);
                }

                if (Flags.singleIteration) {
                    test = null;
                    testInfo = null;
                }
            }
        }

        if (test != null) {
            Tracer.write(
                    STRINGS[59]
                            + isRun
                            + STRINGS[61]
                            + (listener != null ? STRINGS[60] : STRINGS[62])
                            + " "
                            + test.getTestId()
                            + ""
                            + test.getTestName()
                            + ""
                            + test.getVariantName());

            // The experiment listener gets the raw variant, while the test-run listener below gets
            // the built test info.
            if (listener != null) {
                AppEnvironment.postToMainThread(new NotifyExperimentRunTask(this, listener, test, isRun));
            }
        }

        if (testInfo != null && runListener != null) {
            AppEnvironment.postToMainThread(new NotifyTestRunTask(this, runListener, testInfo, isRun));
        }
    }

    /**
     * Enrolls the current user in the test mapped to a key, but only when the key is in the
     * process state's variables map and the test's variant can be found.
     */
    public synchronized void enrollByKey(String key) {
        if (shutdown) return;
        clearCaches();

        final ProcessState metadata = getProcessState();
        if (metadata == null) return;

        final Long testId = (Long) metadata.getTestIdsByKey().get(key);
        if (testId == null) return;

        final Variant test = findTest(testId);
        if (test == null) return;
        final Map<String, Variable> styles = metadata.getVariables();
        final boolean isStyle = styles.containsKey(key);

        if (isStyle) {
            // The enrollment store records the variant before the duplicate check, and its return
            // value decides whether the run is reported as a run to listeners.
            final boolean sendAnalytics = enrollmentStore.recordEnrollment(testId, test.getVariantId());
            // Only the first enrollment for a test in the current configuration continues past
            // here.
            boolean isNewEnrollment = enrolledIds.add(testId);
            if (!isNewEnrollment) return;

            if (Tracer.sink != null) {
                Tracer.write(STRINGS[73]
                        + testId
                        + ""
                        + test.getTestName()
                        + ""
                        + test.getVariantName());
            }

            metrics.markEnrolled(testId);

            // Order: metrics mark the test enrolled, the queue records it, listeners are told, and
            // the enrolled-test attributes are written before the refresher is poked.
            eventQueue.recordEnrollment(getTestRecord(testId));
            notifyRun(testId, sendAnalytics);

            // User/Device attribute set when user enrolls in a test
            ensureTestRecorded(testId);

            refresher.onDataChanged();
        }
    }

    /**
     * Prefers the sync manager's current experiment and falls back to the experiment in the
     * process state; returns null when neither is available or the targeting is not version 4
     * metadata.
     */
    private Variant findTest(long testId) {
        Experiment experiment = stateSyncManager.getCurrent();
        if (experiment == null) {
            experiment = getProcessState().getExperiment();
            if (experiment == null) return null;
        }

        MetaData value = experiment.getTargeting();
        if (!(value instanceof MetaDataV4)) return null;

        return ((MetaDataV4) value).findVariant(testId);
    }

    /**
     * When the variant cannot be found the record keeps the test id with -1 for revision and
     * variant, so test 42 becomes (42, -1, -1).
     */
    TestRecord getTestRecord(long testId) {
        final Variant test = findTest(testId);
        if (test == null) return new TestRecord(testId, -1L, -1L);
        return new TestRecord(test.getTestId(), test.getRevisionOf(),
                test.getVariantId());
    }

    /**
     * Stores the variant id under two enrolled-test attribute names, one built from the test id
     * and one from the test key, each combined with the revision; variant id -1 is skipped.
     */
    private void ensureTestRecorded(long testId) {
        final Variant test = findTest(testId);
        if (test == null) return;

        int variantId = test.getVariantId();
        if (variantId != -1) {
            final String idAttrName = "" + testId
                    + "" + test.getRevisionOf();
            final String keyAttrName = "" + test.getTestKey()
                    + "" + test.getRevisionOf();

            // Both names are written when either one is missing, so a partial earlier write is
            // completed.
            if (attributeStore.getAttribute(EventType.ENROLLED_TESTS, idAttrName) == null ||
                    attributeStore.getAttribute(EventType.ENROLLED_TESTS, keyAttrName) == null) {
                SdkLog.verboseRelease(TAG,
                        STRINGS[71]
                                + idAttrName + STRINGS[72] + keyAttrName + STRINGS[70] +
                                String.valueOf(variantId));

                // setAttribute goes through updateAttributes, which does not start a refresh for
                // the ENROLLED_TESTS scope.
                setAttribute(EventType.ENROLLED_TESTS, idAttrName,
                        new Integer(variantId));
                setAttribute(EventType.ENROLLED_TESTS, keyAttrName,
                        new Integer(variantId));

            } else {
                SdkLog.verboseRelease(TAG, STRINGS[69]);
            }

        }
    }

    /**
     * Logs the call and, unless shutting down, adds the id to the per-configuration enrolled set.
     * A repeat id only logs, including whether the sync manager still lists it, and returns
     * without telling observers.
     */
    public void unenrollTestId(long testId) {
        if (shutdown) {
            EventLogger.logMessageTraced(STRINGS[34] + testId);
            return;
        }

        EventLogger.logMessageTraced(STRINGS[33] + testId);
        synchronized (this) {
            final boolean notEnrolled = enrolledIds.add(testId);
            if (!notEnrolled) {
                EventLogger.logEvent(STRINGS[35], testId);

                Set<Long> enrolledIds = getEnrolledIds();
                if (enrolledIds.contains(testId)) {
                    EventLogger.logEvent(STRINGS[36], testId);
                }
                return;
            }
        }

        // For a new id the metrics mark it enrolled; if the sync manager lists the test, the queue
        // records it, listeners are told and the attributes are written. The finally block reports
        // the access to observers even if a step throws.
        try {
            synchronized (this) {
                metrics.markEnrolled(testId);

                Set<Long> enrolledIds = getEnrolledIds();
                if (enrolledIds.contains(testId)) {

                    EventLogger.logEvent(STRINGS[32], testId);

                    eventQueue.recordEnrollment(getTestRecord(testId));

                    final Variant test = findTest(testId);
                    boolean sendEnrollmentAnalytics = false;
                    if (test != null) {
                        sendEnrollmentAnalytics = enrollmentStore.recordEnrollment(testId, test.getVariantId());
                    }
                    notifyRun(testId, sendEnrollmentAnalytics);

                    // User/Device attribute set when user enrolls in a test
                    ensureTestRecorded(testId);
                }
                refresher.onDataChanged();
            }
        } finally {
            notifyFlushed(testId);
        }
    }

    /**
     * Adds the value to the metric sum, queues a custom event carrying the value as a property,
     * tells observers and pokes the refresher, all under the monitor.
     */
    public void recordValue(String key, double value) {
        if (shutdown) return;
        synchronized (this) {
            metrics.recordSum(key, value);

            Map<String, Object> properties = new HashMap<>();
            properties.put(STRINGS[68], value);
            eventQueue.record(key, EventSource.CUSTOM, properties);

            notifyEvent(key, EventSource.CUSTOM, properties);
            refresher.onDataChanged();
        }
    }

    /**
     * Same as recordValue with a fixed increment of 1.0 and no properties.
     */
    public void incrementCounter(String key) {
        if (shutdown) return;
        synchronized (this) {
            metrics.recordSum(key, 1.0);

            final Map<String, Object> properties = new HashMap<>();
            eventQueue.record(key, EventSource.CUSTOM, properties);

            notifyEvent(key, EventSource.CUSTOM, properties);
            refresher.onDataChanged();
        }
    }

    /**
     * Tracks a named event from a source. The trace runs before the null check, so a null name is
     * traced and then rejected with an exception.
     */
    public void trackEvent(String name, EventSource source, Map<String, Object> attributes) {
        if (shutdown) return;

        if (Tracer.sink != null) {
            Tracer.write(
                    STRINGS[23] + source + STRINGS[25] + (name == null ? STRINGS[24] : name) + "");
        }

        if (name == null) {
            throw new NullPointerException(STRINGS[26]);
        }

        // Before any configuration the queue is told the enabled types are unknown and the event
        // still goes through; afterwards, events from a disabled source are dropped before
        // observers see them.
        if (eventTypes == null) {
            eventQueue.onEventTypesMissing();
        } else if (!eventTypes.contains(source)) {
            return;
        }

        notifyEvent(name, source, attributes);

        synchronized (this) {
            // INTERNAL and METRIC events are queued but not added to the metric sums; other
            // sources are summed under their prefix plus the built name.
            if (source != EventSource.INTERNAL && source != EventSource.METRIC) {
                metrics.recordSum(
                        source.getV3Prefix() + buildEventName(name, source, attributes),
                        1.0);
            }

            eventQueue.record(name, source, attributes);
            refresher.onDataChanged();
        }
    }

    /**
     * Builds the metric name for ENROLLMENT and DEVICE events from up to three attribute values,
     * joining each to earlier parts with a separator only when something precedes it; the middle
     * part comes from one of two mutually exclusive checks. Other sources keep the given name, and
     * the result may be empty when no attribute matches.
     */
    private static String buildEventName(String name, EventSource source, Map<String, Object> attributes) {
        if (source == EventSource.ENROLLMENT || source == EventSource.DEVICE) {
            String eventName = "";

            if (attributes.containsKey(STRINGS[51])) {
                eventName += attributes.get(STRINGS[40]);
            }

            if (STRINGS[47].equals(attributes.get(STRINGS[43]))) {
                if (attributes.containsKey(STRINGS[48])) {
                    if (eventName.length() > 0) {
                        eventName += STRINGS[50];
                    }
                    eventName += attributes.get(STRINGS[44]);
                }
            } else if (STRINGS[52].equals(attributes.get(STRINGS[41]))
                    && attributes.containsKey(STRINGS[46])) {
                if (eventName.length() > 0) {
                    eventName += STRINGS[39];
                }
                eventName += attributes.get(STRINGS[49]);
            }

            if (attributes.containsKey(STRINGS[42])) {
                if (eventName.length() > 0) {
                    eventName += STRINGS[38] + attributes.get(STRINGS[45]) + "";
                } else {
                    eventName += attributes.get(STRINGS[53]);
                }
            }
            return eventName;
        }
        return name;
    }

    /**
     * Queues the attributes and pokes the refresher without taking the monitor or telling
     * observers.
     */
    public void trackAttributes(String name, Map<String, Object> attributes) {
        if (shutdown) return;

        eventQueue.recordAttributes(name, attributes);
        refresher.onDataChanged();
    }

    /**
     * Observers are told before the monitor is taken, and the same empty properties map is then
     * queued.
     */
    public void trackCustomEvent(String key) {
        if (shutdown) return;

        Map<String, Object> properties = new HashMap<>();
        notifyEvent(key, EventSource.CUSTOM, properties);
        synchronized (this) {

            metrics.recordSum(key, 1.0);
            eventQueue.record(key, EventSource.CUSTOM, properties);
            refresher.onDataChanged();
        }
    }

    /**
     * Same flow as recordValue, with the value stored under a different property key.
     */
    public void recordSum(String key, double value) {
        if (shutdown) return;
        synchronized (this) {
            metrics.recordSum(key, value);

            Map<String, Object> properties = new HashMap<>();
            properties.put(STRINGS[22], value);
            eventQueue.record(key, EventSource.CUSTOM, properties);

            notifyEvent(key, EventSource.CUSTOM, properties);
            refresher.onDataChanged();
        }
    }

    /**
     * Sends queued analytics and metrics to the targets of the current experiment. All inputs are
     * captured under the monitor, and the network call runs after it is released so other calls
     * are not blocked during I/O.
     */
    public void sendPendingRequests() {
        if (shutdown) return;

        final Experiment experiment;
        final ExperimentResults snapshot;
        final Map<String, Object> userFilters;
        final Map<String, Object> deviceFilters;
        final long seconds;
        final List<JSONObject> analytics;
        List targets;

        synchronized (this) {
            experiment = stateSyncManager.getCurrent();
            if (experiment == null) {
                SdkLog.info(TAG, STRINGS[9]);
                return;
            }

            snapshot = metrics.getSnapshot();
            userFilters = attributeStore.getAllAttributes();
            deviceFilters = attributeStore.getCustomAttributes();
            seconds = metrics.getLastSentTime();
            analytics = eventQueue.getPendingEvents();
            // Properties from disabled event sources are removed from the captured events before
            // sending.
            filterKeys(analytics);
            targets = experiment.getTargeting().getTargets();

            if (targets == null || targets.size() == 0) {
                SdkLog.info(TAG, STRINGS[10]);
                return;
            }
        }
        HttpURLConnection conn = refresher.send(targets, experiment,
                snapshot,
                userFilters,
                deviceFilters,
                seconds,
                analytics,
                getProcessState());
        // Metrics and events are marked sent only when a connection came back; otherwise they stay
        // pending for a later send.
        if (conn != null) {
            metrics.recordSent(snapshot);
            eventQueue.markSent(analytics, conn);
        }
    }

    /**
     * Edits the event JSON in place: each property whose key maps to a known source that is
     * currently disabled is removed. With no enabled-type set yet nothing is removed, and keys
     * must be non-empty for the one-character prefix.
     */
    protected void filterKeys(List<JSONObject> packet) {
        for (JSONObject entry : packet) {
            final JSONObject properties = entry.optJSONObject(STRINGS[37]);
            if (properties != null) {
                Iterator it = properties.keys();
                while (it.hasNext()) {
                    // The first character of a property key identifies its event source
                    final String key = ((String) it.next()).substring(0, 1);
                    // For example a property key "ux" is looked up by its prefix "u".
                    EventSource source = Flags.eventSources.get(key);
                    if (source != null && eventTypes != null && !eventTypes.contains(source)) {
                        it.remove();
                    }

                    if (Flags.singleIteration) break;
                }
            }

            if (Flags.singleIteration) break;
        }
    }

    /**
     * The flag is set first so other entry points become no-ops, then the queue, metrics and
     * refresher are stopped; nothing shown here resets it.
     */
    public synchronized void shutdown() {
        shutdown = true;
        eventQueue.stop();
        metrics.shutdown();
        refresher.stop();
    }

    /**
     * Returns a new empty list after shutdown or before any process state exists.
     */
    public synchronized List<Condition> getExperiments() {
        if (shutdown) return new ArrayList<>();

        final ProcessState metadata = stateSyncManager.getState();
        if (metadata == null) return new ArrayList<>();

        return metadata.getConditions();
    }

    public Experiment getCurrentState() {
        return stateSyncManager.getCurrent();
    }

    public synchronized void setUserAttributes(Map<String, Object> attributes) {
        updateAttributes(EventType.USER, attributes);
    }

    public synchronized Object getAttribute(EventType scope, String key) {
        return attributeStore.getAttribute(scope, key);
    }

    public synchronized void setAttribute(EventType scope, String key, Object value) {
        updateAttributes(scope, new SingleEntryMap(this, key, value));
    }

    /**
     * A refresh is requested only when the store reports a change, and never for the
     * ENROLLED_TESTS scope, which enrollment code writes on its own.
     */
    public synchronized void updateAttributes(EventType scope, Map<String, Object> attributes) {
        if (shutdown) return;

        final boolean change = attributeStore.setAttributes(scope, attributes);
        if (!change || scope == EventType.ENROLLED_TESTS) return;

        notifyKeyChanged(STRINGS[1]);
    }

    public synchronized void updateAttribute(EventType type) {
        markAttributesChanged(Arrays.asList(type));
    }

    /**
     * Clears each listed scope, then requests a refresh. The parameter hides the field of the same
     * name, which is left untouched here.
     */
    public synchronized void markAttributesChanged(List<EventType> eventTypes) {
        if (shutdown) return;

        for (EventType type : eventTypes) {
            attributeStore.clearAttributes(type);
            if (Flags.singleIteration) break;
        }

        notifyKeyChanged(STRINGS[67]);
    }

    /**
     * Refreshes only when the current experiment carries version 4 metadata; the completion task
     * is given the key.
     */
    private synchronized void notifyKeyChanged(String key) {
        Experiment metadata = stateSyncManager.getCurrent();
        if (metadata == null || !(metadata.getTargeting() instanceof MetaDataV4)) return;

        requestRefresh(new LoadEntriesTask(this, key));
    }

    /**
     * Picks the active sinks whose name matches one of the registered provider names; a matching
     * sink is added once and the search moves on to the next sink.
     */
    private List<EventSink> filterRegisteredByKeys(List<String> registered) {
        final List<EventSink> targets = new ArrayList<>();
        for (EventSink analytics : sinks) {
            if (!analytics.isActive()) continue;
            for (String key : registered) {
                if (key.contentEquals(analytics.getName())) {
                    targets.add(analytics);
                    if (!Flags.singleIteration) break;
                }
                if (Flags.singleIteration) break;
            }
            if (Flags.singleIteration) break;
        }
        return targets;
    }

    /**
     * Sends an enrollment event to the active analytics sinks the source lists. Nothing is sent
     * when no sink matches or the test or variant name is empty.
     */
    public synchronized void sendEnrollmentAnalytics(Variant test) {
        List<EventSink> targets = filterRegisteredByKeys(sourceProvider.getSource().getAnalyticsProviders());
        if (targets.isEmpty()) return;

        String testName = test.getTestName();
        String variantName = test.getVariantName();
        if (TextUtils.isEmpty(testName) || TextUtils.isEmpty(variantName)) return;

        String eventName = STRINGS[3];
        Map<String, String> eventParams = new HashMap<>();

        eventParams.put(STRINGS[7],
                test.getTestName());
        eventParams.put(STRINGS[6],
                test.getVariantName());
        eventParams.put(STRINGS[8],
                testName + "" + variantName);

        // Tag list covers every cached test the user has participated in, as test name joined with
        // enrolled variant name.
        Map<String, ApptimizeTestInfo> testInfos = getTestInfos();
        List<String> allTests = new ArrayList<>();
        for (String testKey : testInfos.keySet()) {
            ApptimizeTestInfo info = testInfos.get(testKey);
            if (info.userHasParticipated()) {
                allTests.add(info.getTestName() + ""
                        + info.getEnrolledVariantName());
            }
            if (Flags.singleIteration) break;
        }

        String[] testTags = allTests.toArray(new String[allTests.size()]);

        for (EventSink analytics : targets) {
            analytics.setValue(STRINGS[5], eventParams);
            analytics.setValue(STRINGS[4], testTags);
            if (Flags.singleIteration) break;
        }
    }

    /**
     * Assembles public test info for a variant. Start and participation dates are null when
     * unknown, and the recorded variant id is read from the same id-based attribute name that
     * ensureTestRecorded writes, defaulting to 0 when absent.
     */
    private ApptimizeTestInfo createTestInfo(Variant test) {
        Long testId = test.getTestId();

        Date startDate = null;
        if (test.getStartTime() != null) {
            startDate = AppEnvironment.toDate(test.getStartTime());
        }

        Map<?, ?> enrollments = enrollmentStore.getEnrollmentTimes();
        Date participatedDate = null;
        if (enrollments.containsKey(testId)) {
            participatedDate = AppEnvironment.toDate(
                    (Long) enrollments.get(testId));
        }

        final String attrName = "" + testId
                + "" + test.getRevisionOf();
        Integer recordedId = (Integer) attributeStore
                .getAttribute(EventType.ENROLLED_TESTS, attrName);
        if (recordedId == null) {
            recordedId = 0;
        }

        return new ApptimizeTestInfo(test.getTestName(),
                test.getTestKey(),
                test.getEndTime(),
                test.getVariantName(),
                testId,
                startDate,
                participatedDate,
                enrollmentStore.hasParticipated(testId.longValue()),
                test.getRevisionOf(),
                test.getVariantId(),
                recordedId,
                getCustomerId(),
                getApiKey());
    }

    /**
     * Returns the cached map when present. Otherwise builds info for each test the sync manager
     * lists as enrolled, keyed by test name and skipping ids without a variant; the early empty
     * results are not cached.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        Map<String, ApptimizeTestInfo> cached = cachedTests.get();
        if (cached != null) {
            SdkLog.verbose(TAG, STRINGS[30]);
            return cached;
        }

        Map<String, ApptimizeTestInfo> testInfoMap = new HashMap<>();

        final Experiment process = stateSyncManager.getCurrent();
        if (process == null) return Collections.unmodifiableMap(testInfoMap);

        final MetaData value = process.getTargeting();
        if (!(value instanceof MetaDataV4)) {
            return Collections.unmodifiableMap(testInfoMap);
        }

        MetaDataV4 experiment = (MetaDataV4) value;
        Set<Long> enrolledTests = getEnrolledIds();

        for (Long testId : enrolledTests) {
            Variant test = experiment.findVariant(testId.longValue());
            if (test == null) {
                SdkLog.warning(TAG, STRINGS[27] +
                        testId +
                        STRINGS[28]);
                continue;
            }

            ApptimizeTestInfo testInfo = createTestInfo(test);
            testInfoMap.put(test.getTestName(), testInfo);
            if (Flags.singleIteration) break;
        }

        SdkLog.verbose(TAG, STRINGS[29]);
        // The built map is merged into the cache reference, and the merge's result is what callers
        // receive.
        testInfoMap = JsonMaps.merge(cachedTests, Collections.unmodifiableMap(testInfoMap));

        return testInfoMap;
    }

    /**
     * Lists instant updates and winners that currently apply, keyed by name, with a cache like
     * getTestInfos. An update is included as soon as one of its events is active: a Variable among
     * the style values, or an Attribute whose condition is among the current conditions.
     */
    public synchronized Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfos() {
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> cached = cachedInstantUpdates.get();
        if (cached != null) {
            SdkLog.verbose(TAG, STRINGS[20]);
            return cached;
        }

        Map<String, ApptimizeInstantUpdateOrWinnerInfo> updateMap = new HashMap<>();

        final Experiment experiment = stateSyncManager.getCurrent();
        if (experiment == null) return Collections.unmodifiableMap(updateMap);

        final ProcessState metadata = stateSyncManager.getState();
        if (metadata == null) return Collections.unmodifiableMap(updateMap);

        final MetaData sample = experiment.getTargeting();
        if (!(sample instanceof MetaDataV4)) return Collections.unmodifiableMap(updateMap);

        final MetaDataV4 base = (MetaDataV4) sample;
        final Collection<Variable> values = metadata.getStyles().values();
        final List<Condition> conditions = metadata.getConditions();

        for (InstantUpdate update : base.getInstantUpdates()) {
            final List<StylesEvent> appearanceEvents = update.getEvents();
            if (appearanceEvents == null && !Flags.singleIteration) continue;

            for (StylesEvent styleEvent : appearanceEvents) {
                boolean active = false;
                if (styleEvent instanceof Variable && values.contains(styleEvent)) {
                    active = true;
                } else if (styleEvent instanceof Attribute) {
                    active = conditions.contains(((Attribute) styleEvent).getCondition());
                }

                if (active) {

                    // Winner fields are filled only for winners and instant-update fields only for
                    // instant updates; the rest are null.
                    ApptimizeInstantUpdateOrWinnerInfo info = new ApptimizeInstantUpdateOrWinnerInfo(
                            update.isWinner().booleanValue() ? ResultType.WINNER
                                    : ResultType.INSTANT,
                            update.isWinner().booleanValue() ? update.getWinnerId() : null,
                            update.isWinner().booleanValue() ? update.getName() : null,
                            update.isInstantUpdate().booleanValue() ? update.getInstantUpdateId() : null,
                            update.isInstantUpdate().booleanValue() ? update.getName() : null,
                            update.getStartTime(),
                            update.getEndTime(),
                            getCustomerId(),
                            getApiKey());

                    updateMap.put(update.getName(), info);
                    break;
                }
                if (Flags.singleIteration) break;
            }

            if (Flags.singleIteration) break;
        }

        SdkLog.verbose(TAG, STRINGS[21]);
        updateMap = JsonMaps.merge(cachedInstantUpdates, Collections.unmodifiableMap(updateMap));

        return updateMap;
    }

    /**
     * Describes every variant in the current metadata, enrolled or not, keyed by test id; it is
     * rebuilt on each call and not cached.
     */
    public synchronized Map<Long, Map<String, Object>> getEnrollmentData() {
        Map<Long, Map<String, Object>> enrollmentData = new HashMap<>();

        final Experiment process = stateSyncManager.getCurrent();
        if (process == null) return Collections.unmodifiableMap(enrollmentData);

        final MetaData sample = process.getTargeting();
        if (!(sample instanceof MetaDataV4)) {
            return Collections.unmodifiableMap(enrollmentData);
        }

        MetaDataV4 experiment = (MetaDataV4) sample;

        for (Variant test : experiment.collectVariants()) {
            Map<String, Object> data = new HashMap<>();
            data.put(STRINGS[18], test.getTestId());
            data.put(STRINGS[17], test.getVariantName());
            data.put(STRINGS[19], test.getTestKey());
            data.put(STRINGS[16], test.getTestName());
            enrollmentData.put(test.getTestId(), Collections.unmodifiableMap(data));
            if (Flags.singleIteration) break;
        }

        return Collections.unmodifiableMap(enrollmentData);
    }

    /**
     * Acts only when the id really changes. Tests from the old user's state are reported as
     * unenrolled, caches cleared, the new id pushed to the queue and sync manager, user-scoped
     * attributes cleared, which requests a refresh, and the new state reported as entirely
     * changed.
     */
    public synchronized void setCustomerId(String userId) {
        if (!JsonMaps.isSame(customerId, userId)) {
            ProcessState currentState = stateSyncManager.getState();
            unenrollForUserChange(currentState);

            clearCaches();

            customerId = userId;
            eventQueue.setCustomerId(userId);
            stateSyncManager.setUserId(userId);

            markAttributesChanged(Arrays.asList(EventType.USER, EventType.USER_DERIVED,
                    EventType.USER_PROPERTIES, EventType.USER_SESSION, EventType.USER_HISTORY));

            ProcessState nextState = stateSyncManager.getState();
            diffSnapshots(null, nextState);
        }
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener.set(listener);
    }

    public void setTestRunListener(Apptimize.OnTestRunListener listener) {
        testRunListener.set(listener);
    }

    public void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        enrollmentListener.set(listener);
    }

    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener experimentsProcessedListener) {
        processedListeners.add(experimentsProcessedListener);
    }

    public void removeProcessedListener
            (Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
    }

    public void addMetadataListener
            (Apptimize.MetadataStateChangedListener listener) {
        metadataListeners.add(listener);
    }

    public void removeMetadataListener
            (Apptimize.MetadataStateChangedListener listener) {
        metadataListeners.remove(listener);
    }

    /**
     * Enrolled ids as the sync manager knows them, separate from the per-configuration enrolledIds
     * set.
     */
    final synchronized Set<Long> getEnrolledIds() {
        return stateSyncManager.getIds();
    }

    public synchronized SettingsStore getSettings() {
        return settings;
    }

    /**
     * Not synchronized; reads straight through to the sync manager.
     */
    public ProcessState getProcessState() {
        return stateSyncManager.getState();
    }

    /**
     * Returns the store's custom attributes wrapped read-only.
     */
    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(attributeStore.getCustomAttributes());
    }

    public synchronized Map<String, Object> getDeviceAttributes() {
        return attributeStore.getDeviceAttributes();
    }

    public synchronized Map<String, Object> getAttributesFor(EntryFilter filter) {
        return attributeStore.getAttributesFor(filter);
    }

    public synchronized Map<String, Object> getAttributesOf(EventType scope) {
        return attributeStore.getAttributes(scope);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(flagStore.getFlags());
    }

    public synchronized Map<String, Set<String>> getTags() {
        return Collections.unmodifiableMap(providers.getTags());
    }

    /**
     * Static helper for callers that hold an attribute store but no manager.
     */
    public static Map<String, Object> getAttributesFromStore(AttributeStore store, EventType scope) {
        return store.getAttributes(scope);
    }

    /**
     * Dropping both caches makes the next info query rebuild from current state.
     */
    private void clearCaches() {
        SdkLog.verbose(TAG, STRINGS[0]);
        cachedTests.set(null);
        cachedInstantUpdates.set(null);
    }

    // Entry points used by the task classes of this package.
    static void dispatchRun(ExperimentManager manager, Apptimize.OnExperimentRunListener listener,
                            Apptimize.OnTestRunListener runListener, Long testId, boolean isRun) {
        manager.dispatchRun(listener, runListener, testId, isRun);
    }

    static void notifyProcessedListeners(ExperimentManager manager,
                                         List<Apptimize.OnExperimentsProcessedListener> listeners) {
        manager.notifyProcessedListeners(listeners);
    }
}
