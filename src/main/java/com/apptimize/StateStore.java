/*
 * Holds the current Experiment in an atomic reference, optionally loads it from the store at
 * construction, and writes it back only when flush is called. put and clear change memory alone,
 * so a change is not saved unless flush follows. Both disk paths lift StrictMode's disk check for
 * their own call and restore the previous policy afterwards.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the current {@link Experiment} envelope in memory and saves it to a {@link Store} on {@link #flush()}.
 */
class StateStore {
    static final String logTag = StateStore.class.getSimpleName();
    private static final String KEY = "experiment";

    final AtomicReference<Experiment> experiment = new AtomicReference<Experiment>();
    private final Store store;
    private final Environment environment;

    StateStore(Store store, Environment environment, boolean load) {
        this.store = store;
        this.environment = environment;
        if (load) {
            // A missing or unparsable saved value loads as null, the same as having no saved
            // value.
            experiment.set(read());
        }
    }

    Experiment getExperiment() {
        return experiment.get();
    }

    void put(Experiment value) {
        experiment.set(value);
    }

    // Drops the envelope held in memory
    void clear() {
        experiment.set(null);
    }

    // Saves the envelope held in memory, or removes the saved one when there is none
    void flush() {
        // Reads the reference once, so a put that races with this flush is saved by the next
        // flush.
        Experiment current = experiment.get();
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StoreTransaction writer = store.getProvider().createTransaction();
            try {
                if (current != null) {
                    writer.put(KEY, current.toJson().toString());
                } else {
                    writer.remove(KEY);
                }
                writer.commit();
            } finally {
                // Runs even when writing throws, so the transaction is always closed.
                writer.end();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    private Experiment read() {
        String saved;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            Storage storage = store.getProvider().createStorage();
            try {
                saved = storage.get(KEY);
                storage.commit();
            } finally {
                storage.end();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        if (saved == null) {
            return null;
        }
        try {
            return Experiment.fromJson(new JSONObject(saved), environment);
        } catch (JSONException e) {
            return null;
        }
    }
}
