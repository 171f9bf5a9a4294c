/*
 * Carries one activity lifecycle event as a kind code plus its activity, and replays it on a
 * listener by calling the callback that matches the kind.
 */
package com.apptimize;

import android.app.Activity;

/**
 * One activity lifecycle event.
 */
final class Record {
    static final int STARTED = 0;
    static final int STOPPED = 1;
    static final int RESUMED = 2;
    static final int PAUSED = 3;
    static final int DESTROYED = 4;

    final int kind;
    final Activity activity;

    Record(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    void deliver(ApplicationCallbacks.ActivityListener listener) {
        switch (kind) {
            case STARTED:
                listener.onActivityStarted(activity);
                break;
            case STOPPED:
                listener.onActivityStopped(activity);
                break;
            case RESUMED:
                listener.onActivityResumed(activity);
                break;
            case PAUSED:
                listener.onActivityPaused(activity);
                break;
            // Any kind other than 0 to 3 lands here, so DESTROYED (4) and any out-of-range code
            // both reach onActivityDestroyed.
            default:
                listener.onActivityDestroyed(activity);
                break;
        }
    }
}
