/*
 * Holds one key and value; apply only puts the string into the given editor and does not commit or
 * apply it.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * Writes one string preference.
 */
class PreferenceStringWriter implements PrefModifier {
    final String key;
    final String value;

    PreferenceStringWriter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
