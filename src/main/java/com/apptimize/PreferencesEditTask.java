/*
 * Applies a PrefModifier to the store's SharedPreferences and saves with commit, which writes
 * synchronously. For that reason, StrictMode disk writes are allowed for the duration.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferencesEditTask extends FeatureFlags {

    final Context appContext;

    final KeyValueStore store;

    final PrefModifier modifier;

    PreferencesEditTask(
            KeyValueStore store,
            Context appContext,
            PrefModifier modifier
    ) {
		this.store = store;
		this.appContext = appContext;
		this.modifier = modifier;
	}

	@Override
	public void run() {
		final SharedPreferences prefs = store.getPreferences(appContext);
		final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
		try {
			final SharedPreferences.Editor editor = prefs.edit();
			modifier.apply(prefs, editor);
			editor.commit();
		}
		finally {
			// In finally, so the caller's thread policy comes back even if the modifier or commit
			// throws.
			StrictMode.setThreadPolicy(oldPolicy);
		}
	}
}
