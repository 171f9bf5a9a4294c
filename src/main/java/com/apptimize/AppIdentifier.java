package com.apptimize;

import android.content.Context;

/**
 * Who this install is: its GUID (the id that the user lists of the server configuration name), and the
 * identifier of the app that stored records must carry.
 */
final class AppIdentifier {
    private static volatile String id;
    private static volatile String identifier;

    private AppIdentifier() {
    }

    // Called by setup before anything asks.
    static void init(Context context, Environment environment) {
        id = AppEnvironment.loadCachedValue(context, environment);
        identifier = context.getPackageName();
    }

    static String getId() {
        return id;
    }

    static String get() {
        return identifier;
    }

    static String getIdentifier() {
        return identifier;
    }

    static String describe(Throwable e) {
        return String.valueOf(e);
    }

    static boolean matches(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
