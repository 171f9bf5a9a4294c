package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's entry class.
 */
public class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    static int u = 0;
    static int flowState = 0;
    static int breakFlag = 0;

    /** Values given before the engine ran, until {@link PendingFlushTask} hands them over. */
    static final Map<String, Object> pendingAttributes = new HashMap<String, Object>();
    /** Values kept while there is no engine. */
    static final Map<String, Object> userAttributes = new HashMap<String, Object>();

    static ApptimizeStateStore stateStore;
    static ExperimentManager experimentManager;
    static Environment environment;

    private static SdkCore sdkCore;
    private static HostApp host;
    static SessionTracker tracker;
    static ViewTracker viewTracker;
    static ClientMessenger messenger;
    private static boolean killed;

    private static ApptimizeOptions options;
    // Listeners given before setup, handed to the engine when it starts.
    private static OnExperimentRunListener runListener;
    private static OnTestRunListener testRunListener;
    private static OnTestEnrollmentChangedListener enrollmentListener;
    private static final List<OnExperimentsProcessedListener> processedListeners =
            new CopyOnWriteArrayList<OnExperimentsProcessedListener>();
    private static final List<MetadataStateChangedListener> metadataListeners =
            new CopyOnWriteArrayList<MetadataStateChangedListener>();

    /**
     * Starts the SDK in this app. Call it once, from {@code Application.onCreate} or an activity.
     */
    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        if (options == null) {
            options = new ApptimizeOptions();
        }
        SdkLog.setMinLevel(options.getLogLevel());
        SdkLog.setMonitor(options.getLogMonitor(), options.getLogMonitor() != null);

        synchronized (Apptimize.class) {
            if (environment != null || killed || (stateStore != null && stateStore.isDisabled())) {
                return;
            }
            final Application app = (Application) context.getApplicationContext();

            ExecutorHolder.create();
            final ErrorReporter errorReporter = new ErrorReporter();
            final SdkCore sdk = new SdkCore(errorReporter);
            final Environment environment = new Environment(sdk, errorReporter);
            AppIdentifier.init(app, environment);

            final ApptimizeStateStore stateStore = new ApptimizeStateStore(app, environment, true,
                    AppEnvironment.isDebuggable(app, environment));
            Apptimize.stateStore = stateStore;
            stateStore.reportAndClear(environment);
            if (stateStore.isDisabled()) {
                return;
            }
            sdkCore = sdk;
            Apptimize.environment = environment;
            sdk.start(app);
            Apptimize.options = options;
            SamplingManager.updateState(app, appKey, new RolloutPolicy(false, false));
            // The native hook engine, whose init reads the sampling state; while it is unavailable the init fails into its catch
            new NativeBridge().start(app.getApplicationInfo().targetSdkVersion);

            environment.sessionWindow = new SessionWindow(environment);
            final Store store = DatabaseHelper.getInstance(app, StoreType.DEFAULT, ExecutorHolder.executor);
            final Store alternate = DatabaseHelper.getInstance(app, StoreType.ALTERNATE, ExecutorHolder.executor);
            final StateStore envelope = new StateStore(store, environment, true);
            // Metadata: created before the engine, whose listeners read its run modes.
            final ConfigManager configManager = new ConfigManager(environment, envelope, new ApiClient(),
                    options.getMetadataUrl());
            final ActivityTracker viewScheduler = new ActivityTracker();
            final ImageLoader imageLoader = new ImageLoader(app, viewScheduler, ExecutorHolder.executor,
                    new NetworkClient(app), environment);
            experimentManager = new ExperimentManager(envelope,
                    new EventQueue(environment, alternate), new MetricsCollector(environment),
                    new AttributeStore(store, environment), new FlagStore(),
                    new ProviderHub(ExecutorHolder.backgroundExecutor, environment.getClock()),
                    new EnrollmentStore(app, environment), runListener, testRunListener, enrollmentListener,
                    processedListeners, metadataListeners, new SettingsStore(app),
                    AppEnvironment.getSdkVersionString(), appKey, null, new HashMap<String, Object>(userAttributes),
                    new HashMap<String, Object>(), store, alternate, imageLoader, new Refresher(environment), app,
                    environment, new SourceProvider(), AppEnvironment.isDebuggable(app, environment),
                    false, false, false);
            // Metadata: load the cached envelope, then fetch from the address in the options.
            configManager.engine = experimentManager;
            EventBus.post(ConfigManager.TAG, new ConfigRefreshTask(configManager, environment));
            configManager.fetchConfig();

            // The live dashboard, when the options give its address
            if (options.getDashboardUrl() != null) {
                Defaults.setEndpoint(options.getDashboardUrl());
                messenger = new ClientMessenger(appKey, appKey, AppEnvironment.loadCachedValue(app, environment),
                        UUID.randomUUID().toString(), new WebSocketRequestFactory(), experimentManager, configManager, environment,
                        false, true, false);
            }

            final AtomicReference<HostApp> hostReference = new AtomicReference<HostApp>();
            new HostAppCreateTask(app, context, hostReference).run();
            host = hostReference.get();
            host.callbacks.fragmentHooks = new LifecycleDispatcher(host.classLoader);
            viewTracker = new ViewTracker(host.classLoader, host.callbacks, messenger, environment, experimentManager, viewScheduler,
                    imageLoader, false);
            EventLogger.start(environment, app, experimentManager, viewTracker);
            tracker = new SessionTracker(host.callbacks, environment, stateStore);
            tracker.onResult(environment.getCurrentSession());
            tracker.onResult(new ConfigSessionListener(configManager));
            new EventRouter(experimentManager).install();
            if (messenger != null) {
                messenger.attach(tracker);
            }

            final Activity running = AppEnvironment.findActivity(context);
            if (running != null) {
                new ActivityLifecycleTask(host, host.callbacks, running).run();
                tracker.onActivityStarted(running);
            }
        }
        new PendingFlushTask(new FlushScheduler()).run();
    }

    /** The cross-process core of the running SDK, or null before setup. */
    public static SdkCore getInstance() {
        return sdkCore;
    }

    /** Sets the receiver of the SDK's log lines; null removes it. */
    public static void setLogMonitor(LogMonitor monitor) {
        SdkLog.setMonitor(monitor, monitor != null);
    }

    /** The kill switch: turns the SDK off in this process and stops its running parts. */
    public static void disable() {
        synchronized (Apptimize.class) {
            killed = true;
            if (stateStore != null) {
                stateStore.setDisabled(true);
            }
        }
        onDisabled();
    }

    /** Stops the running parts once the SDK has been found disabled. */
    static void onDisabled() {
        final ExperimentManager engine;
        final SdkCore sdk;
        final Environment environment;
        synchronized (Apptimize.class) {
            engine = experimentManager;
            sdk = sdkCore;
            environment = Apptimize.environment;
        }
        if (engine != null) {
            engine.shutdown();
        }
        if (sdk != null) {
            sdk.shutdown();
        }
        if (environment != null) {
            environment.shutdown();
        }
    }

    /** Ends the SDK in this process: the engine, the core, the timers and the threads. */
    public static void shutdown() {
        onDisabled();
        synchronized (Apptimize.class) {
            if (host != null) {
                host.callbacks.unregister();
            }
            ExecutorHolder.shutdown();
            experimentManager = null;
            stateStore = null;
            environment = null;
            sdkCore = null;
            host = null;
            tracker = null;
            viewTracker = null;
            if (messenger != null) {
                messenger.stop();
                messenger = null;
            }
            killed = false;
        }
    }

    /** Records that the event happened once. */
    public static void track(String eventName) {
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.trackCustomEvent(eventName);
        }
    }

    /** Records the event with a value. */
    public static void track(String eventName, double value) {
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.recordValue(eventName, value);
        }
    }

    /**
     * Runs the code block of the variant of the test the user is enrolled in (else the baseline) and rethrows
     * what the code block threw.
     */
    public static void runTest(String testName, ApptimizeTest test) {
        final RuntimeException thrown = new ExceptionCapture(test, testName, options).compute();
        if (thrown != null) {
            throw thrown;
        }
    }

    /** The value of an int dynamic variable, or the default while no test sets it. */
    public static int getIntVariable(String name, int defaultValue) {
        return new IntVariableLoader(defaultValue, name, options).compute();
    }

    /** The value of a string dynamic variable, or the default while no test sets it. */
    public static String getStringVariable(String name, String defaultValue) {
        return new StringVariableLoader(defaultValue, name, options).compute();
    }

    /** Whether the feature flag is on for this user. */
    public static boolean isFeatureFlagOn(String name) {
        final ExperimentManager engine = experimentManager;
        return engine != null && Boolean.TRUE.equals(engine.getFeatureFlags().get(name));
    }

    /** The tests the user is enrolled in, by test name. */
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        final ExperimentManager engine = experimentManager;
        return engine != null ? engine.getTestInfos() : null;
    }

    /** The winners and instant updates that apply to the user, by name. */
    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateAndWinnerInfo() {
        return new WinnerInfoLoader(options).compute();
    }

    /** The variants of the metadata's tests, by variant id. */
    public static Map<Long, Map<String, Object>> getVariants() {
        return new VariationsLoader(options).compute();
    }

    /** The state of the experiment metadata. */
    public static EnumSet<ApptimizeMetadataStateFlags> getMetadataState() {
        return new MetadataFlagsReader().compute();
    }

    /** Forces the user into the variant (for QA), until the forced variants are cleared. */
    public static void forceVariant(long variantId) {
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.addOverride(variantId);
        }
    }

    /** Ends every forced variant. */
    public static void clearAllForcedVariants() {
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.clearOverrides();
        }
    }

    /** Sets a user attribute that targeting reads; a null value removes it. */
    public static void setUserAttribute(String name, Object value) {
        synchronized (pendingAttributes) {
            pendingAttributes.put(name, value);
        }
        new PendingFlushTask(new FlushScheduler()).run();
    }

    public static void removeUserAttribute(String name) {
        setUserAttribute(name, null);
    }

    public static Object getUserAttribute(String name) {
        return new SyncAttributeReader(name).compute();
    }

    /** Sets the app's own id of this user; the user's tests and user attributes start anew. */
    public static void setCustomerUserId(String customerUserId) {
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.setCustomerId(customerUserId);
        }
    }

    public static void clearCustomerUserId() {
        setCustomerUserId(null);
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        runListener = listener;
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.setExperimentRunListener(listener);
        }
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        testRunListener = listener;
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.setTestRunListener(listener);
        }
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.setEnrollmentListener(listener);
        }
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        processedListeners.add(listener);
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.addProcessedListener(listener);
        }
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.removeProcessedListener(listener);
        }
    }

    public static void addMetadataStateChangedListener(MetadataStateChangedListener listener) {
        metadataListeners.add(listener);
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.addMetadataListener(listener);
        }
    }

    public static void removeMetadataStateChangedListener(MetadataStateChangedListener listener) {
        metadataListeners.remove(listener);
        final ExperimentManager engine = experimentManager;
        if (engine != null) {
            engine.removeMetadataListener(listener);
        }
    }

    static Object currentUserAttribute(String key) {
        final ExperimentManager engine = experimentManager;
        return engine != null ? engine.getAttribute(EventType.USER, key) : userAttributes.get(key);
    }

    static void recordMessage(String message) {
        LogRecorder.record(ApptimizeOptions.LogLevel.WARNING.getTag(), TAG, message, null);
    }

    public enum ApptimizeMetadataStateFlags {
        AVAILABLE, REFRESHING, UP_TO_DATE
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED, STATE_CHANGED
    }

    public interface LogMonitor {
        void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable e);
    }

    public interface MetadataStateChangedListener {
        void onMetadataStateChanged(EnumSet<ApptimizeMetadataStateFlags> flags);

        void onApptimizeForegrounded(boolean willRefreshMetadata);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean isFirstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }
}
