/*
 * Records a single boolean write as a PrefModifier, so the value can be put into a
 * SharedPreferences editor later.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferenceBooleanWriter implements PrefModifier {
  PreferenceBooleanWriter(KeyValueStore keyValueStore, String key, boolean value) {
    this.keyValueStore = keyValueStore;
    this.key = key;
    this.value = value;
  }

  @Override
  public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
    editor.putBoolean(this.key, this.value);
  }

  final KeyValueStore keyValueStore;
  final String key;
  final boolean value;
}
