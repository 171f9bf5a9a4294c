package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The marker files by which {@link ApptimizeStateStore} notices a crash at start.
 */
final class CacheFiles {
    static final String TAG = CacheFiles.class.getSimpleName();
    private static final String DIRECTORY = "markers";

    private CacheFiles() {
    }

    static File getDirectory(Context context) {
        return new File(context.getCacheDir(), DIRECTORY);
    }

    static File getFile(Context context, String name) {
        File file = new File(getDirectory(context), name);
        file.getParentFile().mkdirs();
        return file;
    }

    // Reads and deletes a marker
    static CacheEntry loadEntry(Context context, Environment env, String name) {
        AtomicReference ref = new AtomicReference();
        new FlagFileTask(context, name, ref, false).run();
        return (CacheEntry) ref.get();
    }

    // Reads a marker and sets it anew
    static CacheEntry loadSecondaryEntry(Context context, Environment env, String name) {
        AtomicReference ref = new AtomicReference();
        new FlagFileTask(context, name, ref, true).run();
        return (CacheEntry) ref.get();
    }
}
