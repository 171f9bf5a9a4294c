package com.apptimize;

import android.app.Activity;

/**
 * Receives the app's session events from {@link SessionTracker}.
 */
interface ActivityLifecycleListener {
    void onSessionStarted(Activity activity);

    void onSessionEnded();

    void onForeground(Activity activity);
}
