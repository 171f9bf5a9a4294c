package com.apptimize;

/**
 * Told when the SDK turned out to be disabled during a guarded callback; stops the running parts.
 */
final class Diagnostics {
    private Diagnostics() {
    }

    static void onSdkDisabled() {
        Apptimize.onDisabled();
    }

    static void reportDisabled() {
        onSdkDisabled();
    }
}
