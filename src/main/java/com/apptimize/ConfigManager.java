package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Owns the metadata download: loads the cached envelope at the start, fetches the metadata from the
 * address given in {@link ApptimizeOptions#setMetadataUrl} and hands each body to the
 * {@code engine}. Its run modes are what the engine reports as the metadata state.
 */
class ConfigManager {
    static final String TAG = ConfigManager.class.getSimpleName();
    static final String logTag = TAG;

    private static ConfigManager instance;

    /** Takes the metadata bodies before the engine while set; nothing sets it by default. */
    interface Parser {
        void parse(JSONObject json) throws ConfigException;

        boolean isDone();
    }

    final Environment environment;
    volatile ExperimentManager engine;
    final StateStore store;
    final ApiClient client;
    final String metadataUrl;
    volatile Parser parser;

    private final EnumSet<RunMode> runModes = EnumSet.noneOf(RunMode.class);
    private int fetches;
    private Experiment cached;

    /** The {@code engine} is set once it exists. */
    ConfigManager(Environment environment, StateStore store, ApiClient client, String metadataUrl) {
        this.environment = environment;
        this.store = store;
        this.client = client;
        this.metadataUrl = metadataUrl;
        synchronized (ConfigManager.class) {
            instance = this;
        }
    }

    static synchronized ConfigManager getInstance() {
        return instance;
    }

    synchronized EnumSet<RunMode> getRunModes() {
        return EnumSet.copyOf(runModes);
    }

    /** The dashboard's reload: fetch again. */
    void reload() {
        EventBus.post(TAG, new ConfigRefreshTask(this));
    }

    void fetchConfig() {
        List<String> urls = new ArrayList<String>();
        urls.add(metadataUrl);
        EventBus.post(TAG, new UrlFetchTask(this, urls, client, Integer.toHexString(urls.hashCode())));
    }

    void beginFetch() {
        synchronized (this) {
            fetches++;
            runModes.add(RunMode.REFRESHING);
        }
        report();
    }

    void handleResponse(JSONObject json, HttpURLConnection conn, String urlsHash) {
        new ResponseHandleTask(this, json, conn, urlsHash).run();
        onLoadFinished(false);
    }

    /** Ends one fetch; {@code stale} when the server could not be asked. */
    void onLoadFinished(boolean stale) {
        synchronized (this) {
            if (fetches > 0) {
                fetches--;
            }
            if (fetches == 0) {
                runModes.remove(RunMode.REFRESHING);
            }
            set(RunMode.STALE, stale);
        }
        report();
    }

    static void setRefreshing(ConfigManager manager, boolean refreshing) {
        if (manager.engine != null) {
            manager.engine.setRefreshing(refreshing);
        }
    }

    void load(RunMode first, boolean firstOn, RunMode second, boolean secondOn, RunMode third, boolean thirdOn) {
        synchronized (this) {
            set(first, firstOn);
            set(second, secondOn);
            set(third, thirdOn);
        }
        report();
    }

    static void applyRefresh(ConfigManager manager, RunMode first, boolean firstOn, RunMode second, boolean secondOn) {
        synchronized (manager) {
            manager.set(first, firstOn);
            manager.set(second, secondOn);
        }
        manager.report();
    }

    /** Reads the stored envelope; false when there is none. */
    boolean tryLoadCache() {
        Experiment current = store != null ? store.getExperiment() : null;
        synchronized (this) {
            cached = current;
        }
        return current != null;
    }

    synchronized void useDefaults() {
        cached = null;
    }

    /** Records whether the loaded metadata came from the cache. */
    synchronized void finishLoad() {
        set(RunMode.CACHED, cached != null);
    }

    private void set(RunMode mode, boolean on) {
        if (on) {
            runModes.add(mode);
        } else {
            runModes.remove(mode);
        }
    }

    private void report() {
        if (engine != null) {
            engine.updateMetadataState(getRunModes());
        }
    }
}
