/*
 * Loads a stored identifier into a shared AtomicReference and, when none is stored, creates a
 * random UUID for it. apply reads only from the preferences and writes only through the supplied
 * editor, so a new value is saved only once the caller commits or applies that editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

final class PreferenceInitializer implements PrefModifier {
    private static final String[] strings = {
            decode(""), decode("")
    };
    /**
     * Owned by the constructor's caller and overwritten on every apply; it holds a String even
     * though the reference is untyped.
     */
    final AtomicReference fakeGuid;

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    PreferenceInitializer(final AtomicReference target) {
        fakeGuid = target;
    }

    @Override
    public void apply(SharedPreferences apptimizePreferences, SharedPreferences.Editor editor) {
        // The null default makes a missing entry visible to the check below.
        fakeGuid.set(apptimizePreferences.getString(strings[1], null));
        if (fakeGuid.get() == null) {
            // UUID.randomUUID gives a 36-character random identifier.
            fakeGuid.set(UUID.randomUUID().toString());
            editor.putString(strings[0], (String) fakeGuid.get());
        }
    }
}
