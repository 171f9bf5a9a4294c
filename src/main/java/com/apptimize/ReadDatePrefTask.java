/*
 * Reads a stored millisecond timestamp from the store's preferences into the shared
 * AtomicReference as a Date, using defValue when no usable value is found.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

class ReadDatePrefTask extends FeatureFlags {

    final Context appContext;

    final String key;

    final AtomicReference value;

    final KeyValueStore store;

    final Date defValue;

    ReadDatePrefTask(
            KeyValueStore store,
            Context appContext,
            String key,
            AtomicReference value,
            Date defValue
    ) {
		this.store = store;
		this.appContext = appContext;
		this.key = key;
		this.value = value;
		this.defValue = defValue;
	}

	@Override
	public void run() {
		final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
		try {
			final long millis = store.getPreferences(appContext).getLong(key, 0);
			// Zero is the getLong default here, so a stored 0 and a missing key both fall through
			// to defValue.
			if (millis != 0) {
				value.set(new Date(millis));
				// The stored date is kept only while Apptimize.flowState is 0; otherwise, it is
				// replaced below with defValue.
				if (Apptimize.flowState == 0) {
					return;
				}
			}
			value.set(defValue);
		}
		finally {
			StrictMode.setThreadPolicy(oldPolicy);
		}
	}
}
