/*
 * Keeps two experiment stores, a default one and a cached one built from compile-time data, with
 * an atomic reference marking which is active, plus an atomically held ProcessState snapshot of
 * the applied targeting. Incoming targeting goes through recordEventIfChanged or syncAndApply,
 * which wrap task objects in preprocessing completions; those tasks call back through the static
 * forwarders into applyIfNewer and processEvents. processEvents evaluates rules against a settings
 * snapshot and builds value maps, key and id sets and conditions, then publishes them through
 * storeState. Each published snapshot is announced on a worker thread and mirrored to other
 * processes through the registered invoker with a checksum of ids and keys, while restoreState
 * rebuilds snapshots received from them. tryFlushPending, finishSending and sendStateUpdate move
 * the active reference between the cached and default stores.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

import org.json.JSONException;

/**
 * Holds the default, cached and active experiment state and applies server updates to it.
 */
public class StateSyncManager implements EventTarget
{

    /**
     * Loaded in syncAndApply and turned into a ProcessState by StateFactory when the targeting is
     * not V4.
     */
    private final Store backupStore;
    private final Mapper mapper;
    /**
     * Receives recordEvent calls from finishSending and sendStateUpdate with the targeting that
     * was just activated.
     */
    private final ExperimentManager engine;
    /**
     * Shared list wrapped in a fresh PreprocessorSource for every completion that is run.
     */
    private final List<Preprocessor> preprocessors;
    /**
     * Null when method lookup fails in the constructor, so every call site checks it before
     * recording.
     */
    private final CrossProcessInvoker syncClient;
    private final String appKey;
    /**
     * Version fixed at construction; it fills the first Experiment argument, while the per-call
     * appVersion fills the second.
     */
    private final String appVersion;
    private final FlagStore flagStore;
    private final Environment environment;

    /**
     * The store passed to the constructor; isNotDefault compares the active reference to it by
     * identity, not by content.
     */
    private final StateStore defaultState;
    /**
     * Built from the compile-time store; when it is active, tryFlushPending advances the flush
     * counter.
     */
    private final StateStore cachedState;
    /**
     * Holds either defaultState or cachedState and is moved between them with JsonMaps.swap, whose
     * returned store is then flushed or read.
     */
    private AtomicReference<StateStore> activeState = new AtomicReference<StateStore>();
    /**
     * Read by applyMappings, where it is handed to the Range that drives value mapping.
     */
    private String userId;
    private Clock clock;


    /**
     * Latest applied snapshot; null until the first sync, store or restore, and checksum and
     * getIds both handle that null.
     */
    private AtomicReference<ProcessState> currentState = new AtomicReference<ProcessState>();

    /**
     * Counts tryFlushPending calls while the cached store is active; finishSending resets it to
     * zero.
     */
    private AtomicInteger flushCounter = new AtomicInteger(0);
    /**
     * Copy-on-write so it can be iterated while other threads add listeners through addListener.
     */
    List<SyncCallback> listeners = new CopyOnWriteArrayList<SyncCallback>();
    static final String logTag;
    /**
     * Eighteen messages and method names filled by the static initializer and read by fixed index
     * throughout the class.
     */
    private static final String[] strings;


    // Decodes the string table.
    static {
        // Each pass XORs every character of the current encoded string with a key that repeats
        // every five positions, interns the result and stores it in slot ssi. The switch on i3
        // then picks the next slot and encoded string.
        String[] strArray = new String[18];
        int ssi = 0;
        // Starting at -1 sends the first pass to the default branch, which moves to slot 1 and
        // state 0. Each case k then moves to slot k+2 and state k+1, so slots 0 through 17 are
        // filled in order.
        int i3 = -1;
        String s2 = "";
        decode:
        while (true)
        {
            char[] charArray = s2.toCharArray();
            for (int ci = 0; ci < charArray.length; ci++ ) {
                int key;
                // The key depends only on the position modulo 5: for example positions 0, 5 and 10
                // use 55, and position 8 uses 65.
                switch (ci % 5) {
                    case 0:
                        key = 55;
                        break;
                    case 1:
                        key = 44;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 65;
                        break;
                    default:
                        key = 31;
                        break;
                }
                charArray[ci] = (char) (charArray[ci] ^ key);
            }
            // Interning makes equal decoded texts share one String instance.
            String n = new String(charArray).intern();
            strArray[ssi] = n;
            switch (i3) {
                case 0:
                    s2 = "";
                    ssi = 2;
                    i3 = 1;
                    continue;
                case 1:
                    s2 = "";
                    ssi = 3;
                    i3 = 2;
                    continue;
                case 2:
                    s2 = "";
                    ssi = 4;
                    i3 = 3;
                    continue;
                case 3:
                    s2 = "";
                    ssi = 5;
                    i3 = 4;
                    continue;
                case 4:
                    s2 = "";
                    ssi = 6;
                    i3 = 5;
                    continue;
                case 5:
                    s2 = "";
                    ssi = 7;
                    i3 = 6;
                    continue;
                case 6:
                    s2 = "";
                    ssi = 8;
                    i3 = 7;
                    continue;
                case 7:
                    s2 = "";
                    ssi = 9;
                    i3 = 8;
                    continue;
                case 8:
                    s2 = "";
                    ssi = 10;
                    i3 = 9;
                    continue;
                case 9:
                    s2 = "";
                    ssi = 11;
                    i3 = 10;
                    continue;
                case 10:
                    s2 = "";
                    ssi = 12;
                    i3 = 11;
                    continue;
                case 11:
                    s2 = "";
                    ssi = 13;
                    i3 = 12;
                    continue;
                case 12:
                    s2 = "";
                    ssi = 14;
                    i3 = 13;
                    continue;
                case 13:
                    s2 = "";
                    ssi = 15;
                    i3 = 14;
                    continue;
                case 14:
                    s2 = "";
                    ssi = 16;
                    i3 = 15;
                    continue;
                case 15:
                    s2 = "";
                    ssi = 17;
                    i3 = 16;
                    continue;
                // Reached only after slot 17 has been stored; it publishes the filled array and
                // sets logTag before leaving the loop.
                case 16:
                    strings = strArray;
                    logTag = StateSyncManager.class.getSimpleName();
                    break decode;
                default:
                    s2 = "";
                    ssi = 1;
                    i3 = 0;
                    continue;
            }
        }
    }


    public StateSyncManager(StateStore stateStore,
                            Store backupStore,
                            Store compileTimeStore,
                            List<Preprocessor> preprocessors,
                            ExperimentManager engine,
                            Mapper mapper,
                            FlagStore flagStore,
                            String appKey,
                            String userId,
                            String appVersion,
                            Environment environment,
                            Clock clock) {
        // The given store is both the initial active store and the permanent default, so
        // isNotDefault is false until a swap.
        activeState.set(stateStore);
        defaultState = stateStore;
        this.backupStore = backupStore;
        this.preprocessors = preprocessors;
        this.engine = engine;
        this.mapper = mapper;
        this.flagStore = flagStore;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.environment = environment;
        this.clock = clock;

        setUserId(userId);

        SdkLog.info(logTag, strings[10]);
        // Must exist before the check below, which decides whether the manager starts on the
        // compile-time data.
        cachedState = new StateStore(compileTimeStore, environment, true);

        // Only compile-time data that yields an experiment makes the cached store active at
        // start-up; otherwise the default stays active.
        if ( cachedState.getExperiment() != null ) {
            JsonMaps.swap(this.activeState, cachedState).flush();
        }

        CrossProcessInvoker methodInvoker = null;
        try {
            // Binds three names from the string table to reflected methods on this instance; the
            // seven-argument signature has the same parameter types as restoreState. The registry
            // is built against the environment's component.
            methodInvoker = new MethodRegistry(this)
                .register(strings[9],
                        StateSyncManager.class.getDeclaredMethod(
                                "",
                                Map.class,
                                Map.class,
                                Map.class,
                                Map.class,
                                Set.class,
                                Set.class,
                                List.class
                        )
                )
                .register(strings[8],
                        StateSyncManager.class.getDeclaredMethod("")
                )
                .register(strings[11],
                        StateSyncManager.class.getDeclaredMethod("", Map.class)
                )
                .build(environment.getComponent());

        } catch ( NoSuchMethodException e ) {
            // On lookup failure the error is logged and methodInvoker stays null, which turns off
            // every cross-process record call.
            SdkLog.errorRelease(logTag, strings[7], e);
        }
        syncClient = methodInvoker;
        setUserId(userId);
    }

 @Override
 public synchronized long checksum()
 {
  // The two partial checksums are fed in a fixed order (ids first, then keys), so swapping them
  // would change the value other processes compare against.
  final Adler32 checksum = new Adler32();

  Set<Long> ids = new HashSet<Long>();
  Set<String> keys = new HashSet<String>();
  ProcessState state = currentState.get();
  // With no snapshot the empty sets are used, so the result still comes from the same two-step
  // computation.
  if ( state != null ) {
   ids = state.getExperimentIds();
   keys = state.getKeys();
  }
  PayloadUtils.updateChecksum(checksum, PayloadUtils.checksumOf(ids));
  PayloadUtils.updateChecksum(checksum, PayloadUtils.checksumOf(keys));

  return checksum.getValue();
 }

    /**
     * These EventTarget hooks are intentionally no-ops here.
     */
    @Override
    public void load() {

    }
    @Override
    public void scheduleSave() {

    }
    @Override
    public void onCommitted() {

    }


    public synchronized void recordEvent(MetaDataV4 variant, String appVersion, String userId,
                                         ExperimentResults pending, Set<Long> ids,
                                         boolean includeResults, SettingsSnapshot settings, FeatureFlags flags) {
        // A false isNotDefault means the default store is active. That path delegates to
        // recordEventIfChanged as a non-checkpoint, with includeResults passed in its userIsTest
        // slot.
        if ( !isNotDefault() )
        {
            recordEventIfChanged(variant, appVersion, userId, false, pending, ids, includeResults, settings, flags);
            if ( !Flags.enabled ) {
                return;
            }
        }
        // Uses the configured session start and end. The final false differs from the true passed
        // when recordEventIfChanged builds its Experiment.
        Experiment exp = new Experiment(
                this.appVersion,
                appVersion,
                userId,
                environment.getConfig().getSessionStart(),
                environment.getConfig().getSessionEnd(),
                variant,
                ids,
                AppIdentifier.get(),
                false
                );
        // Always written to defaultState, whatever store is currently active.
        defaultState.put(exp);
        // The completion may be null on this path and runs only after the store has been updated.
        if ( flags != null ) {
            flags.run();
        }
    }

    public ProcessState getState(){

        // Null before any snapshot has been published.
        return currentState.get();
    }




    public synchronized void syncAndApply(ExperimentResults cachedEvents,
                                          Set<Long> forcedVariants, final boolean userIsTest, SettingsSnapshot settings, FeatureFlags flags)
    {
        final boolean flagsEnabled = Flags.enabled;
        // Captured once so a concurrent swap cannot change which store this call reads and hands
        // to ForcedVariantsTask.
        final StateStore activeState = this.activeState.get();

        Experiment experiment = activeState.getExperiment();
        if ( experiment != null ) {
            MetaData variant = experiment.getTargeting();

            // V4 targeting is processed through ForcedVariantsTask inside a preprocessing
            // completion, which later reaches applyIfNewer.
            if ( variant instanceof MetaDataV4) {
                runCompletion(variant,
                        new ForcedVariantsTask(this,activeState, variant, cachedEvents, experiment,
                                forcedVariants, userIsTest, settings, flags));
            }
            if ( !(variant instanceof MetaDataV4) || flagsEnabled ) {

                // Disk writes are allowed on the current thread while the backup store is loaded;
                // the previous policy is restored in finally even if loading or creation throws.
                StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
                try {
                    ProcessState update =
                            StateFactory.create(backupStore.load(), environment);
                    ProcessState old =
                            currentState.getAndSet(update);
                    notifyStateChange(old, update, ChangeOrigin.LOCAL);

                } finally {
                    StrictMode.setThreadPolicy(policy);
                }

                runCompletion(variant, new CompletionLogTask(this, flags));
            }
            if ( !flagsEnabled ) {
                return;
            }
        }
        SdkLog .debugRelease(logTag, strings[1]);
        // On this path flags is run without a null check, so callers must pass a non-null
        // completion.
        flags.run();
    }


    private synchronized void applyIfNewer(final StateStore activeState,
                                           final MetaData metaData, final ExperimentResults cachedEvents, final Experiment experiment,
                                           final Set<Long> forcedVariants, final boolean userIsTest, final SettingsSnapshot settings) {
        // Compared against the experiment of the store captured when the task was created, not the
        // store that may be active now.
        final Experiment current = activeState.getExperiment();

        // Only a strictly higher stored version blocks the update. For example, stored 6 and
        // incoming 5 returns early, while stored 5 and incoming 5 is processed again.
        if ( current != null && current.getTargeting().getVersion() > metaData.getVersion() ) {
            return;
        } else {
            // The cast requires V4 metadata, which syncAndApply guarantees by building
            // ForcedVariantsTask only for MetaDataV4.
            processEvents((MetaDataV4) metaData,
                    cachedEvents,
                    experiment,
                    forcedVariants,
                    userIsTest,
                    settings);
        }
    }





    public void setUserId(String userId) {
        // Not synchronized; the new value takes effect in the next applyMappings call.
        this.userId = userId;
    }

    static FeatureFlags createFallbackCompletion(MetaData metaData,
                                               PreprocessorSource context,
                                               FeatureFlags completion) {

        // Used by recordEventIfChanged, through runFallbackCompletion, to run
        // ApplyMetaDataUpdateTask after preprocessing.
        return new ApplyPreprocessorsTask(context, completion, metaData);
    }

    private static FeatureFlags createCompletion(MetaData metaData,
                                               PreprocessorSource context,
                                               FeatureFlags completion) {
        // Used by syncAndApply and callCreateCompletion; it wraps the completion so it runs after
        // the preprocessors.
        return new PreprocessTask(context, completion, metaData);
    }

    private void runFallbackCompletion(final MetaData metaData, FeatureFlags completion)
    {
        // run() is invoked directly, so the wrapped task starts on the calling thread.
        final PreprocessorSource context = PreprocessorSource.of(preprocessors);
        createFallbackCompletion(metaData, context, completion).run();
    }

    private void runCompletion(MetaData metaData,
                               FeatureFlags completion)
    {
        final PreprocessorSource context = PreprocessorSource.of(preprocessors);
        createCompletion(metaData, context, completion).run();
    }


    void tryFlushPending() {

        // Acts only while the component is enabled and the active store is the cached one.
        if ( environment.getComponent().isEnabled() && isNotDefault() ) {
            if (activeState.get() == cachedState) {

                // The atomic increment lets exactly one caller see 1 and one see 2. The first call
                // flushes, the second calls sendStateUpdate, and later calls do nothing until
                // finishSending resets the counter.
                int count = flushCounter.incrementAndGet();
                if(count == 1) {
                    cachedState.flush();
                }

                if ( count == 2 ) {
                    sendStateUpdate();
                }
            }
        }
    }


    public void finishSending(final MetaDataV4 variant) {
        // Reset first so the two-step flush in tryFlushPending can run again once the cached store
        // is active.
        flushCounter.set(0);

        // The cached store becomes active; the store returned by the swap is flushed and then
        // cleared.
        StateStore activeState = JsonMaps.swap(this.activeState, cachedState);

        SdkLog.info(logTag, strings[16]);

        activeState.flush();
        activeState.clear();
        // Records the new targeting on the engine with an empty type and a null description.
        engine.recordEvent(variant, "", null, true);

        try {
            // Sends the variant as a plain map together with the current checksum; a JSON failure
            // is logged and reported, but the swap above has already taken effect.
            if (syncClient != null) syncClient.record(strings[17],
                    checksum(),
                    new Object[]{JsonUtils.toMap(variant.toJson())});
        } catch ( JSONException e ) {
            SdkLog.warningRelease(logTag, strings[15], e);
            environment.getErrorReporter().report(EventType.ERROR, e);
        }
    }


    public void sendStateUpdate()
    {
        // The cached store is flushed before the active reference moves away from it.
        final StateStore state = cachedState;
        state.flush();

        // Moves the active reference back to the default store, and reads the experiment from the
        // store returned by the swap.
        Experiment experiment = JsonMaps.swap(activeState, defaultState).getExperiment();
        MetaData metaData = experiment != null? experiment.getTargeting() : null;

        // The engine is told only about V4 targeting; a missing experiment or older metadata skips
        // this step.
        if ( metaData instanceof MetaDataV4) {
            engine.recordEvent((MetaDataV4) metaData, experiment.getType(),
                    experiment.getDescription(), true);

        }
        // The broadcast carries a single null argument, and afterwards isNotDefault is false, so
        // tryFlushPending stops acting.
        if (syncClient != null) syncClient.record(strings[6],
                checksum(),
                new Object[]{ null });

    }


    public void parseAndApply(Map<Object, Object> json)
    {
        // A null payload means no server targeting, so the manager falls back to the default
        // store.
        if (json == null) {
            sendStateUpdate();
            if ( !Flags.enabled ) {
                return;
            }
        }

        MetaDataV4 variant = null;
        try {
            // A parse failure is logged and reported and leaves variant null, so neither store is
            // touched.
            variant = MetaDataV4.fromJsonV4(JsonUtils.toJsonObject(json), environment);
        } catch ( JSONException | ConfigException e ) {
            SdkLog.warningRelease(logTag, strings[14], e);
            environment.getErrorReporter().report(EventType.ERROR, e);
        }

        if ( variant != null ) {
            finishSending(variant);
        }
    }

    synchronized void recordEventIfChanged(MetaDataV4 variant,
                                           String appVersion,
                                           String userId,
                                           boolean isCheckpoint,
                                           ExperimentResults cachedEvents,
                                           Set<Long> forcedVariants,
                                           boolean userIsTest,
                                           SettingsSnapshot settings,
                                           FeatureFlags completion) {

        // Read once so the comparison and the later write use the same store.
        final StateStore activeState = this.activeState.get();

        final Experiment oldState = activeState.getExperiment();
        Experiment experiment = new Experiment(
                this.appVersion,
                appVersion,
                userId,
                environment.getConfig().getSessionStart(),
                this.environment.getConfig().getSessionEnd(),
                variant,
                forcedVariants,
                AppIdentifier.get(),
                true
        );

        // A checkpoint, or any change that isStateChanged detects, reruns full processing through
        // ApplyMetaDataUpdateTask, keyed by the variant's version.
        if ( isCheckpoint || isStateChanged(oldState, experiment) ) {
            runFallbackCompletion(variant,
                    new ApplyMetaDataUpdateTask(this, activeState, variant.getVersion(), experiment, variant, cachedEvents,
                            forcedVariants, userIsTest, settings, completion));
        } else {
            // Targeting is unchanged, so only the stored experiment is refreshed; the completion
            // may be null here.
            activeState.put(experiment);
            if ( completion != null ) {
                completion.run();
            }
        }
    }

    private static Map<String, Map<Object, Object>> toJsonMap(Map<String, ExperimentValue> state) throws JSONException {
        final boolean flagsEnabled = Flags.enabled;
        final Map<String,Map<Object,Object>> stateJson = new HashMap<String,Map<Object,Object>>();
        for ( Map.Entry<String,ExperimentValue> entry : state.entrySet()) {
            // Each value is turned into a plain map so it can cross the process boundary; keys are
            // kept as they are.
            stateJson.put(entry.getKey(), JsonUtils.toMap(entry.getValue().toJson()));
            if (flagsEnabled) {
                break;
            }
        }
        return stateJson;
    }

    private Map<String, ExperimentValue> fromJsonMap(Map<String, Map<Object, Object>> stateJson) throws JSONException {
        final boolean flagsEnabled = Flags.enabled;
        final Map<String,ExperimentValue> state = new HashMap<String, ExperimentValue>();
        for ( Map.Entry<String,Map<Object,Object>> entry : stateJson.entrySet()) {
            try {
                // A parsed object that is not an ExperimentValue is rethrown as JSONException, so
                // restoreState's JSON handler catches it.
                state.put(entry.getKey(), (ExperimentValue)
                        StylesEventParser.parse(JsonUtils.toJsonObject(entry.getValue()), environment));
            } catch ( ClassCastException e ) {
                throw new JSONException(e.getMessage());
            }
            if (flagsEnabled) {
                break;
            }
        }
        return state;
    }

    private synchronized void restoreState(Map<Object, Object> experimentJson,
                                           Map<String, Map<Object, Object>> experimentValues, Map<String, Map<Object, Object>> experimentValuesApp,
                                           Map<String, Long> testIdsByKey, Set<Long> variantIds, Set<String> keys,
                                           List<Object> conditionJson) {
        try {
            // Rebuilds the snapshot from maps sent by another process. Any parse failure leaves
            // currentState unchanged, because the swap happens only after construction succeeds.
            ProcessState info = new ProcessState(
                    Experiment.fromJson(JsonUtils.toJsonObject(experimentJson), environment),
                    fromJsonMap(experimentValues),
                    fromJsonMap(experimentValuesApp),
                    testIdsByKey,
                    variantIds,
                    keys,
                    Condition.fromJsonArray(JsonUtils.toJsonArray(conditionJson)));

            // Announced with the REMOTE origin and not sent on through syncClient, so a received
            // state is not sent back out.
            ProcessState old = currentState.getAndSet(info);
            notifyStateChange(old, info, ChangeOrigin.REMOTE);
        } catch (JSONException e) {
            SdkLog.warningRelease(logTag, strings[13], e);
            environment.getErrorReporter().report(EventType.ERROR, e);
        } catch (ConfigException e) {
            SdkLog.warningRelease(logTag, strings[12], e);
            environment.getErrorReporter().report(EventType.ERROR, e);
        }
    }

    private synchronized void storeState(Experiment experiment,
                                         Map<String, ExperimentValue> experimentValues, Map<String, ExperimentValue> experimentValuesApp,
                                         Map<String, Long> testIdsByKey, Set<Long> variantIds, Set<String> keys,
                                         List<Condition> conditions) {

        // The local swap and notification happen before serialisation, so a JSON failure below
        // only skips the broadcast.
        ProcessState info = new ProcessState(experiment, experimentValues, experimentValuesApp, testIdsByKey, variantIds, keys, conditions);
        ProcessState old = currentState.getAndSet(info);
        notifyStateChange(old, info, ChangeOrigin.LOCAL);
        try {
            // The seven arguments are sent in the same order as restoreState's parameters.
            if (syncClient != null) syncClient.record(strings[3], checksum(),
                    new Object[]{JsonUtils.toMap(experiment.toJson()), toJsonMap(experimentValues),
                            toJsonMap(experimentValuesApp), testIdsByKey, variantIds, keys, JsonUtils.toList(Condition.toJsonArray(conditions)), });
        } catch ( JSONException e ) {
            SdkLog.warningRelease(logTag, strings[2], e);
            environment.getErrorReporter().report(EventType.ERROR, e);
        }
    }




    private synchronized void processEvents(
            final MetaDataV4 metaData,
            final ExperimentResults cachedEvents,
            Experiment experiment,
            final Set<Long> forcedVariants,
            final boolean userIsTest,
            SettingsSnapshot settings)
    {
        final boolean flagsEnabled = Flags.enabled;
        // The unmatched results are copied so that adding to this list leaves cachedEvents
        // unchanged.
        final List<VariantResult> resultList = new ArrayList<VariantResult>(cachedEvents.getUnmatched());
        Map<Long,VariantResult> resultMap = cachedEvents.getResults();
        // Flag values are stored first, so the rebuilt settings see them along with the metadata
        // version as their level.
        flagStore.update(metaData.getFlagValues(), settings);
        settings = settings.withFlags(flagStore.getFlags())
                .withLevel(metaData.getVersion());

        final Map<String, ExperimentValue> experimentValuesApp = new HashMap<String, ExperimentValue>();
        final Map<String, ExperimentValue> experimentValues = new HashMap<String, ExperimentValue>();
        final Map<String, Long> testIdsByKey = new HashMap<String, Long>();
        final Map<Long, VariantResult> filteredResultMap = new HashMap<Long, VariantResult>();
        final Set<Long> variantIds = new HashSet<Long>();
        new HashSet<String>();
        List<Condition> conditions = new ArrayList<Condition>();
        ParametersBuilder customParameters = ParametersBuilder.create();

        // Evaluated once and reused for every action below; a null rule list counts as met.
        boolean prereqsMet = allMatch(metaData.getInclusionRules(), settings);
        // Filters are skipped when variants are forced, unless the user is a test user.
        if (forcedVariants.isEmpty() || userIsTest) {
            applyFilters(metaData, experimentValues, testIdsByKey, conditions, settings, environment);

        }

        Set<String> keys = collectKeys(metaData, forcedVariants, settings);

        // Fills filteredResultMap, the value map, variantIds, testIdsByKey, conditions and the
        // custom parameters in place.
        applyMappings(metaData,
                resultMap,
                filteredResultMap,
                experimentValuesApp,
                variantIds,
                testIdsByKey,
                conditions,
                customParameters,
                forcedVariants,
                settings,
                appKey,
                userId,
                environment
        );

        for (Action action : metaData.getEvents()) {
            // An action is kept if any anyOf condition matches, or if every allOf condition
            // matches and the prerequisites hold. An empty anyOf and a null allOf therefore keep
            // the action exactly when prereqsMet is true.
            if ( anyMatches(action.getAnyOf(), settings) || (allMatch(action.getAllOf(), settings) && prereqsMet)) {
                conditions.add(action.getCondition());
            }
            if (flagsEnabled) {
                break;
            }
        }

        // Results whose ids were not claimed during mapping are moved into the unmatched list.
        for ( Map.Entry<Long,VariantResult> e : resultMap.entrySet()) {
            if (!filteredResultMap.containsKey(e.getKey())) {
                resultList.add(e.getValue());
            }
            if (flagsEnabled) {
                break;
            }
        }

        // Custom parameters are applied before the snapshot is published and the results are sent.
        mapper.apply(customParameters.build());
        storeState(experiment, experimentValuesApp, experimentValues, testIdsByKey, variantIds,
                keys, conditions);
        // The new results carry -1L as their third argument.
        sendEvents(new ExperimentResults(filteredResultMap, resultList, -1L));
        SdkLog .verboseRelease(logTag, strings[5] + keys);
        SdkLog .infoRelease(logTag, strings[4]);
    }

    private static boolean anyMatches(List<TargetingCondition> targetingConditionList, SettingsSnapshot settings) {
        boolean flagsEnabled = Flags.enabled;

        for (TargetingCondition targetingCondition : targetingConditionList) {
            Boolean targetingConditionMatches = targetingCondition.evaluate(settings);
            // A null evaluation counts as no match; an empty list returns false.
            if (targetingConditionMatches != null && targetingConditionMatches.booleanValue()) {
                return true;
            }

            if (flagsEnabled) {
                break;
            }
        }
        return false;
    }

    private static boolean allMatch(List<TargetingCondition> conditions, SettingsSnapshot settings) {
        boolean flagsEnabled = Flags.enabled;
        // A null list counts as a match, and so does an empty one; a null evaluation fails the
        // check.
        if ( conditions == null) {
            return true;
        }

        for (TargetingCondition condition : conditions ) {
            Boolean conditionMatches = condition.evaluate(settings);
            if (conditionMatches == null || !conditionMatches) {
                return false;
            }

            if (flagsEnabled) {
                break;
            }
        }
        return true;
    }

    private static Set<String> collectKeys(MetaDataV4 variant,
                                           Set<Long> forcedVariants, SettingsSnapshot settings ) {
        final RuleContext context = new RuleContext();
        // The KeySet is seeded with the forced variants and registered on the context before the
        // metadata visits the pipeline, so the keys read back include its work.
        final KeySet keySet = new KeySet(forcedVariants);
        RuleContext.setKeySet(context, keySet);
        RuleEvaluator lookup = new RuleEvaluator(settings);
        RuleContext.setLookup(context, lookup);
        PipelineBuilder builder = new PipelineBuilder(context);
        builder.add(keySet);
        builder.add(lookup);
        variant.accepts(builder);
        return RuleContext.getKeys(context);
    }

    private static void applyMappings(
             MetaDataV4 metaData,
             Map<Long, VariantResult> resultMap,
             Map<Long, VariantResult> filteredResultMap,
             Map<String, ExperimentValue> experimentValuesApp,
             Set<Long> variantIds,
             Map<String, Long> testIdsByKey,
             List<Condition> conditions,
             ParametersBuilder customParameters,
             Set<Long> forcedVariants,
             SettingsSnapshot settings,
             String appKey,
             String userId,
             Environment environment) {
        // The mapping chain runs the NullHandler, then the ValueCollector, then the
        // EventToggleHandler, which writes into customParameters.
        ValueCollector valueCollector
                = new ValueCollector(resultMap, filteredResultMap, variantIds,
                experimentValuesApp, testIdsByKey, conditions, environment);
        NullHandler nullHandler = new NullHandler(null);
        EventToggleHandler toggleHandler = new EventToggleHandler(customParameters);
        FilterPair customValueMapping = new FilterPair(nullHandler, new FilterPair(valueCollector, toggleHandler));
        RuleEvaluator lookup = new RuleEvaluator(settings);
        RangeMatchFilter rangeFilter = new RangeMatchFilter();
        Toggle toggle = new Toggle();
        KeySet keySet = new KeySet(forcedVariants);
        IdentityFilter identityFilter = new IdentityFilter();

        // The Range takes appKey and userId, and its added parts run in the order lookup, keySet,
        // rangeFilter, toggle, identityFilter.
        Range condition = new Range(appKey, userId, customValueMapping);
        condition.add(lookup);
        condition.add(keySet);
        condition.add(rangeFilter);
        condition.add(toggle);
        condition.add(identityFilter);
        // The cross-links must all be set before accepts is called; rangeFilter targets the Range
        // itself, so the graph refers back to itself.
        Toggle.setRangeFilter(toggle, rangeFilter);
        Toggle.setLookup(toggle, lookup);
        Toggle.setKeySet(toggle, keySet);
        RangeMatchFilter.setTarget(rangeFilter, condition);
        NullHandler.setLookup(nullHandler, lookup);
        NullHandler.setKeySet(nullHandler, keySet);
        NullHandler.setToggle(nullHandler, toggle);
        EventToggleHandler.setFlag(toggleHandler, toggle);
        ValueCollector.setIdentityFilter(valueCollector, identityFilter);
        ValueCollector.setToggle(valueCollector, toggle);

        metaData.accepts(condition);
    }

    private static void applyFilters(
            MetaDataV4 metaData,
            Map<String, ExperimentValue> experimentValuesApp,
            Map<String, Long> testIdsByKey,
            List<Condition> conditions,
            SettingsSnapshot settings, Environment environment) {

        // Results are written into the given maps and list through the collector, with the sink
        // and evaluator attached before the pipeline runs.
        FilterCollector collection = new FilterCollector(experimentValuesApp, testIdsByKey, conditions, environment);
        FilterSink accepted = new FilterSink();
        FilterCollector.setSink(collection, accepted);
        RuleEvaluator lookup = new RuleEvaluator(settings);
        FilterCollector.setLookup(collection, lookup);
        metaData.accepts(new PipelineBuilder(collection).add(lookup).add(accepted));
    }




    private static boolean isStateChanged(Experiment oldState, Experiment newState)
    {
        // Returns true at the first difference found. A missing old state, a higher new version (3
        // to 4), or older metadata each count as a change. A lower new version falls through to
        // the type and name checks.
        if ( oldState == null ) {
            return true;
        }
        if ( newState.getTargeting().getVersion() > oldState.getTargeting().getVersion() ) {
            return true;
        }
        if ( !(oldState.getTargeting() instanceof MetaDataV4) ) {
            return true;
        }
        // equals is called on the new state's type and name, so those values must be non-null.
        if ( !newState.getType().equals(oldState.getType()) ) {
            return true;
        }
        if ( !newState.getName().equals(oldState.getName()) ) {
            return true;
        }
        return false;
    }


    public synchronized void addListener(SyncCallback listener) {
        listeners.add(listener);
    }

    private synchronized void sendEvents(final ExperimentResults cachedEvents)
    {
        // Listeners receive the results on a worker thread; the broadcast that follows carries no
        // arguments.
        environment.getConfig().execute(ThreadKind.WORKER, new NotifyNewResultsTask(this,
                cachedEvents));

        if (syncClient != null) syncClient.record(strings[0], checksum(), new Object[0]);
    }


    private synchronized void scheduleRefresh()
    {
        environment.getConfig().execute(ThreadKind.WORKER, new NotifyObserversAfterCycleTask(this));

    }


    private synchronized void notifyStateChange(final ProcessState oldState, final ProcessState newState,
                                                final ChangeOrigin origin)
    {
        // Queued on a worker thread rather than running on the caller's thread.
        environment.getConfig().execute(ThreadKind.WORKER, new NotifyStateChangeTask(this, oldState, newState, origin));
    }


    final boolean isNotDefault()
    {
        // An identity comparison, so a different store with equal content still counts as not
        // default.
        return activeState.get() != defaultState;
    }


    public Experiment getCurrent()
    {
        // Reads whichever store is active at the time of the call; the experiment may be null.
        return activeState.get().getExperiment();
    }

    public synchronized Set<Long> getIds()
    {
        ProcessState state = currentState.get();
        // Returns an empty set rather than null when no snapshot exists.
        return state != null? state.getExperimentIds() : Collections.<Long>emptySet();
    }

    // Entry points used by the task classes of this package.
    static void callApplyIfNewer(StateSyncManager manager, StateStore activeState, MetaData metaData,
                                 ExperimentResults cachedEvents, Experiment client, Set<Long> forcedVariants,
                                 boolean userIsTest, SettingsSnapshot settings) {
        // Lets the task classes reach this private synchronized method, which takes the instance
        // lock.
        manager.applyIfNewer(activeState, metaData, cachedEvents, client, forcedVariants, userIsTest, settings);
    }

    static FeatureFlags callCreateCompletion(MetaData metaData, PreprocessorSource context,
                                           FeatureFlags completion) {
        // Exposes the private factory so the tasks can chain further preprocessing completions.
        return createCompletion(metaData, context, completion);
    }

    static void callProcessEvents(StateSyncManager manager, MetaDataV4 metaData,
                                  ExperimentResults cachedEvents, Experiment activeVariant, Set<Long> forcedVariants,
                                  boolean userIsTest, SettingsSnapshot settings) {
        // Forwards straight to processEvents, skipping the version check in applyIfNewer.
        manager.processEvents(metaData, cachedEvents, activeVariant, forcedVariants, userIsTest, settings);
    }

}
