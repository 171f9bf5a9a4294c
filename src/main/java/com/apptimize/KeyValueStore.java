/*
 * Wraps one private SharedPreferences file; each read or write builds a task and runs it at once
 * on the calling thread, always with the application context.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's SharedPreferences; each read and write runs as one of its tasks.
 */
public class KeyValueStore {
    /**
     * The file name is the class's simple name, so renaming the class would point at a new, empty
     * file.
     */
    private static final String NAME = KeyValueStore.class.getSimpleName();
    private static final KeyValueStore instance = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return instance;
    }

    SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        // The task hands its result back through this reference because run returns nothing.
        AtomicReference value = new AtomicReference();
        new StringPrefReadTask(this, value, context.getApplicationContext(), key, defValue).run();
        return (String) value.get();
    }

    public void putString(Context context, String key, String value) {
        edit(context, new PreferenceStringWriter(key, value));
    }

    public void edit(Context context, PrefModifier modifier) {
        new PreferencesEditTask(this, context.getApplicationContext(), modifier).run();
    }
}
