/*
 * On each resume, attaches layout listeners to the activity's decor view through the shared
 * ViewTracker.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Tracks the views of each activity the scheduler reports resumed.
 */
class BindingListener {
    final ViewTracker tracker;

    BindingListener(ViewTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    void onActivityResumed(Activity activity) {
        tracker.getActivityBindings(activity);
        // If tracking isn't allowed, listeners are still attached to the decor view, but with a
        // null activity view.
        if (tracker.isTrackingAllowed(activity)) {
            tracker.attachLayoutListeners(tracker.getOrCreateActivityView(activity),
                    activity.getWindow().getDecorView());
        } else {
            tracker.attachLayoutListeners(null, activity.getWindow().getDecorView());
        }
    }
}
