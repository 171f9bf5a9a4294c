package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per test, the variant the user was enrolled in and when, across launches.
 */
class EnrollmentStore {
    private final SharedPreferences preferences;
    private final Environment environment;

    EnrollmentStore(Context context, Environment environment) {
        this.preferences = context.getSharedPreferences(EnrollmentStore.class.getName(), Context.MODE_PRIVATE);
        this.environment = environment;
    }

    // Drops the tests the user is no longer enrolled in.
    synchronized void update(ProcessState state) {
        if (state == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (!state.getEnrolledTestIds().contains(Long.valueOf(key))) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    // Records an enrollment; true when it is the first in this variant.
    synchronized boolean recordEnrollment(long testId, int variantId) {
        String key = String.valueOf(testId);
        String stored = preferences.getString(key, null);
        if (stored != null && stored.startsWith(variantId + ":")) return false;
        preferences.edit().putString(key, variantId + ":" + environment.getClock().now()).apply();
        return true;
    }

    synchronized Map<Long, Long> getEnrollmentTimes() {
        Map<Long, Long> times = new HashMap<Long, Long>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String value = String.valueOf(entry.getValue());
            times.put(Long.valueOf(entry.getKey()), Long.valueOf(value.substring(value.indexOf(':') + 1)));
        }
        return times;
    }

    synchronized boolean hasParticipated(long testId) {
        return preferences.contains(String.valueOf(testId));
    }
}
