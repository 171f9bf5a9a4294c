package com.apptimize;

import android.app.Activity;

/**
 * A callback for app- and activity-level events, guarded by {@link ActivityLifecycleGuard}.
 */
interface ActivityCallback {
    void handle();

    void handle(Activity activity);
}
