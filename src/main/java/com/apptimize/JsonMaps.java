package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Small helpers on maps, values, cached references and files.
 */
class JsonMaps {
    private JsonMaps() {
    }

    // The entries whose values are of the given type
    static <T> Map<String, T> toTypedMap(Map<String, ?> values, Class<T> type) {
        Map<String, T> typed = new HashMap<String, T>();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (type.isInstance(entry.getValue())) {
                typed.put(entry.getKey(), type.cast(entry.getValue()));
            }
        }
        return typed;
    }

    static boolean isSame(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    // Caches the value unless one is cached already, and returns the cached one
    static <T> T merge(AtomicReference<T> cache, T value) {
        cache.compareAndSet(null, value);
        return cache.get();
    }

    // Sets the reference and returns its previous value
    static <T> T swap(AtomicReference<T> reference, T value) {
        return reference.getAndSet(value);
    }

    static String describe(Throwable throwable) {
        return String.valueOf(throwable);
    }

    // The file's contents, or null when it can't be read
    static String readFileToString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
