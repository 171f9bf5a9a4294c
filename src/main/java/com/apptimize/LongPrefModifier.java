/*
 * Holds a key and a long and, when applied, puts that long into the given SharedPreferences
 * editor, leaving the commit to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPrefModifier implements PrefModifier {
  final String key;
  final long value;
  final KeyValueStore store;

  LongPrefModifier(KeyValueStore store, String key, long value) {
    this.store = store;
    this.key = key;
    this.value = value;
  }

  @Override
  public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
    editor.putLong(key, value);
  }
}
