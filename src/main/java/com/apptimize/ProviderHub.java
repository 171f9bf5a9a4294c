package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

/**
 * The prefetch hub. Before new metadata is applied, {@link CallbackDispatcher} fetches the lists that its
 * targeting names by URL; what arrives is kept under its URL, handed to targeting as the groups of the settings
 * snapshot ({@link #getTags()}), and the engine's {@link ProviderCallback} is told.
 */
class ProviderHub {
    static final String TAG = ProviderHub.class.getSimpleName();
    static final String queueName = TAG;

    final ExecutorService executor;
    final Fetcher fetcher = new Fetcher();
    final Map<String, Set<String>> loaded = new ConcurrentHashMap<String, Set<String>>();
    final AtomicReference<ProviderCallback> engineCallback = new AtomicReference<ProviderCallback>();
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());
    private final Clock clock;

    String host;
    String path;
    long callbackId;

    ProviderHub(ExecutorService executor, Clock clock) {
        this.executor = executor;
        this.clock = clock;
    }

    void register(ProviderCallback callback) {
        engineCallback.set(callback);
    }

    Preprocessor getTagProcessor() {
        return new CallbackDispatcher(this, null);
    }

    Map<String, Set<String>> getTags() {
        return loaded;
    }

    Clock getClock() {
        return clock;
    }

    // The URLs of the lists that the variant's targeting conditions name.
    static Set<String> collectKeys(MetaDataV4 variant, SettingsSnapshot snapshot) throws ConfigException {
        List<TargetingCondition> conditions = new ArrayList<TargetingCondition>();
        conditions.addAll(variant.getExclusionRules());
        conditions.addAll(variant.getInclusionRules());
        Set<String> keys = new HashSet<String>();
        for (TargetingCondition condition : conditions) {
            if (condition != null) {
                keys.addAll(condition.collectKeyNames(snapshot));
            }
        }
        return keys;
    }

    static void addPending(ProviderHub hub, Set<String> keys) {
        hub.pending.addAll(keys);
    }

    // Ends the fetch of one list: keeps it (values are null when the fetch failed) and tells the waiting callback.
    void complete(String key, Set<String> values, Callback callback) {
        pending.remove(key);
        if (values != null) {
            loaded.put(key, Collections.unmodifiableSet(values));
            ProviderCallback engine = engineCallback.get();
            if (engine != null) {
                engine.run();
            }
        }
        if (callback == null) return;
        if (values != null) {
            callback.onLoaded(key);
        } else {
            callback.onFailed(key);
        }
    }

    /**
     * Fetches a list: a JSON array of strings, over {@link HttpURLConnection}.
     */
    static final class Fetcher {
        void fetch(String url, HttpCallback<Set<String>> callback) {
            HttpURLConnection conn;
            int status;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                status = conn.getResponseCode();
            } catch (IOException e) {
                callback.onUnreachable();
                return;
            }
            try {
                if (status < 200 || status > 299) {
                    callback.onFailure(conn);
                    return;
                }
                Set<String> values = new HashSet<String>();
                try {
                    JSONArray array = new ApiClient().parseArray(conn.getInputStream());
                    for (int i = 0; i < array.length(); i++) {
                        values.add(String.valueOf(array.get(i)));
                    }
                } catch (IOException e) {
                    callback.onAborted();
                    return;
                } catch (RuntimeException e) {
                    callback.onAborted();
                    return;
                }
                callback.onSuccess(values, conn);
            } finally {
                conn.disconnect();
            }
        }

        void fetch(String host, String path, long callbackId, HttpCallback<Set<String>> callback) {
            fetch(host + path, callback);
        }
    }
}
