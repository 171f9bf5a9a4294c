/*
 * Reads a long preference from the store into the shared AtomicReference, falling back to defValue
 * when the key is absent. StrictMode disk reads are allowed during the read.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadLongPrefTask extends FeatureFlags {

    final KeyValueStore store;

    final AtomicReference value;

    final Context appContext;

    final String key;

    final long defValue;

    ReadLongPrefTask(
            KeyValueStore store,
            AtomicReference value,
            Context appContext,
            String key,
            long defValue
    ) {
		this.store = store;
		this.value = value;
		this.appContext = appContext;
		this.key = key;
		this.defValue = defValue;
	}

	@Override
	public void run() {
		final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
		try {
			value.set(store.getPreferences(appContext).getLong(key, defValue));
		}
		finally {
			// Restored in finally, so the thread's earlier policy returns even if the read throws.
			StrictMode.setThreadPolicy(oldPolicy);
		}
	}
}
