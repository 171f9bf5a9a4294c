/*
 * Reads one boolean preference from the store's preferences for the app context and places it in a
 * shared AtomicReference, where the caller that supplied the reference can read it once the task
 * has run.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanPrefReadTask extends FeatureFlags {
    final AtomicReference value;
    final String key; // key
    final boolean defValue; // default value

    final Context appContext; // App Context
    final KeyValueStore store;

    BooleanPrefReadTask(KeyValueStore store, AtomicReference value, Context appContext, String key, boolean defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed only for this lookup, and the finally block restores the previous
        // policy even if the read throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            value.set(store.getPreferences(appContext).getBoolean(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
