package com.apptimize;

import android.content.SharedPreferences;

/**
 * One change to the SDK's preferences, applied by {@link PreferencesEditTask}.
 */
interface PrefModifier {
    void apply(SharedPreferences prefs, SharedPreferences.Editor editor);
}
