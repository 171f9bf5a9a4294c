package com.apptimize;

import android.app.Activity;

/**
 * The host's activity lifecycle, as the SDK's parts subscribe to it.
 */
interface ApplicationCallbacks {
    void register(ActivityListener listener);

    void addListener(ActivityListener listener);

    /** Delivers one lifecycle event to the subscribed listeners. */
    void record(Record event);

    /** Hands a fragment-lifecycle listener to the fragment hooks, if there are any. */
    void addFragmentListener(LifecycleListener listener);

    interface ActivityListener {
        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityDestroyed(Activity activity);
    }
}
