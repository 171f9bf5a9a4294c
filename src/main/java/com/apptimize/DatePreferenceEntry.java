/*
 * Records a date under a key for a SharedPreferences editor; apply writes it as milliseconds since
 * the epoch and does not read the preferences argument.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.Date;

class DatePreferenceEntry implements PrefModifier {
    final KeyValueStore storage;
    final String           key;
    final Date value;

    DatePreferenceEntry(KeyValueStore storage, String key, Date value) {
        this.storage = storage;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // value must be non-null, or getTime throws before anything is written.
        editor.putLong(this.key, this.value.getTime());
    }
}
