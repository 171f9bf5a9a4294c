/*
 * Forwards the stop, resume and destroy callbacks of each activity to the view tracker given at
 * construction, the last clearing that activity's views; start and pause do nothing.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Passes the activity lifecycle to the view tracker.
 */
class ViewActivityListener implements ApplicationCallbacks.ActivityListener {
    final ViewTracker tracker;

    ViewActivityListener(ViewTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.notifyActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.clearActivityViews(activity);
    }
}
