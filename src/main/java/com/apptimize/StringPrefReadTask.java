/*
 * Reads one string preference, with a default, from the store for the app context and places it in
 * a shared AtomicReference for the caller that supplied it.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class StringPrefReadTask extends FeatureFlags {
    final AtomicReference value;
    final String key; // key
    final String defValue; // default value

    final Context appContext; // App Context
    final KeyValueStore store;

    StringPrefReadTask(KeyValueStore store, AtomicReference value, Context appContext, String key, String defaultString) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defaultString;
    }

    @Override
    public void run() {
        // The previous thread policy is restored in finally, so the relaxed policy lasts only for
        // this lookup, even if the lookup throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            value.set(store.getPreferences(appContext).getString(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
